/*
 * Serves as the base for the app's screens, providing a four-tab bottom toolbar, instant activity
 * transitions, analytics session calls and a collapsible help panel. A subclass sets its content
 * view and then calls init: initToolBar binds the tab views from fixed id arrays and tags each tab
 * layout with its index, and initCurrentToolBar highlights one tab. A click on a tab goes through
 * ToolbarClick, which reads the tag, to toolBarClick(int), which starts the matching class from
 * TOOL_BAR_CLASS. initHelp wires the help panel's show and hide buttons. Showing the panel
 * schedules a 5-second Timer whose task sends message 0 to myHandler, which hides the panel again
 * on the main thread.
 */
package com.welnelio.highrail.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.highrail.LauncherActivity;
import com.welnelio.highrail.MoreActivity;
import com.welnelio.highrail.MyOrderList;
import com.welnelio.highrail.R;
import com.welnelio.highrail.UserCenterActivity;
import com.welnelio.statapi.StatApi;
import com.mellerex.network.stat.NetStat;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class HighRailBaseActivity extends Activity{
	/**
	 * These arrays run parallel to the private id and drawable arrays below, so index i always
	 * refers to the same tab in each.
	 */
	public static final  String[] TOOL_BAR_TEXT={"搜索","我的订单","个人中心","更多"};
	public static final int[] TOOL_BAR_TAG={0,1,2,3};
	public static final Class[] TOOL_BAR_CLASS={LauncherActivity.class, MyOrderList.class, UserCenterActivity.class, MoreActivity.class};
	protected ImageView[] img;
	protected ViewGroup[] lay;
	protected TextView[] btxt;
	protected ImageView mImgHelpShow;
	protected LinearLayout mLayoutHelp;
	protected LinearLayout mLayoutHelpDetail;
	protected Button leftBtn, rightBtn;
	protected TextView center_title;
	private int[] barid ={R.id.zr_tool_btn1,R.id.zr_tool_btn2,R.id.zr_tool_btn3,
			R.id.zr_tool_btn4};
	private int[] imgid ={R.id.zr_tool_img1,R.id.zr_tool_img2,R.id.zr_tool_img3,
			R.id.zr_tool_img4};
	private int[] layid ={R.id.zr_tool_lay01,R.id.zr_tool_lay02,R.id.zr_tool_lay03,
			R.id.zr_tool_lay04};
	private int[] barBgId={R.drawable.bottom_search,R.drawable.bottom_order,R.drawable.bottom_person,
			R.drawable.bottom_more};
	private int[] barBgId_h={R.drawable.bottom_search_h,R.drawable.bottom_order_h,R.drawable.bottom_person_h,
			R.drawable.bottom_more_h};
	protected Timer timer = null;
	protected TimerTask timerTask = null;
	protected View.OnClickListener	 toolbarClick;
	@Override
	public void onCreate(Bundle saveBundle){
		// The window feature has to be requested before any content view is set, so it comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveBundle);
		// The listener is created here so that initToolBar, which runs later from init, can attach
		// it; init must therefore follow onCreate.
		toolbarClick=new ToolbarClick();
	}

	protected void init(Activity activity, int toolBarId){
		initToolBar(TOOL_BAR_TEXT);
		initCurrentToolBar(toolBarId);
	
	}

	/**
	 * The id arrays hold four entries, so bars may have at most four items.
	 */
	protected void initToolBar(String[] bars){
		int tlen=bars.length;
		btxt=new TextView[tlen];
		img=new ImageView[tlen];
		lay=new ViewGroup[tlen];
		for(int i=0;i<tlen;i++){
			btxt[i]=(TextView)findViewById(barid[i]);
			// Each lookup is null-checked so that layouts missing some or all toolbar views are
			// skipped instead of failing.
			if(btxt[i]!=null){
				btxt[i].setText(bars[i]);
				btxt[i].setTextColor(getResources().getColor(R.color.font_white));
			}
			img[i]=(ImageView)findViewById(imgid[i]);
			if(img[i]!=null){
				img[i].setBackgroundResource(barBgId[i]);
			}
			lay[i]=(ViewGroup)findViewById(layid[i]);
			if(lay[i]!=null){
				lay[i].setOnClickListener(toolbarClick);
				// The boxed index stored here is unboxed again in ToolbarClick.onClick.
				lay[i].setTag(TOOL_BAR_TAG[i]);
			}
		}

	}

	/**
	 * A value of -1 leaves every tab plain; otherwise only the matching index gets the highlight
	 * colour, the _h icon and the focus background; for example, 1 highlights the second tab.
	 */
	protected void initCurrentToolBar(int parBarId){
		for(int i=0;i<btxt.length;i++){
			if(parBarId==-1){
				btxt[i].setTextColor(getResources().getColor(R.color.font_white));
				img[i].setBackgroundResource(barBgId[i]);
			}else if(i==parBarId){
				btxt[i].setTextColor(getResources().getColor(R.color.tool));
				img[i].setBackgroundResource(barBgId_h[i]);
				lay[i].setBackgroundResource(R.drawable.main_tab_focus);
			}else{
				btxt[i].setTextColor(getResources().getColor(R.color.font_white));
				img[i].setBackgroundResource(barBgId[i]);
			} 
		}
	}

	protected void setToolBar(int index,boolean enabled,int color){
		btxt[index].setEnabled(enabled);
		// color is a colour resource id, resolved through getResources.
		btxt[index].setTextColor(getResources().getColor(color));

	}

	protected void hiddenToolBar(){
		LinearLayout l=(LinearLayout)findViewById(R.id.zrtoolbar);
		if(l!=null)
			l.setVisibility(View.GONE);
	}

	protected class ToolbarClick implements View.OnClickListener{

		@Override
		public void onClick(View v){
			int tag=(Integer)v.getTag();
			toolBarClick(tag,v);
		}
	}

	protected void toolBarClick(int tag,View v){
		// Maps the tag to the matching TOOL_BAR_TAG value, which is then used as the index into
		// TOOL_BAR_CLASS.
		switch (tag){
			case 0:
				toolBarClick(TOOL_BAR_TAG[0]);
				break;
			case 1:
				toolBarClick(TOOL_BAR_TAG[1]);
				break;
			case 2:
				toolBarClick(TOOL_BAR_TAG[2]);
				break;
			case 3:
				toolBarClick(TOOL_BAR_TAG[3]);
				break;
			case 4:
				toolBarClick(TOOL_BAR_TAG[4]);
				break;
			case 5:
				toolBarClick(TOOL_BAR_TAG[5]);
				break;
		}
	}

	protected void toolBarClick(int i){
		Intent intent= null;
		intent= new Intent(this, TOOL_BAR_CLASS[i]);
		// For the search tab, FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and
		// finishes the activities above it, so the stack does not keep growing.
		if (i == 0){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
	}

	@Override
	public void startActivity(Intent i){
		super.startActivity(i);
		// Passing 0 for both animations removes the transition; finish does the same below, so
		// every screen change is instant.
		overridePendingTransition(0,0);
	}
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(0,0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// These analytics calls are paired with the ones in onPause.
		StatApi.ActivityOnResume(this);

		NetStat.onResumePage();
	}

	@Override
	public void onStart() {
		super.onStart();

		// A Flurry session starts in onStart and ends in onStop, using a key read from string
		// resources.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
	}

	@Override
	public void onPause() {
		super.onPause();

		StatApi.ActivityOnPause(this);

		NetStat.onPausePage("HighRail");
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The handler is created during field initialisation on the main thread, so it runs on the
	 * main looper, which lets the timer thread hide views through it.
	 */
	public Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					locViewHide();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	public void initHelp(String help){
		mLayoutHelpDetail = (LinearLayout) findViewById(R.id.LayoutHelpDetail);
		mLayoutHelp = (LinearLayout) findViewById(R.id.LayoutHelp);
		// A null or empty help string hides the whole help layout and wires no buttons.
		if (help != null && !help.equals("")){ 
			mLayoutHelp.setVisibility(View.VISIBLE);
			mImgHelpShow = (ImageView) findViewById(R.id.ImgHelpShow);
			TextView text = (TextView) findViewById(R.id.bottom_help_text);
			text.setText(help); 
			//help
			mImgHelpShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					locViewShow();
				}
			});
			//hide
			ImageView mImgHelpHide = (ImageView) mLayoutHelpDetail.findViewById(R.id.ImgHelpHide);
			// The hide button is looked up inside the detail layout, not the whole activity.
			mImgHelpHide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {  
					locViewHide();
				}
			});
		}else{
			mLayoutHelp.setVisibility(View.GONE);
		}
	}

	public void locViewHide(){ 
		mImgHelpShow.setVisibility(View.VISIBLE);
		mImgHelpShow.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_show));
		mLayoutHelpDetail.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_hide));
		mLayoutHelpDetail.setVisibility(View.GONE);
		// Cancelling the timer and task stops a pending auto-hide from firing after a manual hide.
		if(timer!=null){
			timer.cancel();			
		}	
		if(timerTask!=null){
			timerTask.cancel();	
		}
	}
	public void locViewShow(){ 
		mImgHelpShow.setVisibility(View.GONE);
		mImgHelpShow.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_hide));
		mLayoutHelpDetail.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_show));
		mLayoutHelpDetail.setVisibility(View.VISIBLE);
		// Every time the panel is shown, it schedules its own automatic hide.
		locViewHideTimer();
	}

	public void locViewHideTimer(){
		// hide the help tips automatically after 5 seconds
		if (mLayoutHelpDetail.getVisibility() == View.VISIBLE){
			// A new Timer is made on each show because a cancelled Timer cannot schedule again.
			timer = new Timer(); 
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer thread, so it sends message 0 to myHandler
					// instead of touching views itself.
					Message mes = new Message();
					mes.what = 0;
					myHandler.sendMessage(mes);
				}
			};
			timer.schedule(timerTask, 5000);
		}
	}

	
}
