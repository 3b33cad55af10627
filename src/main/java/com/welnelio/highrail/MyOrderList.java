/*
 * Lists the signed-in user's orders and lets the user filter them by status and flip their time
 * order. Each resume starts orderSearchTask, which fetches every order into orderResult;
 * notifyTask then derives the shown list from orderResult by filtering on a status code and
 * sorting by the time flag. showSortResult either commits the pending choice or, on an empty
 * result, rolls it back and shows a no-data dialog. Fields prefixed new_ hold the pending choice
 * and their plain counterparts the applied one, which matches sort_orderResult, the list the
 * adapter and item clicks read.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.adapter.OrderListAdapter;
import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.model.OrderResult;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.utils.LoginUtil;

public class MyOrderList extends HighRailBaseActivity {
	private ViewGroup sortTimeLay;
	private ViewGroup sortTypeLay;

	private ImageView timeImg;// 时间图标
	private TextView sortByTime;// 按时间排序

	private TextView sortByModel;// 按选排序

	private UserInfo userInfo;

	private ListView lv;

	private ProgressDialog dialog = null;
	/**
	 * True only after a fetch returned at least one order; the no-data dialog reads it when OK is
	 * clicked.
	 */
	private boolean hasResult = false;
	/**
	 * Set true when the status picker opens, so a no-data dialog from an empty filter does not
	 * close the screen.
	 */
	private boolean isSort = false;

	/**
	 * Applied status label and code; they change only when a filter yields orders.
	 */
	private String sort_model = stateArray[0];
	private String sort_model_value = stateArrayValue[0];
	/**
	 * Pending status choice, copied into the applied fields on success or reset from them on an
	 * empty result.
	 */
	private String new_sort_model = stateArray[0];
	private String new_sort_model_value = stateArrayValue[0];
	private int currentSelected = 0;
	private int newCurrentSelected = 0;
	/**
	 * Time order passed to the sort: 0 shows the time_up icon and 1 time_down; each tap on the
	 * time header flips it.
	 */
	private int currentTimeSelected = 0;
	private orderSearchTask oTask;
	private notifyTask nTask;
	/**
	 * Full fetched list that every filter starts from; sort_orderResult holds the filtered, sorted
	 * view.
	 */
	private OrderResult orderResult = new OrderResult();
	private OrderResult sort_orderResult = new OrderResult();
	
	private OrderListAdapter adapter;
	private AlertDialog alertDialog;
	
	public static final String TRAIN_ORDER_STATUS_INIT = "0";// 新订单
	public static final String TRAIN_ORDER_STATUS_PAY_CANCEL = "1";// 支付失败
	public static final String TRAIN_ORDER_STATUS_PAIED = "2";// 已支付
	public static final String TRAIN_ORDER_STATUS_PAY_TONGJIE = "3";// 统解（已退款）
	public static final String TRAIN_ORDER_STATUS_TICKET_SENDED = "4";// 已发送
	public static final String TRAIN_ORDER_STATUS_TICKET_ARRIVED = "5";// 已收到
	public static final String TRAIN_ORDER_STATUS_TICKET_BACKED = "6";// 退票成功
	public static final String TRAIN_ORDER_STATUS_TICKET_MONEY_PAYBACKED = "7";// 退款成功
	public static final String TRAIN_ORDER_STATUS_TICKET_UNGET = "11";// 未取票
	public static final String TRAIN_ORDER_STATUS_TRANSACTION_COMPLETED = "8";// 交易完成，关闭状态
	public static final String TRAIN_ORDER_STATUS_PAIED_FAILURE = "9";// 已支付（在线支付失败，客户可以去柜台付款）
	public static final String TRAIN_ORDER_STATUS_TICKET_GETANDTOSEND = "10";// 出票完成（已取票，未发送）
	public static final String TRAIN_ORDER_STATUS_PARTIALLY_PAIED = "8";

	/**
	 * Parallel to stateArrayValue: the picker's index selects both the label and the status code,
	 * so both arrays must keep the same length and order.
	 */
	public static String[] stateArray = new String[] { "所有", "已支付", "可支付","已出票","已寄送","已退款"};// 本地数据排序仅限于自己所拥有的status
	public static String[] stateArrayValue = new String[] {"",TRAIN_ORDER_STATUS_PAIED,TRAIN_ORDER_STATUS_INIT,TRAIN_ORDER_STATUS_TICKET_GETANDTOSEND,TRAIN_ORDER_STATUS_TICKET_SENDED,TRAIN_ORDER_STATUS_TICKET_MONEY_PAYBACKED };


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// finish() does not return from onCreate, so the layout is still set up; userInfo may then
		// be null, which makes onResume skip the fetch.
		if (!LoginUtil.isLogin(this)) {
			Intent intent = new Intent(MyOrderList.this,
					LoginActivity.class);
			intent.putExtra("com.welnelio.shareModule.comm.targerPackageName", getPackageName());
			intent.putExtra("com.welnelio.shareModule.comm.targetClassName", MyOrderList.class.getName());
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.order_list);
		init(this, 1);
		userInfo = LoginUtil.getUserInfo(this);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		sortTimeLay = (ViewGroup) findViewById(R.id.sort_date_layout);
		sortTypeLay = (ViewGroup) findViewById(R.id.sort_model_layout);
		timeImg = (ImageView) findViewById(R.id.sort_start_time_ico);
		sortByTime = (TextView) findViewById(R.id.sort_start_time);
		sortByModel = (TextView) findViewById(R.id.sort_price);
		lv = (ListView) findViewById(R.id.order_list_listview);
		sortByModel.setText(sort_model);
		sortTimeLay.setOnClickListener(new myListener());
		sortTypeLay.setOnClickListener(new myListener());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the displayed list, not the full one, so the tapped row maps to the
				// same order the adapter shows.
				if (sort_orderResult.getOrders() != null
						&& sort_orderResult.getOrders().size() > 0
						&& position >= 0
						&& position <= sort_orderResult.getOrders().size()) {
					Order item = sort_orderResult.getOrder(position);
					Intent intent = new Intent(MyOrderList.this,
							OrderDetailActivity.class);
					intent.putExtra("orderId", item.getOrderId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// A fresh fetch runs on every resume, cancelling any earlier one, so returning from a
		// detail screen reloads the list.
		if (userInfo != null) {
			if (oTask != null) {
				oTask.cancel(true);
			}
			oTask = new orderSearchTask();
			oTask.execute();
		}
	}
	@Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (oTask != null && oTask.getStatus() != AsyncTask.Status.FINISHED) {
			oTask.cancel(true);
		}
		if (nTask != null && nTask.getStatus() != AsyncTask.Status.FINISHED) {
			nTask.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The request code is matched against the layout id; on OK the user info is reread and
			// the views rebound.
			if (requestCode == R.layout.order_list) {
				userInfo = LoginUtil.getUserInfo(this);
				initView();
			}
		}
	}

	/**
	 * 没数据对话框事件
	 */
	private void selectNoData() {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_dialog_tip))
				.setMessage(getString(R.string.nodata))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Closes the screen when no fetch has produced orders; when the
								// dialog came from an empty filter after the picker, hasResult and
								// isSort are both true and the screen stays open.
								if (!hasResult) {
									finish();
								}
								if (!isSort) {
									isSort = false;
									finish();
								}
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 如果有数据则初始化Listview
	 */
	private void addListData() {
		// A new adapter is built over sort_orderResult each time, so the list always shows the
		// committed result.
		adapter = new OrderListAdapter(this,
				sort_orderResult);
		lv.setAdapter(adapter);
		lv.postInvalidate();
	}

	/**
	 * 异步排序
	 */
	private void sortNotify(int sort) {
		nTask = new notifyTask();
		// The time flag is passed as text and parsed back by Integer.valueOf in the task, paired
		// with the pending status code.
		nTask.execute(sort + "", new_sort_model_value);
	}

	/**
	 * 显示排序结果，无结果时恢复之前的排序方式
	 */
	private void showSortResult(OrderResult orderResult) {
		// Example: applied index 0, the user picks index 5; if no orders match, the pending fields
		// revert to index 0, the previous list is shown again if it has rows, and the no-data
		// dialog appears.
		if (orderResult.getOrders().size() > 0) {
			sort_orderResult = orderResult;
			sort_model = new_sort_model;
			sort_model_value = new_sort_model_value;
			currentSelected = newCurrentSelected;
			addListData();
		} else {
			new_sort_model = sort_model;
			new_sort_model_value = sort_model_value;
			newCurrentSelected = currentSelected;
			if (sort_orderResult != null
					&& sort_orderResult.getOrders().size() > 0) {
				addListData();
			}
			selectNoData();
		}
		// The header always shows the committed label, whichever branch ran.
		sortByModel.setText(sort_model);
	}

	/**
	 * 创建单选一对话框
	 */
	private void createSortAlertDialog() {
		isSort = true;
		alertDialog = new AlertDialog.Builder(this).setTitle("请排序方式")
				.setSingleChoiceItems(stateArray, currentSelected,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								newCurrentSelected = which;
								new_sort_model = stateArray[which];
								new_sort_model_value = stateArrayValue[which];
								sortNotify(currentTimeSelected);
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	private void changeSortIco(int sortId) {
		if (sortId == 0) {
			timeImg.setBackgroundResource(R.drawable.time_up);
		} else {
			timeImg.setBackgroundResource(R.drawable.time_down);
		}
	}

	/**
	 * 监听事件
	 * 
	 */
	class myListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sort_date_layout:// 按时间排序
				// Toggles between 0 and 1, then re-sorts with the pending status code, which
				// equals the applied one once a sort has finished.
				if (currentTimeSelected == 0) {
					currentTimeSelected = 1;
				} else {
					currentTimeSelected = 0;
				}
				changeSortIco(currentTimeSelected);
				sortNotify(currentTimeSelected);
				break;
			case R.id.sort_model_layout:// 按选排序
				createSortAlertDialog();
				break;
			default:
				break;
			}
		}
	}

	/*************************************************
	 * 功能列表排序异步处理器
	 * 
	 * 
	 */
	class notifyTask extends AsyncTask<String, Void, OrderResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces any progress dialog still shown so only one is on screen.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = ProgressDialog.show(MyOrderList.this,
					getString(R.string.loading_title),
					getString(R.string.loading_msg), true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (notifyTask.this.getStatus() != Status.FINISHED) {
						notifyTask.this.cancel(true);
					}
					if (nTask != null) {
						nTask.cancel(true);
					}
				}
			});
		}

		@Override
		protected OrderResult doInBackground(String... params) {
			String tempSort = params[0];
			String tempModel = params[1];
			OrderResult rs = null;
			if (tempModel != null && tempSort != null) {
				// Filters the full list by status first, then sorts that subset by time;
				// orderResult is read here on the background thread.
				rs = TrainUtil.initDataByTimeForOrder(Integer.valueOf(tempSort),TrainUtil.initDataByModelForOrder(tempModel, orderResult));
			}
			return rs;
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			showSortResult(result);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/***************************************************************************
	 * 网络异步处理器
	 * 
	 * 
	 */
	class orderSearchTask extends AsyncTask<Void, Void, OrderResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only when this check returns false.
			if (!NetIOUtils.showNoNetDialogForTask(MyOrderList.this, oTask)) {
				dialog = ProgressDialog.show(MyOrderList.this,
						getString(R.string.loading_title),
						getString(R.string.loading_msg), true);
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (orderSearchTask.this.getStatus() != Status.FINISHED) {
							orderSearchTask.this.cancel(true); 
						}
					}
				});
			}
		}

		@Override
		protected OrderResult doInBackground(Void... params) {
			String postUrl = getResources().getString(R.string.train_url)
					+ "queryOrder.do";
			OrderResult result = null;
			try {
				// The fetched list is stored in the field, not returned; the local result stays
				// null, so onPostExecute reads orderResult rather than its argument.
				orderResult = TrainAccessor.getOrders(
						MyOrderList.this, postUrl, userInfo.muid);
			} catch (Exception e) {
				// A failed fetch clears the list so onPostExecute takes the no-data path.
				orderResult = null;
				try {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			super.onPostExecute(result);
			if (orderResult != null && orderResult.getOrders().size() > 0) {
				// The full list is shown first, then sortNotify applies the current status filter
				// and time order to it.
				sort_orderResult = orderResult;
				changeSortIco(currentTimeSelected);
				sortNotify(currentTimeSelected);
				hasResult = true;
			} else {
				selectNoData();
				hasResult = false;
			}

			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}
}
