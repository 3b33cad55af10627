/*
 * Downloads a new app package in the background and then lets the user install it. onCreate reads
 * the download address and the IsOptional flag from the launching intent and builds the target
 * path under the external storage download folder. It starts the download thread only when the
 * network is up and external storage is mounted. The worker thread streams the HTTP body to the
 * file and posts progress codes to mHandler, which updates the bar on the UI thread and, on
 * completion, enables the install button and records the finish time. The cancel, back-key,
 * failure and storage paths all end the same way: with IsOptional "0" the whole app exits,
 * otherwise only this screen closes.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.http.HttpHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;

public class UpgradeActivity extends BaseActivity {
    private String mNewVersionAddress;//新版本地址
    private String mIsoptional;// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
    /**
     * Preferences file and key that hold the time of the last finished download, written in
     * isSuccessUpgrade and read back by init.
     */
    private static final String SP_NAME = "UPGRADE_SP";
    private static final String UPGRADE_LASTTIME = "upgrade_lasttime";

    /**
     * Handler code for an intermediate progress step; the final step uses Constant.UPGRADE
     * instead.
     */
    private static final int UPDATE_UPGRADE = 100100;
    private File mDirPath;
    private String mFileName;
    /**
     * Holds the confirmation dialog built by cancelUpgrade so onStop can close it.
     */
    private static AlertDialog ad;
    private Context mContext;
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    protected static final int DOWNLOADFAIL = 1;
    protected static final int SDCARDUNABLE = 2;
    private ProgressBar downloadProgress = null;

    private Button upgradeBtn;
    private Button setupBtn;
    /**
     * Set to true only by isSuccessUpgrade; until then the install button's click does nothing.
     */
    private boolean isSuccess = false;
    private TextView upgrade_sd;
    private TextView upgrade_time;
    private final String TAG = "UpgradeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("**********", "onCreate");
        setContentView(R.layout.comm_module_upgrade);
        Intent it = getIntent();
        mIsoptional = it.getStringExtra("IsOptional");
        mNewVersionAddress = it.getStringExtra("AppNewVersionAddress");
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        mDirPath = new File(sdcardPath + "/download/");
        // For example, an app_project_name of "demo" saves the package as <external
        // storage>/download/demo.apk; the worker thread deletes any existing file of that name
        // first.
        mFileName = new File(mDirPath, getString(R.string.app_project_name) + ".apk").getPath();
        init();
        mContext = this;
        // Without a network the download is not attempted; mHandler's switch hands codes other
        // than its two progress codes to the base handler.
        if (!CommTools.isNetworkAvailable(this)) {
            Message msg = new Message();
            msg.what = Constant.NETWORKUNAVAILABLE;
            mHandler.sendMessage(msg);
            return;
        }
        // The package is written to external storage, so it must be mounted; otherwise the
        // SDCARDUNABLE dialog is shown when mShowDialog allows it.
        if (availableMedia()) {
            Log.d("**********", "onCreate.......upgrade");
            upgrade();
        } else {
            if (mShowDialog) {
                showDialog(UpgradeActivity.SDCARDUNABLE);
            }
        }
    }

    private void init() {
        downloadProgress = (ProgressBar) findViewById(R.id.upgrade_pb);// 进度
        upgrade_sd = (TextView) findViewById(R.id.upgrade_sd);
        upgrade_time = (TextView) findViewById(R.id.upgrade_time);
        upgradeBtn = (Button) findViewById(R.id.upgradeBtn);// 停止
        setupBtn = (Button) findViewById(R.id.setupBtn);// 安装
        upgradeBtn.setOnClickListener(new MyOnListener());
        setupBtn.setOnClickListener(new MyOnListener());
        // The install button stays disabled until isSuccessUpgrade runs after a complete download.
        setupBtn.setEnabled(false);
        downloadProgress.setMax(100);
        upgradeBtn.setText("取消下载");
        SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // An empty default means no download has finished before, and the label stays blank;
        // otherwise the stored time gets a prefix.
        String time = sp.getString(UPGRADE_LASTTIME, "");
        if (!time.equals("")) {
            time = "最后更新：" + time;
        }
        upgrade_time.setText(time);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ad != null && ad.isShowing()) {// 防止窗口泄露异常
            ad.dismiss();
        }
    }

    // check sd card available
    public boolean availableMedia() {
        // True only for MEDIA_MOUNTED, which means readable and writable; a read-only mount counts
        // as unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Starts the worker thread created with this instance, then resets the completion flag and the
     * display to 0%.
     */
    public void upgrade() {
        thread.start();
        isSuccess = false;
        changeProgress(0);
        Log.d(TAG, "UpgradeActivity::Thread=" + thread.getId());
    }

    // 取消更新
    private void cancelUpgrade() {
        // Confirming exits the app for a forced upgrade or closes this screen otherwise; the
        // negative button only dismisses the dialog, and the download keeps running.
        ad = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您确定要取消更新吗？")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mIsoptional != null
                                        && mIsoptional.equals("0")) {// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
                                    CommTools.exitApp(mContext);
                                } else {
                                    finish();
                                }
                            }
                        }).setNegativeButton("取消", null).create();
        ad.show();
    }

    /**
     * Builds the dialogs requested by showDialog; the download-failure dialog retries through
     * upgrade, and every other button uses the same forced-or-optional choice as cancelUpgrade.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DOWNLOADFAIL:
            dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("软件下载失败，是否重试?")
                    .setPositiveButton("重试",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    upgrade();
                                }
                            })
                    .setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (mIsoptional != null
                                            && mIsoptional.equals("0")) {// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
                                        CommTools.exitApp(mContext);
                                    } else {
                                        finish();
                                    }
                                }
                            }).create();
            break;
        case SDCARDUNABLE:
            dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("更新需要使用SDCard")
                    .setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (mIsoptional != null
                                            && mIsoptional.equals("0")) {// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
                                        CommTools.exitApp(mContext);
                                    } else {
                                        finish();
                                    }
                                }
                            }).create();
            break;
        case Constant.NETWORKUNAVAILABLE: {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the wireless settings screen and then leaves this screen or
                            // the app, so the download is not resumed here after the user returns.
                            mContext.startActivity(new Intent(
                                    Settings.ACTION_WIRELESS_SETTINGS));
                            if (mIsoptional != null && mIsoptional.equals("0")) {// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
                                CommTools.exitApp(mContext);
                            } else {
                                finish();
                            }
                        }
                    });
            builder.setMessage(R.string.unavailablenetwork);
            // Dismissing with back exits only for a forced upgrade; for an optional one the dialog
            // closes and the screen stays open.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mIsoptional != null && mIsoptional.equals("0")) {// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
                        CommTools.exitApp(mContext);
                    }
                }
            });
            dialog = builder.create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The stop button always asks for confirmation; the install button acts only after a completed
     * download.
     */
    private class MyOnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.upgradeBtn) {
                cancelUpgrade();
            } else if (v.getId() == R.id.setupBtn) {
                if (isSuccess) {
                    setup();
                }
            }
        }
    }

    /**
     * Runs on the UI thread for the Constant.UPGRADE message: it swaps which button is active and
     * stores the finish time in yyyy-MM-dd HH:mm:ss form for init to show on a later visit; commit
     * writes synchronously.
     */
    private void isSuccessUpgrade() {
        isSuccess = true;
        setupBtn.setEnabled(true);
        setupBtn.setBackgroundResource(R.drawable.comm_module_btn_selecter);
        setupBtn.setTextColor(Constant.COLOR_TEXT_BLACK);
        upgradeBtn.setEnabled(false);
        upgradeBtn.setTextColor(Constant.COLOR_TEXT_DISABLED);
        upgradeBtn.setBackgroundResource(R.drawable.comm_module_btn_disable);
        SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(Calendar.getInstance().getTime());
        sp.edit().putString(UPGRADE_LASTTIME, time).commit();
    }

    /**
     * The bar (max 100, set in init) and the text label take the same 0–100 value.
     */
    private void changeProgress(int num) {
        downloadProgress.setProgress(num);
        upgrade_sd.setText("已完成：" + num + "%");
    }

    /**
     * Hands the saved file to the system package installer through a file Uri;
     * FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
     */
    public void setup() {
        Log.d("*********", "setup");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(mFileName)),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // For a forced upgrade CommTools.finishAllActivity is called after the installer is
        // launched; an optional upgrade leaves this screen open.
        if (mIsoptional != null && mIsoptional.equals("0")) {// 0为强制升级不登录不退出。1为非强制升级。（直接跳过不升级）
            CommTools.finishAllActivity(this, false);
        }
    }

    /**
     * Receives the worker thread's messages on the main thread, where views may be touched;
     * UPDATE_UPGRADE only moves the bar, while UPGRADE moves it and marks success.
     */
    Handler mHandler = mController.new BaseHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_UPGRADE:
                changeProgress(msg.arg1);
                break;
            case Constant.UPGRADE:
                changeProgress(msg.arg1);
                isSuccessUpgrade();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };
    /**
     * Created once with the activity and started by upgrade; it runs the whole download off the UI
     * thread and reports only through mHandler.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // With no address in the intent the thread ends without sending any message, and the
            // screen stays at 0%.
            if (mNewVersionAddress != null) {
                long download_max_size = 0;
                InputStream inputStream = null;
                try {

                    HttpEntity entity = HttpHelper.doRequestForEntity(
                            UpgradeActivity.this, mNewVersionAddress,
                            HttpHelper.HTTP_GET, null);
                    // getContentLength is negative when the server sends no length; the code below
                    // treats that case as "size unknown".
                    download_max_size = entity.getContentLength();
                    inputStream = entity.getContent();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure above leaves the stream null, and it is reported as
                // Constant.UNKNOWERROR.
                if (inputStream == null) {
                    Message msg = new Message();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                    return;
                }
                try {
                    Log.d("***********", "file path =" + mFileName);
                    if (!mDirPath.exists()) {
                        // mkdir creates only the last directory level; if it fails, the
                        // FileOutputStream below throws FileNotFoundException, which is reported
                        // as UNKNOWERROR.
                        mDirPath.mkdir();
                    }
                    //判断该目录下，如果有同名文件，则删除
                    File file = new File(mFileName);
                    if(file.exists()){
                        file.delete();
                    }
                    OutputStream outStream = new FileOutputStream(mFileName);
                    // Reads at most 10240 bytes at a time and posts one progress message per
                    // chunk.
                    byte[] buffer = new byte[10240];
                    int total_size = 0;
                    int read_size = -1;
                    int percent;// 百分比
                    // The loop stops at the end of the stream, or as soon as a known length has
                    // been fully read.
                    do {
                        read_size = inputStream.read(buffer);
                        if (read_size != -1) {
                            outStream.write(buffer, 0, read_size);
                            total_size += read_size;

                            // Example: 2,500,000 of 5,000,000 bytes gives 2,500,000*100/5,000,000
                            // = 50; the long multiply keeps total_size*100 from overflowing int.
                            // With an unknown length the value stays 0. Integer division reaches
                            // 100 only once the whole length has arrived, so UPGRADE goes out with
                            // the last chunk only.
                            percent = download_max_size < 0 ? 0 : (int) (total_size * 100L / download_max_size);

                            Message mes = new Message();
                            if (percent == 100) {
                                mes.what = Constant.UPGRADE;
                            } else {
                                mes.what = UpgradeActivity.UPDATE_UPGRADE;
                            }
                            mes.arg1 = percent;
                            mHandler.sendMessage(mes);
                        }
                    } while (read_size != -1
                            && (download_max_size < 0 || total_size < download_max_size));
                    outStream.flush();
                    outStream.close();
                    inputStream.close();
                    // A stream that ends before the announced length is turned into a failure by
                    // the catch below; with an unknown (negative) length this check never fires.
                    if (total_size < download_max_size) {
                        throw new IOException("download incomplete");
                    }
                    if (download_max_size < 0) {// 无文件长度，读完即下载完成
                        // With an unknown length no chunk produced 100, so completion is posted
                        // here explicitly.
                        Message mes = new Message();
                        mes.what = Constant.UPGRADE;
                        mes.arg1 = 100;
                        mHandler.sendMessage(mes);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }

            }
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it always goes through the cancel confirmation instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelUpgrade();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
