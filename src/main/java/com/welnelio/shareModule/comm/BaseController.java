/*
 * Gives an activity a shared set of lifecycle, statistics and dialog helpers that it calls from
 * its own callbacks. onCreate and onDestroy add and remove the activity in the CTApplication list,
 * and onStart/onStop and onResume/onPause open and close the Flurry, StatApi and NetStat tracking.
 * onCreateDialog builds the standard prompts for the Constant dialog ids. BaseHandler is the way
 * in for those prompts: a Message whose what is a dialog id, and whose obj may be a click
 * listener, turns into Activity.showDialog, with the listener parked in mClickListener for
 * onCreateDialog to attach.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.welnelio.statapi.StatApi;
import com.mellerex.network.stat.NetStat;
import com.flurry.android.FlurryAgent;

public class BaseController
{
    /**
     * When false, BaseHandler drops every message, so no standard dialog is shown; it is changed
     * through the constructor or setShowDialog.
     */
    protected boolean mShowDialog = true;
    /**
     * Set by BaseHandler just before showDialog and attached as the positive button of UNKNOWERROR
     * and the negative button of EXITAPP; when it is null, those buttons only dismiss the dialog.
     */
    protected DialogInterface.OnClickListener mClickListener;
    /**
     * Ready-made listener that finishes the owning activity; a sender can pass it as msg.obj so
     * the chosen dialog button closes the screen.
     */
    public DialogInterface.OnClickListener mFinishActivityListener = new DialogInterface.OnClickListener(){
    	
    	public void onClick(DialogInterface dialog, int which)
    	{
    		mContext.finish();
    	}
    };
    protected Activity mContext;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param showDialog 是否显示dialog
     */
    public BaseController(Context context, boolean showDialog)
    {
    	// The context must be an Activity; any other Context fails this cast with
    	// ClassCastException.
    	mContext = (Activity)context;
        mShowDialog = showDialog;
    }
    
    /**
     * 在Activity的onCreate方法中调用
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        ((CTApplication)mContext.getApplication()).addActivityToList(mContext);
        // Devices whose longer screen side is at most 480 pixels, or whose model is in the
        // portrait list, are locked to portrait; all others let the system choose.
        if(Constant.isScreenPortrait(mContext))
        	mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
    		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
    }
    
    /**
     * Returns a dialog for UNKNOWERROR, NODATA, EXITAPP or NETWORKUNAVAILABLE, and null for any
     * other id, such as UPGRADE or NETWORKTIMEOUT. Activity.showDialog builds a dialog for a given
     * id only the first time, so mClickListener is read at that first build.
     */
    public Dialog onCreateDialog(int id){
    	Dialog dialog = null;
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        switch(id) {
            case Constant.UNKNOWERROR:
                builder.setTitle("提示");
                builder.setMessage(ResourceAccessor.getNetworkErrorMsg(mContext));
                builder.setPositiveButton("确定",  mClickListener);
                dialog = builder.create();
                break;
                
            case Constant.NODATA:
            	builder.setTitle("提示");
                builder.setMessage("对不起，没有找到相关数据");
                // Both the button and a cancel by the back key finish the activity, so dismissing
                // this prompt in either way leaves the screen.
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	mContext.finish();
                    }
                });
                
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	mContext.finish();
                    }
                });
                dialog = builder.create();
            	
                break;
                
            case Constant.EXITAPP:
            	builder.setTitle("提示");
                builder.setMessage("您确定要退出" + CommTools.getAppName(mContext) + "吗？");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// Confirming exits the whole app through CommTools, while the cancel
                    	// button uses whatever listener came with the message.
                    	CommTools.exitApp(mContext);
                    }
                });
                builder.setNegativeButton("取消", mClickListener);
                dialog = builder.create();
                break;
                
            case Constant.NETWORKUNAVAILABLE:
            	
            	builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// The current activity is finished before the wireless settings screen
                    	// opens, so returning from settings does not come back to it.
                    	mContext.finish(); 
                        mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
                builder.setMessage(ResourceAccessor.getNetworkUnavailableMsg(mContext));
                dialog = builder.create();
            	
                break;
        }
        return dialog;
    }
    
    /**
     * 在Activity中重写onPause方法，并调用super.onPause，之后调用该方法
     */
    public void onPause()
    {
    	StatApi.ActivityOnPause(mContext);
        NetStat.onPausePage(ResourceAccessor.getAppProjectName(mContext));
    }
    
    /**
     * 在Activity中重写onResume方法，并调用super.onResume，之后调用该方法
     */
    public void onResume()
    {
    	StatApi.ActivityOnResume(mContext);
        NetStat.onResumePage();
    }
    
    /**
     * 在Activity中重写onStart方法，并调用super.onStart，之后调用该方法
     */
    public void onStart()
    {
    	FlurryAgent.setReportLocation(false);
    	FlurryAgent.onStartSession(mContext, ResourceAccessor.getFlurryKey(mContext));
    }
    
    /**
     * 在Activity中重写onStop方法，并调用super.onStop，之后调用该方法
     */
    public void onStop()
    {
        FlurryAgent.onEndSession(mContext);
    }
    
    public SharedPreferences getPreference()
    {
    	return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    /**
     * Hands the menu back unchanged; items are added by the activity or a subclass.
     */
    public Menu onCreateOptionsMenu(Menu menu) 
    {
    	
        return menu;
    }
    
    /**
     * 处理菜单项选择，默认不处理
     * @param item 选中的菜单项
     * @return 是否已处理
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Returning false tells the activity that the item was not consumed, so its default
    	// handling goes on.
    	return false;
    }
    
    
    public void setShowDialog(boolean showDialog)
    {
    	mShowDialog = showDialog;
    }
    
    
    /**
     * Counterpart of onCreate, needed so the application list does not keep a destroyed activity.
     */
    public void onDestroy() 
    {
        ((CTApplication)mContext.getApplication()).removeActivityFromList(mContext);
    }
    
    public class BaseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(mShowDialog){
                // Cleared on every message, so a listener from an earlier message never carries
                // over to one sent without a listener.
                mClickListener = null;
                if(msg.obj != null && msg.obj instanceof DialogInterface.OnClickListener)
                    mClickListener = (DialogInterface.OnClickListener)msg.obj;
                
            	// msg.what is used directly as the dialog id; for example, sending Constant.NODATA
            	// (1502) shows the no-data prompt.
            	mContext.showDialog(msg.what);
            }
        }
    };
}
