/*
 * Logs the user in on a background thread with the name and password saved in the LoginParams
 * preferences, but only when nobody is logged in and auto login was chosen. startAutoLogin starts
 * AutoLoginTask, which logs in, fetches the user info, stores it and marks the user as logged in.
 * The optional callback then receives the stored login state on the main thread.
 */
package com.welnelio.shareModule.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.welnelio.shareModule.entities.LoginResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;

/**
 * 创建LoginBackground对象，调用startAutoLogin时传入恢复到主界面时的CallBack对象
 * （如：LoginUtil.LoginCallback）
 */
public class LoginBackground {

	private AutoLoginTask mAutoLoginTask;
	private Context mContext;
	
	/**
	 * @param context 上下文
	 */
	public LoginBackground(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 启动检查是否需要自动登录
	 * @param loginCallback 登录结束后的回调方法，如果不用回调可传入null
	 */
	public void startAutoLogin(LoginUtil.LoginCallback loginCallback)
	{
	    //如果未登录，检查是否需要自动登录
		if(!LoginUtil.isLogin(mContext)){
	        SharedPreferences spLoginParams = mContext.getSharedPreferences("LoginParams", Context.MODE_PRIVATE);
	        
	        //检查是否选择了自动登录
	        boolean autoLogin = spLoginParams.getBoolean("check", false);
	        
	        //如果选择了自动登录，从首选项中取得上次登录的用户名和密码进行登录
	        if(autoLogin){
	            // The UserLogin event below is counted whenever auto login is chosen, even when
	            // the saved name or password is empty and no task starts.
	            String userName = spLoginParams.getString("name", null);
	            String userPassword = spLoginParams.getString("password", null);
	            //如果用户名和密码正常，进行自动登录
	            if(userName != null && !userName.equals("") &&
	                    userPassword != null && !userPassword.equals("")){
	                // An unfinished earlier attempt is cancelled, so only the latest one reaches
	                // its callback.
	                if (mAutoLoginTask != null && mAutoLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
	                    mAutoLoginTask.cancel(true);
	                }
	                mAutoLoginTask = new AutoLoginTask();
	                // Argument order must match the casts in doInBackground: name, password,
	                // callback.
	                mAutoLoginTask.execute(userName, userPassword, loginCallback);
	            }
	            //stat 登录一次算一个事件
	        	StatApi.onEvent(mContext, "UserLogin");
	        }
	    }
	}
	
private class AutoLoginTask extends AsyncTask<Object, Void, Boolean>
{
	private String userName;
	private String userPwd;
	private LoginUtil.LoginCallback callback;
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		boolean result = false;
		//将传递的指定值赋给指定变量
		userName = (String)params[0];
		userPwd = (String)params[1];
		callback = (LoginUtil.LoginCallback)params[2];
		
		//登录
		LoginResult loginResult = LoginAccessor.login(mContext, userName, userPwd);
		// A result of "0" counts as success; any other value or a null reply leaves result false
		// and stores nothing.
		if(loginResult != null && loginResult.result.equals("0"))
		{
			//如果登录成功，取得用户信息
			UserInfo userInfoResult = LoginAccessor.getUserInfo(mContext, loginResult.muid);
			if(userInfoResult != null && userInfoResult.result.equals("0"))
			{
				//保存登录的用户名
				userInfoResult.phone = userName;
				LoginUtil.setUserInfo(mContext, userInfoResult);
				//Stats MUID
		        StatApi.setMuid(userInfoResult.muid);
				//设置已登录
				LoginUtil.setLogin(mContext, true);
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		//回调更新界面
		if(callback != null){
			// Reports the stored login state from LoginUtil rather than the task's own result.
			callback.onLogin(LoginUtil.isLogin(mContext));
		}
	}
	
}
}
