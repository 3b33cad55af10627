/*
 * Shows orders as list rows. The constructor flattens an OrderResult into one string-keyed map per
 * order through getMap, and getView reads those maps to fill a recycled row layout through a
 * cached holder. TrainUtil.getOrderStatus turns the raw order state into display text, and that
 * text picks the state label's color. The length of the train number picks the orientation of the
 * row's inner layout.
 */
package com.welnelio.highrail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.highrail.R;
import com.welnelio.highrail.model.OrderResult;
import com.welnelio.highrail.util.TrainUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * orderList adapter
 *
 */
public class OrderListAdapter extends BaseAdapter {
	// 容器：放订单信息
	ArrayList<HashMap<String, Object>> list;
	/**
	 * Overwritten by the constructor's argument, so this empty instance is replaced as soon as
	 * construction runs.
	 */
	OrderResult sort_orderResult = new OrderResult();

	private Activity mContext;

	public OrderListAdapter(Activity context, OrderResult or) {
		mContext = context;
		this.sort_orderResult = or;
		// Rows are built once here. Nothing in this class rebuilds list, so getCount and getView
		// reflect the orders present at construction.
		list = getMap(sort_orderResult);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every value is turned into text with toString, so each key read here must hold a
		// non-null value or getView throws NullPointerException.
		String id = list.get(position).get("id").toString();
		String date = list.get(position).get("date").toString();
		String price = list.get(position).get(
				"price").toString();
		String type = list.get(position).get("type").toString();
		String checi = list.get(position).get("checi")
				.toString();
		String seatType = list.get(position).get("seatType")
				.toString();
		String ticketNum = list.get(position).get("ticketNum")
				.toString();
		String orderState = list.get(position).get(
				"orderState").toString();
		holdView hv;
		// A recycled row already carries its holder as its tag, so inflation and view lookups
		// happen only for new rows.
		if (convertView == null) {
			hv = new holdView();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.order_list_item, null);
			hv.mid = (TextView) convertView.findViewById(R.id.id);
			hv.mdate = (TextView) convertView.findViewById(R.id.order_list_item_time);
			hv.mprice = (TextView) convertView
					.findViewById(R.id.order_list_item_priceCount);
			hv.mtype = (TextView) convertView.findViewById(R.id.order_list_item_type);
			hv.mcheci = (TextView) convertView
					.findViewById(R.id.order_list_item_checi);
			hv.mseattype = (TextView) convertView
					.findViewById(R.id.order_list_item_seatType);
			hv.mticketnum = (TextView) convertView
					.findViewById(R.id.order_list_item_ticketNum);
			hv.morderstate = (TextView) convertView
					.findViewById(R.id.order_list_item_state);
			hv.lay = (LinearLayout) convertView
					.findViewById(R.id.order_list_item_lay);
			convertView.setTag(hv);
		} else {
			hv = (holdView) convertView.getTag();
		}
		hv.mid.setText(id);
		hv.mdate.setText(date);
		hv.mprice.setText(price);
		hv.mtype.setText(type);
		hv.mcheci.setText(checi);
		hv.mseattype.setText(seatType);
		hv.mticketnum.setText(ticketNum);
		// Every branch sets both text and color because rows are recycled. A status with no match
		// of its own takes mid's colors, so a reused row does not keep an earlier status color.
		String status = TrainUtil.getOrderStatus(orderState);
		if (status.equals("已支付")) {
			hv.morderstate.setText(status);
			hv.morderstate.setTextColor(0xff0f4107);
		} else if (status.equals("已出票")) {
			hv.morderstate.setText(status);
			hv.morderstate.setTextColor(0xffff0000);
		} else if (status.equals("已寄送")) {
			hv.morderstate.setText(status);
			hv.morderstate.setTextColor(0xff3da817);
		} else if (status.equals("已退款")) {
			hv.morderstate.setText(status);
			hv.morderstate.setTextColor(0xff787878);
		} else if (status.equals("可支付")) {
			hv.morderstate.setText(status);
			hv.morderstate.setTextColor(0xffff0000);
		} else {
			hv.morderstate.setText(status);
			hv.morderstate.setTextColor(hv.mid.getTextColors());
		}
			// The train number's length picks the orientation: "G1234" has 5 characters and stays
			// horizontal, while a 6-character number switches to vertical. Both branches set it
			// because recycled rows keep their last orientation.
			if (checi.length() > 5) {
				hv.lay.setOrientation(LinearLayout.VERTICAL);
			} else {
				hv.lay.setOrientation(LinearLayout.HORIZONTAL);
			}

		return convertView;
	}

	// 制作listadpter的View
	class holdView {
		TextView mid;
		TextView mdate;
		TextView mprice;
		TextView mtype;
		TextView mcheci;
		TextView mseattype;
		TextView mticketnum;
		TextView morderstate;
		LinearLayout lay;
	}

	// 制作列表
	private ArrayList<HashMap<String, Object>> getMap(OrderResult or) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < or.getOrders().size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", i + 1);
			map.put("type", or.getOrder(i).getInfo());
			map.put("checi", or.getOrder(i).getCheci());
			map.put("date", or.getOrder(i).getDate());	// 旅行日期
			map.put("price", or.getOrder(i).getTotalPrice());
			map.put("seatType", or.getOrder(i).getSeatType());
			map.put("ticketNum", or.getOrder(i).getTicketNum());
			map.put("orderState", or.getOrder(i).getState());
			map.put("orderTime", or.getOrder(i).getOrderTime());	// 订单时间
			map.put("orderDate", or.getOrder(i).getOrderDate());	// 订单日期
			map.put("payTime", or.getOrder(i).getPayTime());	// 支付时间
			list.add(map);
		}
		return list;
	}

}
