/*
 * Holds module-wide constants (extra keys, data-action codes, update modes, dialog ids, text
 * colours) and two checks based on Build.MODEL. isScreenPortrait decides from the longer screen
 * side and a model list whether the screen is locked to portrait. isUnsupportPhone reports whether
 * the model is on a fixed list.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

public class Constant 
{
	public static final String TAG = "CommonModule";
    public static final int GET_ALL_DATA = 0;
    public static final int GET_DEFAULT_DATA = 1;
    
    //数据库名称
    public static final String DATABASE = "welnelio_commonmodule.db";
    
    //标识检查版本更新的方式
    public static final int UPDATE_AUTO = 0;
    /**
     * Passed to CheckUpdate.startUpdate; manual mode shows a progress dialog and prompts for every
     * outcome, while auto mode speaks up only when an update exists.
     */
    public static final int UPDATE_MANUAL = 1;
    
    // 标识程序内部传递数据到其他模块的消息传递URL里的参数
    // 传递目标程序的包名
    public static final String TARGET_PACKAGE_NAME = "com.welnelio.shareModule.comm.targerPackageName";
    // 传递目标程序的类名(供Activity跳转时使用)
    public static final String TARGET_CLASS_NAME = "com.welnelio.shareModule.comm.targetClassName";
    // 传递目标程序的intent action(供广播或Activity使用)
    public static final String ACTION_MODEL = "action_model";
    // 传递数据相关
    public static final String TARGET_DATA = "com.welnelio.shareModule.comm.targetData";
    // 传递选择的数据相关
    public static final String SELECTED_DATA = "selected_data";
    // 数据操作类型：新增、修改、删除
    public static final String ACTION_ADD = "0";
    public static final String ACTION_MODIFY = "1";
    public static final String ACTION_DELETE = "2";
    
    // 标识客户端登录时是否提示用户
    public static final String LOGIN_NOTICE = "com.welnelio.shareModule.comm.loginNotice";
    // 标识客户端登录时是否跳过用户登录
    public static final String LOGIN_SKIP = "com.welnelio.shareModule.comm.loginSkip";
    public static final String ABOUT_US_DESC = "com.welnelio.shareModule.comm.aboutUsDesc";
    // 数据库版本
    public static final String INIT_DB_VERSION = "com.welnelio.shareModule.comm.dbversion";
    
    /**
     * Dialog ids sent as Message.what to BaseController.BaseHandler; onCreateDialog builds dialogs
     * only for UNKNOWERROR, NETWORKUNAVAILABLE, NODATA and EXITAPP.
     */
    public final static int UNKNOWERROR = 1500;
    public final static int NETWORKUNAVAILABLE = 1501;
    public final static int NODATA = 1502;
    public final static int EXITAPP = 1503;
    public final static int UPGRADE = 1504;
    public final static int NETWORKTIMEOUT = 1505;
    
    public final static int CONTACT_ACTION_VIEW_INDEX = 1600;
    public final static int CONTACT_ACTION_SINGLE_PICK_INDEX = 1601;
    public final static int CONTACT_ACTION_MULTI_PICK_INDEX = 1602;
    public final static int ADDRESS_ACTION_VIEW_INDEX = 1603;
    public final static int ADDRESS_ACTION_PICK_INDEX = 1604;
    
    //字体颜色
    public final static int COLOR_TEXT_BLACK = 0xff333333;
    public final static int COLOR_TEXT_WHITE = 0xffffffff;
    public final static int COLOR_TEXT_GRAY = 0xff666666;
    public final static int COLOR_TEXT_DISABLED = 0xff898989;
    
    /**
     * Pixel limit for the longer screen side; a device at or below it is kept in portrait.
     */
    private final static int SUPPORT_LANDSCAPE_SIZE = 480;
    /**
     * Entries are compared with Build.MODEL ignoring case; while the array has no entries, only
     * the size test decides.
     */
    private final static String[] SCREEN_PORTRAIT = { /* 这里填写只支持竖屏的手机型号 */};
    private final static String[] UNSUPPORT_PHONE = { "PM700-c3", "Android for Telechips TCC8900 Evaluation Board"};
    /**
     * 判断是否以竖屏方式显示屏幕
     * 
     * @return
     */
    public static boolean isScreenPortrait(Activity context) 
    {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int size = Integer.MAX_VALUE;
        if(dm != null)
        {
            // size is the longer side however the device is held, so the result does not change
            // with rotation.
            if(dm.heightPixels > dm.widthPixels)
                size = dm.heightPixels;
            else
                size = dm.widthPixels;
        }

        boolean isPortrait = false;
        for(String model : SCREEN_PORTRAIT)
        {
            if(model.toUpperCase().equals(Build.MODEL.toUpperCase()))
            {
                isPortrait = true;
                break;
            }
        }

        // Examples: a 1280x720 screen gives size 1280, which is above 480, so with an unlisted
        // model the result is false; a 480x320 screen gives 480, which is not above the limit, so
        // the result is true.
        return ((size > SUPPORT_LANDSCAPE_SIZE) && !isPortrait) ? false
                : true;
    }
    
    public static boolean isUnsupportPhone()
    {
    	boolean result = false;
        for(String model : UNSUPPORT_PHONE)
        {
        	// Match is on the whole model name, ignoring case.
        	if(model.toUpperCase().equals(Build.MODEL.toUpperCase()))
        	{
        		result = true;
        		break;
        	}
        }
        
        return result;
    }
}
