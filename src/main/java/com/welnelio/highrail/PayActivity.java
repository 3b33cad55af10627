/*
 * Shows the web payment page for one order passed in the launching intent. onCreate validates the
 * order and builds the endpoint URL, then getPayAbleTask asks TrainAccessor in the background
 * whether the order can still be paid. A null result loads the page in the WebView through pay(),
 * and a non-null result shows the timeout dialog. HelloWebViewClient routes taps inside the page
 * to the dialer, to an external viewer for the gateway host, or back into the WebView. The shared
 * ad field holds the latest dialog so onDestroy can dismiss it.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.highrail.util.TrainUtil;

/**
 * 支付界面
 */
public class PayActivity extends HighRailBaseActivity {
	
	private WebView		wb;
	/**
	 * Must arrive as the "order" extra with a non-empty id; otherwise onCreate finishes before any
	 * network work starts.
	 */
	private Order		order	= null;
	private AlertDialog	ad;
	private String		url;
	private ProgressDialog progress;
	/**
	 * Kept in a field so onPreExecute can hand it to the no-network check and onDestroy can cancel
	 * it.
	 */
	private getPayAbleTask getpayTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		NetIOUtils.showNoNetDialog(this);
		setContentView(R.layout.pay);
		init(this, -1);
	
		// 初始化WebView
		wb = (WebView) findViewById(R.id.pay_webView);
		wb.getSettings().setJavaScriptEnabled(true);
		
		// 订单
		order = (Order) getIntent().getSerializableExtra("order");
		if (order == null || order.getOrderId() == null
				|| "".equals(order.getOrderId())) {
			finish();
			return;
		}
		
		url = new StringBuilder(getResources().getString(R.string.train_url))
				.append("onlinePaySiteV2.do?").toString();
		if (!NetIOUtils.isNetworkAvailable(this)) {
			NetIOUtils.showNoNetDialog(this);
		} else {
			getpayTask = new getPayAbleTask();
			getpayTask.execute();
		}
	
	}
	
	/**
	 * 显示支付界面
	 */
	private void pay() {

		StringBuffer sb = new StringBuffer();
		sb.append(url);
		// The id is appended straight after the trailing "?", giving for example
		// "...onlinePaySiteV2.do?orderid=123".
		sb.append("orderid=" + order.getOrderId());
		wb.loadUrl(sb.toString());
		// Links tapped after this point go through HelloWebViewClient instead of the default
		// handling.
		wb.setWebViewClient(new HelloWebViewClient());
	}

	class getPayAbleTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears only when showNoNetDialogForTask returns false, so
			// progress can stay null.
			if (!NetIOUtils.showNoNetDialogForTask(PayActivity.this, getpayTask)) {
				progress = ProgressDialog.show(
						PayActivity.this, getString(R.string.loading_title),
						getString(R.string.loading_msg), true);
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling a running task stops onPostExecute from running, so neither
						// the page nor the error dialog appears.
						if (AsyncTask.Status.FINISHED != getStatus()) {
							cancel(true);
						}
					}
				});
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any exception is printed and leaves result null, which onPostExecute treats the same
			// as a payable order.
			String result = null;
			try {
				result = TrainAccessor.getPayAble(PayActivity.this, url,
						order.getOrderId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null answer means the order can no longer be paid.
			if (result != null) {
				showErrorDialog();
			} else {
				pay();
			}
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		
		}
		
	}
	
	/**
	 * 显示已超出支付时间、不能再支付的对话框
	 */
	private void showErrorDialog() {
		ad = new AlertDialog.Builder(this)
				.setTitle(R.string.loading_title)
				.setMessage("您已超出支付时间，请重新下订支付！")
				.setCancelable(true)
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(PayActivity.this,
										LauncherActivity.class);
								// CLEAR_TOP returns to an existing LauncherActivity and removes
								// the activities above it.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						}).create();
		
		ad.show();
	}

	/**
	 * load html view
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// substring(4) drops the "tel:" prefix, so "tel:123" dials "123".
			if (url != null && url.toLowerCase().startsWith("tel:")) {
				/* 对拨号进行单独处理 */
				TrainUtil.dialPhone(PayActivity.this, url.substring(4));
				
			}
			else if (url.startsWith("http://wappaygw.alipay.com")) {
				// 跳转到支付宝的支付界面
				Intent intent = new Intent();
				// Gateway pages open in an external app. The ask-if-paid dialog is shown first, so
				// it is waiting when the user comes back.
				intent.setAction(android.content.Intent.ACTION_VIEW);
				
				Uri payUrl = Uri.parse(url);
				
				intent.setData(payUrl);
				showPayDialog();
				PayActivity.this.startActivity(intent);
			
			} else {
				view.loadUrl(url);
			}
			// Returning true stops the WebView's own loading, because every branch has already
			// handled the URL.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back never navigates the WebView history; it always asks before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void showExitDialog() {
		// This replaces ad, so only the dialog shown most recently is dismissed in onDestroy.
		ad = new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("您确定终止支付吗?")
				.setCancelable(true)
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(
						"取消",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		
		ad.show();
	}
	
	/**
	 * 询问是否已完成支付的对话框
	 */
	private void showPayDialog() {
		// Any failure while building or showing the dialog is swallowed, and the external payment
		// still starts.
		try {
			ad = new AlertDialog.Builder(this)
					.setTitle("订单支付")
					.setCancelable(true)
					.setMessage("您成功支付了吗?")
					.setPositiveButton("完成支付",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											PayActivity.this,
											"若支付30分钟后没有收到短信，请联系我们的客服",
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(
											PayActivity.this,
											LauncherActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PayActivity.this.startActivity(intent);
								}
							})
					.setNegativeButton("重新支付",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Finishing returns to the previous screen so the user can
									// start the payment again.
									PayActivity.this.finish();
								}
							}).create();
			
			ad.show();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onDestroy() {
		if (ad != null) {
			ad.dismiss();
			ad = null;
		}
		
		if (getpayTask != null) {
			// cancel(true) may interrupt the background request that is still running.
			getpayTask.cancel(true);
		}
		
		super.onDestroy();
	}
}
