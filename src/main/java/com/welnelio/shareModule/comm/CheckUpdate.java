/*
 * Asks an upgrade server whether a newer build of the app exists and offers it to the user.
 * setAppIconFlag must store an icon flag first; startUpdate reads it back, throws if it is absent,
 * takes the manifest versionName, cancels any unfinished check and starts GetNewVersionTask. The
 * task posts device and manifest data, parses the JSON reply into a VersionInfo and compares
 * versions segment by segment. Its onPostExecute either offers the update through UpgradeActivity
 * or, in manual mode only, reports that the app is current or that the check failed.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.UpgradeActivity;
import com.welnelio.shareModule.entities.VersionInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.PhoneUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckUpdate 
{
	private final String TAG = "CheckUpdate";
	private Activity mContext;
	private GetNewVersionTask mGetNewVersionTask;
	/**
	 * Read from the icon_flag preference by startUpdate and sent as the iconflag parameter.
	 */
	private String mIconFlag;
	/**
	 * versionName from the app's own package, which is compared with the version the server
	 * returns.
	 */
	private String currentVersionName;
	/**
	 * Replaced on each startUpdate; UPDATE_MANUAL adds the progress dialog and the prompts shown
	 * when no update is offered.
	 */
	private int mUpdateType = Constant.UPDATE_AUTO;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public CheckUpdate(Context context)
	{
		mContext = (Activity)context;
	}
	
	/**
	 * 初始化升级模块，在项目的ProjectActivity（继承自BaseActivity）的onCreate方法中调用
	 * @param context
	 * @param iconFlag
	 */
	public static void setAppIconFlag(Context context, String iconFlag)
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Must run before startUpdate, which throws IllegalArgumentException while icon_flag is
		// unset.
		editor.putString("icon_flag", iconFlag);
		editor.commit();
	}
	
	/**
	 * 启动检查版本升级任务，在Activity中调用
	 * @param updateType
	 */
	public void startUpdate(int updateType)
	{
		mIconFlag = CommTools.getPreference(mContext).getString("icon_flag", null);
		if(mIconFlag == null){
			throw new IllegalArgumentException("The app icon flag does not set, pls call CheckUpdate.setAppIconFlag(String iconFlag) in main activity.");
		}

		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo( mContext.getPackageName(), 0);
			currentVersionName = packageInfo.versionName;
			// Only one check reports back at a time: cancelling an unfinished task means AsyncTask
			// skips its onPostExecute.
			if (mGetNewVersionTask != null && mGetNewVersionTask.getStatus() != AsyncTask.Status.FINISHED){
				mGetNewVersionTask.cancel(true);
			}
			mUpdateType = updateType;
			mGetNewVersionTask = new GetNewVersionTask();
			mGetNewVersionTask.execute();
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be read, no task is started and nothing is shown.
			e.printStackTrace();
		}


	}
	
	/**
	 * Dialogs are allowed unless the host is a BaseActivity that reports otherwise.
	 */
	private boolean isShowDialog()
	{
		boolean isShow = true;
		if(mContext instanceof BaseActivity)
			isShow = ((BaseActivity)mContext).isShowDialog();
		
		return isShow;
	}
	
	class GetNewVersionTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog dialog;
		private VersionInfo info = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			//如果手动检查升级，显示更新进度对话框
			if(isShowDialog() && mUpdateType == Constant.UPDATE_MANUAL){
		    	dialog = ProgressDialog.show(mContext, "提示", "请稍后...");
		    	// Cancelable, so the user may close it while the request goes on; onPostExecute
		    	// dismisses it only if it was created.
		    	dialog.setCancelable(true);
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
	    	String url = ResourceAccessor.getUpgradeUrl(mContext);
	        
			try {
				
				// POST parameters are the device model with spaces removed (left out when null), a
				// fixed category and method, device ids, the icon flag, manifest metadata and the
				// current version.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String phone = PhoneUtil.getModel();
				if(phone != null){
					phone = phone.replace(" ", "");
					hashMap.put("phone", phone);
				}
				
				hashMap.put("category", "android");
				hashMap.put("method", "updateSoftVersion");
				String esn = PhoneUtil.getEsn(mContext);
				hashMap.put("esn", esn);
				
				String imsi = PhoneUtil.getImsi(mContext);
				hashMap.put("imsi", imsi);
				
				hashMap.put("iconflag", mIconFlag);
				String classId = null;
				String agent = "0";
				try {
					Bundle bundle = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
					if(bundle != null){
						// getInt gives 0 for a missing STAT_AGENT, so agent falls back to "0";
						// classId stays null when STAT_PRODUCT_ID is absent and is put into the
						// map as null.
						agent = String.valueOf(bundle.getInt("STAT_AGENT"));
						classId = bundle.getString("STAT_PRODUCT_ID");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Log.d("***","***classid="+classId);
				Log.d("***","***agent="+agent);
				hashMap.put("classid", classId);
				hashMap.put("agent", agent);
				hashMap.put("currentversion", currentVersionName);
				String buffer = HttpHelper.doRequestForString(mContext, url, HttpHelper.HTTP_POST, hashMap);
				
				// A null or empty reply leaves info null, which onPostExecute reports as a failure
				// in manual mode.
				if(buffer != null && !"".equals(buffer))	
				{	
					info = new VersionInfo();
					JSONObject jsonObject = new JSONObject(buffer);
					// optString returns an empty string for missing keys, so later equals calls on
					// these fields do not meet null.
					info.isoptional = jsonObject.optString("isoptional");
					info.path = jsonObject.optString("path");
					info.version = jsonObject.optString("version");
					info.desc = jsonObject.optString("desc");

					if(info != null && currentVersionName != null)
					{
						//比较服务器返回的版本与客户端的版本（逐段按数字比较）
						String[] current = currentVersionName.split("\\.");
						String[] server = info.version.split("\\.");
						int compare = 0;
						// Missing segments count as 0. Example: current 1.2 against server 1.10
						// gives 1-1=0, then 2-10=-8, so an update is offered; 1.2.0 against 1.2
						// ends at 0 and counts as current. A non-numeric segment throws
						// NumberFormatException, which is caught below and leaves info.result
						// unset.
						for(int i = 0; compare == 0 && i < Math.max(current.length, server.length); i++)
						{
							compare = (i < current.length ? Integer.parseInt(current[i]) : 0)
									- (i < server.length ? Integer.parseInt(server[i]) : 0);
						}
						if(compare < 0)
						{
							Log.v(TAG, "server version is:" + info.version);
				        	info.result = "enable";
							return true;
						}
					}
					// Marks a completed check with no newer version, which also happens when
					// currentVersionName is null.
					info.result = "disable";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// false covers both "no update" and failure; info.result is what tells them apart.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			String contentMsg;
			if(dialog != null){
				dialog.dismiss();
			}
			
			// An available update is offered in both modes, while the other outcomes are reported
			// only in manual mode.
			if(result){
				if(isShowDialog()){
	            	new AlertDialog.Builder(mContext)
	            	.setTitle("提示")
		         	.setMessage("更新内容：\n  " + info.desc)
		         	.setCancelable(true)
		         	.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		
					@Override
		            public void onClick(DialogInterface dialog, int id) {  
		                 // UpgradeActivity receives the download path and the isoptional flag.
		                 Intent intent = new Intent(mContext, UpgradeActivity.class);
		                 intent.putExtra("AppNewVersionAddress", info.path);
		                 intent.putExtra("IsOptional", info.isoptional);
		                 mContext.startActivity(intent);  
					}
				})
				
		         .setOnKeyListener(new DialogInterface.OnKeyListener(){
		
		             @Override
		             public boolean onKey(DialogInterface dialog, int keyCode,
		                         KeyEvent event) {
		                     boolean result = false;
		                     if(keyCode == KeyEvent.KEYCODE_BACK){
		                    	 //强制更新不能点返回操作，直接退出
		                    	 if(info.isoptional.equals("0")){
			                    	 CommTools.exitApp(mContext);
			                    	 result = true;
		                    	 }
		                     }
		                     return result;
		             }	
		        }).show();
				}
			}
			else if(mUpdateType == Constant.UPDATE_MANUAL)
			{
				// Only a check that reached the server and found no newer version says the app is
				// current; any other failure gets the retry message.
				if(info != null && info.result != null && info.result.equals("disable"))
				{
					contentMsg = "当前版本为最新版本";
				}
				else
				{
					contentMsg = "更新失败，请稍后再试";
				}
				if(isShowDialog()){
	        	new AlertDialog.Builder(mContext)
	        	.setTitle("提示")
	         	.setMessage(contentMsg)
	         	.setCancelable(true)
	         	.setPositiveButton("确定", null)
	     		.show();
				}
			}
			
			
		}
	}
}
