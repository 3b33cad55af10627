/*
 * Base for map screens that forwards each lifecycle, menu and dialog callback to a BaseController
 * and keeps a shared mShowDialog flag in step with it. The flag is false between onPause and the
 * next onResume or onActivityResult, and subclasses check it before showing dialogs or toasts. For
 * dialogs and option items the controller answers first, and the platform default is used only
 * when it returns null or false.
 */
package com.welnelio.shareModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.welnelio.shareModule.comm.BaseController;
import com.mapabc.mapapi.MapActivity;

public class BaseMapActivity extends MapActivity {
    
    protected boolean mShowDialog = true;
    /**
     * Created during field initialisation after mShowDialog has been set, so the controller starts
     * with dialogs allowed. The handler and the finish listener below both come from this same
     * instance.
     */
    protected BaseController mController = new BaseController(this, mShowDialog);
    protected Activity mContext = this;
    protected BaseController.BaseHandler mHandler = mController.new BaseHandler();
    protected DialogInterface.OnClickListener mFinishActivityListener = mController.mFinishActivityListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vector mode is set before the controller's own onCreate runs.
        setMapMode(MAP_MODE_VECTOR);
        mController.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is delivered before onResume, so dialogs are re-enabled early for any code that
        // reacts to it.
        setShowDialog(true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = mController.onCreateDialog(id);
        if(dialog == null)
            dialog = super.onCreateDialog(id);
        return dialog;
    }
    
   @Override
    protected void onPause() {
        super.onPause();
        mController.onPause();
        setShowDialog(false);
    }
   
    @Override
    protected void onResume() {
        super.onResume();
        setShowDialog(true);
        mController.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        mController.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mController.onStop();
    }

    protected SharedPreferences getPreference(){
        return mController.getPreference();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The controller receives the menu first, and the menu it returns is the one handed to the
        // platform.
        return super.onCreateOptionsMenu(mController.onCreateOptionsMenu(menu));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = mController.onOptionsItemSelected(item);
        if(!result)
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.onDestroy();
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }

    /**
     * Updates the local flag and the controller together so both always agree.
     */
    private void setShowDialog(Boolean showDialog) {
        mShowDialog = showDialog;
        mController.setShowDialog(showDialog);
    }
}
