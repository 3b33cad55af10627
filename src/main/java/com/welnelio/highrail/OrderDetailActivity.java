/*
 * Shows one order's details, loaded from the server by the order id passed in the intent, with its
 * train, prices, receiver address and passengers. onCreate reads the id and calls initView, which
 * wires the bottom button and starts getOrderDetailTask. On success the task stores the result in
 * order, then setPersonList and setViewData fill the screen; on a null result selectNoData shows a
 * dialog whose OK closes the activity. setViewData sets mPay from the order status, which decides
 * whether the button opens PayActivity with the order or simply closes this screen.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.CallBoard;
import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.highrail.view.LinearLayoutForListView;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.PostalInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情活动
 */
public class OrderDetailActivity extends HighRailBaseActivity {
	private AlertDialog ad;
	private ProgressDialog progress;
	/**
	 * Kept so onDestroy can cancel a request that is still running when the activity goes away.
	 */
	private getOrderDetailTask godTask;
	
	private TextView checi,start_city,end_city,type,date,price,ticketNum,start_time,end_time;
	private TextView price_count,pay_price,daishou_price,traffic_price,priceCounts;
	private TextView address_name,address_province,address_city,address_area,address_address,address_phone;
	private TextView orderStatus,orderExpressId,orderExpressName,orderId,orderDate,payTime,seatType;
	private Button finishBtn;
	private LinearLayoutForListView personList;
	
	/**
	 * Rows backing mAdapter, one map per passenger; the list is cleared and refilled in place, so
	 * the adapter keeps the same instance.
	 */
	private ArrayList<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	private SimpleAdapter mAdapter;
	/**
	 * Null until the detail task succeeds; the pay button passes it to PayActivity.
	 */
	private Order order;
	private String currentOrderId = null;
	/**
	 * True only while the loaded order's status is the payable one; chosen in setViewData.
	 */
	private boolean mPay = false;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.order_detail);
		// Base setup runs before the intent is read and before initView starts the network
		// request.
		init(this,-1);
		getBundleData(saveBundle);
		initView();
	}
	
	/**
	 * 获取传递过来的数据
	 * @param saveBundle
	 */
	private void getBundleData(Bundle saveBundle){
		currentOrderId = getIntent().getStringExtra("orderId");
		if (currentOrderId == null || currentOrderId.equals("")) {
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A no-data dialog left open while the activity was in the background is closed on return,
		// and the screen stays open.
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the loading dialog when the activity leaves the foreground, so it does not
		// outlive the window.
		if (progress != null) {
			progress.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ad != null) {
			ad.dismiss();
		}
		// Cancelling with interrupt stops the request from delivering a result to a destroyed
		// activity, since AsyncTask skips onPostExecute after cancel.
		if (godTask != null && godTask.getStatus() != AsyncTask.Status.FINISHED) {
			godTask.cancel(true);
		}
	}

	/**
	 * 初始化UI布局
	 */
	private void initView(){
		checi = (TextView)findViewById(R.id.order_detail_checi);
		start_city = (TextView)findViewById(R.id.confirm_start_city);
		end_city = (TextView)findViewById(R.id.confirm_end_city);
		type = (TextView)findViewById(R.id.order_detail_type);
		date = (TextView)findViewById(R.id.order_train_time);
		price = (TextView)findViewById(R.id.order_detail_price);
		ticketNum = (TextView)findViewById(R.id.order_detail_ticketNum);
		start_time = (TextView)findViewById(R.id.confirm_start_city_time);
		end_time = (TextView)findViewById(R.id.confirm_end_city_time);
		price_count = (TextView)findViewById(R.id.confirm_price_count);
		pay_price = (TextView)findViewById(R.id.confirm_pay_price);
		daishou_price = (TextView)findViewById(R.id.confirm_daishou_price);
		traffic_price = (TextView)findViewById(R.id.confirm_traffic_price);
		priceCounts = (TextView)findViewById(R.id.confirm_price_counts);
		
		address_name = (TextView)findViewById(R.id.confirm_address_name);
		address_province = (TextView)findViewById(R.id.confirm_address_province);
		address_phone = (TextView)findViewById(R.id.confirm_address_phone);
		address_city = (TextView)findViewById(R.id.confirm_address_city);
		address_area = (TextView)findViewById(R.id.confirm_address_area);
		address_address = (TextView)findViewById(R.id.confirm_address_address);
		
		orderId = (TextView)findViewById(R.id.order_detail_pid);
		orderStatus = (TextView)findViewById(R.id.order_detail_status);
		orderExpressId = (TextView)findViewById(R.id.order_detail_expressid);
		orderExpressName = (TextView)findViewById(R.id.order_detail_expressName);
		orderDate = (TextView)findViewById(R.id.order_detail_date);
		payTime = (TextView)findViewById(R.id.order_detail_paytime);
		seatType = (TextView)findViewById(R.id.order_detail_seattype);
		
		finishBtn = (Button)findViewById(R.id.order_detail_finish);
		
		personList = (LinearLayoutForListView)findViewById(R.id.confirm_ListPassenger);
		
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPay and order are both set in setViewData after a successful load; before that
				// mPay is false and the button only closes the screen.
				if (mPay) {//在线支付
					Intent i = new Intent(OrderDetailActivity.this,PayActivity.class);
					i.putExtra("order", order);
					startActivity(i);
				}else {
					finish();
				}
			}
		});
		
		//获取订单详情
		godTask = new getOrderDetailTask();
		// Started last, after every view is looked up, because onPostExecute writes to these
		// views.
		godTask.execute();
	}
	
	/**
	 * 根据获取的订单数据重新设定UI布局
	 */
	private void setViewData(){
		orderId.setText(order.getOrderId());
		orderStatus.setText(TrainUtil.getOrderStatus(order));
		// Blank or null courier data is shown as a "no courier info" placeholder rather than an
		// empty field.
		orderExpressId.setText((order.getExpressId() != null && !order.getExpressId().equals("")) ? order.getExpressId() : "暂无快递信息");
		orderExpressName.setText((order.getExpressName() != null && !order.getExpressName().equals("")) ? order.getExpressName() : "暂无快递信息");
		orderDate.setText(String.valueOf(order.getOrderDate()) + " " + order.getOrderTime());
		
		checi.setText(order.getCheci());
		start_city.setText(order.getStartStation());
		end_city.setText(order.getEndStation());
		type.setText(TrainUtil.getTrainModel(order.getCheci()));
		date.setText("(" + order.getDate() + ")");
		seatType.setText(order.getSeatType());
		// this.price is the TextView field; the local BigDecimal named price below shadows it.
		this.price.setText(order.getPrice());
		ticketNum.setText("*" + order.getTicketNum() + "张");
		start_time.setText(order.getStartTime());
		end_time.setText(order.getEndTime());
		
		pay_price.setText(String.valueOf(order.getPayfee())+"元");
		daishou_price.setText(String.valueOf(order.getServicePrice())+"元");
		traffic_price.setText(String.valueOf(order.getExpressPrice())+"元");
		
		BigDecimal price = new BigDecimal(order.getPrice());
		int num = Integer.valueOf(order.getTicketNum());
		// Ticket subtotal is unit price times ticket count in BigDecimal, for example price "50.5"
		// and 2 tickets gives "101.0元"; price must parse as a decimal and the count as an int.
		price_count.setText(String.valueOf(price.multiply(new BigDecimal(num)))+"元");
		priceCounts.setText("共计："+order.getTotalPrice()+"元");
		
		PostalInfo re = order.getReceiver();
		address_name.setText(re.postalname);
		address_address.setText(re.postaladdr);
		address_province.setText(re.postalprovince);
		address_phone.setText(re.postalphone);
		address_city.setText(re.postalcity);
		address_area.setText(re.postalarea);
		
		// The status text decides the mode: the payable status switches the button to online
		// payment and shows a red status with a payment deadline toast.
		if (TrainUtil.getOrderStatus(order).equals("可支付")) {
			mPay = true;
			orderStatus.setTextColor(Color.RED);
			finishBtn.setText("在线支付");
			payTime.setText("暂无支付信息");
			CallBoard mCallBoard = ((CTApplication)getApplication()).getmCallBoard();
			// The deadline defaults to 30 minutes and is replaced by the app's call-board pay
			// delay only when that board exists and its result code is "0".
			String time = "30";
			if(mCallBoard != null && "0".equals(mCallBoard.getResultCode())){
				time = mCallBoard.getPaydelay();
			}
			Toast.makeText(this, "请在下订单的"+ time +"分钟内完成支付，否则此订单将失效！", Toast.LENGTH_LONG).show();
		}else{
			mPay = false;
			orderStatus.setTextColor(Color.BLACK);
			finishBtn.setText("返回");
			payTime.setText(order.getPayTime().equals("")?"暂无支付信息":order.getPayTime());
		}
		
	}
	
	/**
	 * 设定乘客信息
	 */
	private void setPersonList(){
		ArrayList<Contact> mPassengers = order.getPassengers();
		// Clearing first means a reload replaces the passenger rows instead of appending
		// duplicates.
		data.clear();
		for (Contact p : mPassengers) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("name", p.name);
			map.put("card", p.cardNo);
			map.put("cardType", CommTools.getCardName(p.cardType));
			map.put("phone", p.phone);
			// Phone and id are stored in each row but only name, card type and card number are
			// bound to the item layout.
			map.put("_id", p.id);
			data.add(map);
		}
		
		// The adapter is created once around data; later calls only notify it that data changed.
		if (mAdapter == null) {
			mAdapter = new SimpleAdapter(this, data, R.layout.person_list_item, new String[] { "name","cardType","card" }, new int[] { R.id.person_item_name,R.id.person_item_cardType,R.id.person_item_card });
		}else {
			mAdapter.notifyDataSetChanged();
		}
		personList.setAdapter(mAdapter);
		
	}
	/**
	 * 获取订单详情
	 */
	class getOrderDetailTask extends AsyncTask<Void, Void, Order>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog appears only when the network check returns false, that is when
			// no no-network dialog was shown for this task.
			if (!NetIOUtils.showNoNetDialogForTask(OrderDetailActivity.this, godTask)) {
				progress = ProgressDialog.show(OrderDetailActivity.this,
						getString(R.string.loading_title),
						getString(R.string.loading_msg), true);
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the loading dialog cancels the request, so no result is
						// applied and the views stay empty.
						if (getStatus() != Status.FINISHED) {
							cancel(true);
						}
					}
				});
			}
		}
		
		@Override
		protected Order doInBackground(Void... params) {
			Order order = null;
			try {
				// Any exception here is logged and swallowed, so failure reaches onPostExecute as
				// null and ends in selectNoData.
				order = TrainAccessor.getOrderDetail(OrderDetailActivity.this,currentOrderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return order;
		}

		@Override
		protected void onPostExecute(Order order) {
			super.onPostExecute(order);
			if (order != null) {
				OrderDetailActivity.this.order = order;
				// order must be assigned before these calls, since both read the field.
				setPersonList();
				setViewData();
			}else {
				selectNoData();
			}
			if(progress != null){
				progress.dismiss();
				progress = null;
			}
		}
		
	}
	
	/**
	 * 获取不到数据弹出提示框
	 */
	private void selectNoData(){
		ad = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.alert_dialog_tip))
		.setMessage(getString(R.string.nodata))
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						finish();
					}
				}).create();
		ad.show();
	}
}
