/*
 * Shows a rotating advertisement banner with a row of dot indicators beneath it. When the view is
 * attached, a background task requests the ad list and parses it into Ad objects; each ad's
 * detail, including its Base64 image, is then fetched one after another starting from index 0. A
 * Handler advances adIndex every five seconds and plays the hide animation; when that ends, the
 * new bitmap, or the loading image, is shown and slides in. A tap opens the current ad's URL, and
 * detaching cancels pending tasks, recycles bitmaps and stops the rotation.
 */
package com.welnelio.highrail.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelio.highrail.R;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.security.Base64;
import com.welnelio.statapi.StatApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener{
	private Context context;
	private ImageView ivAd;
	private LinearLayout llIndicator;
	private ArrayList<ImageView> ivIndicators;
	/**
	 * Base address shared by both requests; the service name is appended to it.
	 */
	private final String adUrl = "http://ads.example:8130/mrms_api/api/";
	private final int LOADING_BG = R.drawable.ad_loading;
	private final int SUCCESS = 0;
	private final int FAIL = 1;
	private final int MSG_SCROLL_AD = 3;
	/**
	 * -1 means no ad has been shown yet, and the first rotation tick moves it to 0.
	 */
	private int adIndex = -1;
	/**
	 * Marked volatile because parseAdInfo replaces the list on a background thread while the UI
	 * thread reads it.
	 */
	private volatile ArrayList<Ad> ads;
	private RequestAdInfoTask reqInfoTask;
	private RequestAdDetailTask reqDetailTask;
	

	Animation switchAdAnim, leftInAnim;

	
	public AdView(Context context) {
		this(context, null);
	}
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		
		ivAd = new ImageView(context);
		ivAd.setScaleType(ImageView.ScaleType.FIT_XY);
		ivAd.setOnClickListener(this);
		this.setOnClickListener(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, context.getResources().getDimensionPixelSize(R.dimen.adview_height));
		lp.setMargins(10, 0, 10, 0);
		// addViewInLayout adds the child without requesting a layout pass; the children are added
		// here while the view is still being constructed.
		addViewInLayout(ivAd, 0, lp);

		llIndicator = new LinearLayout(context);
		llIndicator.setLayoutParams(lp);
		llIndicator.setGravity(Gravity.CENTER);
		LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addViewInLayout(llIndicator, 1, lp2);
		
		ivIndicators  = new ArrayList<ImageView>();
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only tasks that are still pending or running are cancelled, so their callbacks do not
		// touch a view that has been detached.
		if (reqInfoTask != null && reqInfoTask.getStatus() != AsyncTask.Status.FINISHED)  reqInfoTask.cancel(true);
		if (reqDetailTask != null && reqDetailTask.getStatus() != AsyncTask.Status.FINISHED)  reqDetailTask.cancel(true);
		recycleBitmaps();
		// Removing the pending tick stops the rotation loop, which otherwise keeps posting itself.
		handler.removeMessages(MSG_SCROLL_AD);
	};
	
	/**
	 * VISIBLE restarts the rotation and GONE stops it; INVISIBLE leaves any scheduled tick in
	 * place.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE)
			startScroll();
		if (visibility == View.GONE)
			handler.removeMessages(MSG_SCROLL_AD);
		super.onWindowVisibilityChanged(visibility);
	};

	
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The animations are loaded before reqAdInfo so that they already exist when the first
		// rotation tick uses switchAdAnim.
		leftInAnim = AnimationUtils.loadAnimation(context, R.anim.left_show);

		switchAdAnim = AnimationUtils.loadAnimation(context, R.anim.right_hide);
		switchAdAnim.setAnimationListener(this);
		
		reqAdInfo();
		
	}
	/** 请求广告信息*/
	void reqAdInfo() {
		// Builds a POST with method=list and a JSON "req" string. putOpt with a null value adds no
		// key, so only productId is actually sent.
		Request reqInfo = new Request();
		reqInfo.url = adUrl + "productAdApiService";
		reqInfo.params.put("method", "list");
		JSONObject reqJ = new JSONObject();
		try {
			reqJ.putOpt("productId", getProductId());
			reqJ.putOpt("version", null);
			reqJ.putOpt("schema", null);
			reqJ.putOpt("provinceCode", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reqInfo.params.put("req", reqJ.toString());
		
		reqInfoTask = new RequestAdInfoTask();
		reqInfoTask.execute(reqInfo);
	} 
	
	/** 请求广告详细信息 */
	void reqAdDetail(int adIndex) {
		Request reqDetail = new Request();
		// reqId carries the ad index, so the task knows which Ad to fill and which index to fetch
		// next.
		reqDetail.reqId = adIndex;
		reqDetail.url = adUrl + "productAdApiService";
		reqDetail.params.put("method", "getProductAd");
		JSONObject reqJ = new JSONObject();
		try {
			reqJ.putOpt("id", ads.get(adIndex).productAdId);
			reqJ.putOpt("version", null);
			reqJ.putOpt("schema", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reqDetail.params.put("req", reqJ.toString());
		
		reqDetailTask = new RequestAdDetailTask();
		reqDetailTask.execute(reqDetail);
	}

	/** 解析广告信息 */
	public Boolean parseAdInfo(String result) {
		// The parsed items replace ads only when the whole array parses; a JSONException partway
		// through keeps the old list and returns false.
		if (parseResultCode(result) == SUCCESS) {
			ArrayList<Ad> list = new ArrayList<Ad>();
			try {
				JSONObject resultJ = new JSONObject(result);
				JSONArray itemsJ = resultJ.optJSONArray("items");
				for (int i = 0; i < itemsJ.length(); i++) {
					JSONObject itemJ = itemsJ.getJSONObject(i);
					Ad item = new Ad();
					item.remark = itemJ.optString("remark");
					item.productId = itemJ.optString("productId");
					item.productAdId = itemJ.optString("productAdId");
					item.adUrl = itemJ.optString("adUrl");
					list.add(item);
				}
				ads = list;
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 解析广告详细信息 */
	public Boolean parseAdDetail(String result, Ad ad) {
		// Fills the given Ad in place; image is null when the data does not decode, because
		// bytesToBitmap returns null on failure.
		if (parseResultCode(result) == SUCCESS) {
			try {
				JSONObject resultJ = new JSONObject(result);
				ad.provinceId = resultJ.optString("provinceId");
				ad.cityId = resultJ.optString("cityId");
				ad.defaultFlag = resultJ.optString("defaultFlag");
				ad.image = Base64ToBitmap(resultJ.optString("imageData"));
				ad.description = resultJ.optString("description");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private Bitmap Base64ToBitmap(String optString) {
		byte[] bytes = Base64.decode(optString, android.util.Base64.NO_WRAP);
		return bytesToBitmap(bytes);
	}

	/**
	 * Returns null, after logging, for null input, out-of-memory or a decode exception; elsewhere
	 * a null image is shown as the loading image.
	 */
	private Bitmap bytesToBitmap(byte[] bytes) {
		Bitmap retval = null;
		try {
			if (bytes != null) {
				retval = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} catch (OutOfMemoryError oome) {
			Log.e("tag", "Out of memory, trying GC...", oome);
			System.gc();
		} catch (Exception e) {
			Log.e("tag", "Error decoding bitmap", e);
		}
		return retval;
	}

	/** 解析返回值，非0为请求失败 */
	public int parseResultCode(String result) {
		// FAIL is returned only when the text is not valid JSON; a missing "result" key reads as
		// 0, the same as SUCCESS, because optInt defaults to 0.
		int resultCode = FAIL;
		try {
			JSONObject resultJ = new JSONObject(result);
			resultCode = resultJ.optInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}
	
	/**
	 * Runs on detach; bitmaps recycled here cannot be drawn again.
	 */
	private void recycleBitmaps() {
		for (int i=0; ads != null && i < ads.size(); i++) {
			if (ads.get(i).image != null)
				ads.get(i).image.recycle();
		} 
	}
	
	private String getProductId() {
		return "10000013";
	}
	@Override
	public void onClick(View v) {
		String url = "";
		try {
			url = getAdUrl();
			// The statistics event name is "Ad" followed by the current ad's id.
			StatApi.onEvent(context, "Ad"+getAdId());
			if (url != null && !url.equals("")) {
				if (url.indexOf("http://")<0 && url.indexOf("https://")<0) {
					url = "http://" + url;
				}
				Intent intent = new Intent();// 创建Intent对象
				intent.setAction("android.intent.action.VIEW");
				Uri u = Uri.parse(url);
				intent.setData(u);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Log.v("tag", url);
		}
	}

	private String getAdUrl() {
		// Returns "" when no ads are loaded, and onClick treats that as nothing to open.
		if (ads!=null && ads.size() > 0 && adIndex < ads.size()) {
			return ads.get(adIndex).adUrl;
		} else {	
			return "";
		}
	}
	private String getAdId() {
		if (ads!=null && ads.size() > 0 && adIndex < ads.size()) {
			return ads.get(adIndex).productAdId;
		} else {	
			return "";
		}
	}
	/**
	 * Resets every dot to the normal image and marks the dot at index as pressed; it does nothing
	 * until the indicators have been built.
	 */
	private void updateIndicator(int index) {
		if (ivIndicators != null && ivIndicators.size() > 0
				&& index < ads.size()) {
			for (ImageView iv : ivIndicators) {
				iv.setImageResource(R.drawable.slide_normal);
			}
			ivIndicators.get(index).setImageResource(R.drawable.slide_press);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation a) {
		// The end of the hide animation is where the image is swapped; currentAdBmp is null while
		// that ad's detail has not arrived, so the loading image is shown instead.
		if (a == switchAdAnim) { // 轮换消失动画结束
			if (currentAdBmp != null)
				ivAd.setImageBitmap(currentAdBmp);
			else
				ivAd.setImageResource(LOADING_BG);
			ivAd.startAnimation(leftInAnim);
		}
	}
	

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
	/**
	 * Holds one ad: the list fields come from parseAdInfo, and the location fields, description
	 * and bitmap come from parseAdDetail.
	 */
	class Ad {
		public String adUrl;
		public String cityId;
		public String defaultFlag;
		public String description;
		public Bitmap image;
		public String productAdId;
		public String productId;
		public String provinceId;
		public String remark;
	}
	/**
	 * A URL plus the POST form parameters sent to it; for detail requests, reqId is the ad's
	 * index.
	 */
	class Request {
		public int reqId;
		public String url;
		public HashMap<String, String> params = new HashMap<String, String>();
		public Object param;
	}
	
	class RequestAdInfoTask extends AsyncTask<Request, Integer, Boolean> {
		private Request request;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Request... params) {
			this.request = params[0];
			try {
				// The network call and the parsing both run on the worker thread, and any
				// exception makes the task report false.
				result = HttpHelper.doRequestForString(context, request.url, HttpHelper.HTTP_POST, request.params);
				return parseAdInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Detail fetching and the indicator dots start only when at least one ad was parsed;
			// rotation is started either way, and ticks with no ads only reschedule themselves.
			if (result && ads.size() > 0) {
				// 请求所有广告的图片
				reqAdDetail(0);
				
				//创建轮显指示器
				llIndicator.removeAllViews();
				ivIndicators.clear();
				for (int i = 0; i < ads.size(); i++) {
					ImageView ivIndicator = new ImageView(context);
					ivIndicator.setImageResource(R.drawable.slide_normal);
					ivIndicator.setPadding(5, 5, 5, 5);
					llIndicator.addView(ivIndicator, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					ivIndicators.add(ivIndicator);
				}
			} 
			startScroll();
			super.onPostExecute(result);
		}
	}
	
	class RequestAdDetailTask extends AsyncTask<Request, Integer, Boolean> {
		private Request request;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Request... params) {
			this.request = params[0];
			try {
				result = HttpHelper.doRequestForString(context, request.url, HttpHelper.HTTP_POST, request.params);
				// request.reqId picks the Ad that the parsed detail is written into.
				return parseAdDetail(result, ads.get(request.reqId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Each finished detail request starts the one for the next index, so with three ads
			// the fetches run 0, 1 and then 2, never two at once. After index 2 the next index is
			// 3, which is not below 3, so the chain stops.
			int reqId = request.reqId + 1;
			if (reqId < ads.size()) {
				// If the ad that just loaded is the one on screen, its bitmap replaces the loading
				// image right away instead of waiting for the next rotation.
				if (adIndex == request.reqId) {
					Bitmap bmpAd = ads.get(request.reqId).image;
					if (bmpAd != null)
						ivAd.setImageBitmap(bmpAd);
				}
				reqAdDetail(reqId);
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Bitmap picked by the latest rotation tick, kept so that onAnimationEnd can display it once
	 * the hide animation finishes.
	 */
	Bitmap currentAdBmp;
	
	/**
	 * Created with no looper argument, so it runs on the thread that builds the view, where
	 * touching ivAd is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_AD:// 轮显广告
				if (ads != null && ads.size() > 0) {
					// Advances with wrap-around: with three ads, index 2 becomes 3 and resets to
					// 0, and from the initial -1 the first tick shows index 0.
					adIndex = adIndex + 1;
					if (adIndex >= ads.size()) {
						adIndex = 0;
					}
					currentAdBmp = ads.get(adIndex).image;
					ivAd.startAnimation(switchAdAnim);
					
				}
				updateIndicator(adIndex);
				Message msg1 = new Message();
				msg1.what = MSG_SCROLL_AD;
				// Each tick schedules the next one five seconds later, so the loop runs until
				// removeMessages clears it.
				handler.sendMessageDelayed(msg1, 5000);
				break;
			}
		}
	};
	
	private void startScroll() {
		// Clearing first means repeated calls, from visibility changes and from the info task,
		// never leave two rotation loops running.
		handler.removeMessages(MSG_SCROLL_AD);
		Message msg = new Message();
		msg.what = MSG_SCROLL_AD;
		// The first switch comes two seconds after rotation starts, and later switches every five
		// seconds.
		handler.sendMessageDelayed(msg, 2000);
	}
}
