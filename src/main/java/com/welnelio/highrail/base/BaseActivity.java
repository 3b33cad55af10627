/*
 * Base class for the app's screens, giving each one a title-less window, a four-tab bottom
 * toolbar, transitions without animation and page statistics on resume and pause. Subclasses call
 * init after setting a layout that holds the zr_tool views. initToolBar fills the text, icon and
 * container arrays, and initCurrentToolBar highlights one tab by its index. A tap on a tab
 * container has its Integer tag read by ToolbarClick, which routes it through toolBarClick to
 * start the matching activity from TOOL_BAR_CLASS.
 */
package com.welnelio.highrail.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public abstract class BaseActivity extends Activity {
    protected TextView[] btxt;
    protected ImageView[] img;
    protected Button leftBtn, rightBtn;
    protected ViewGroup[] lay;
    protected View.OnClickListener toolbarClick;
    /**
     * TOOL_BAR_TEXT, TOOL_BAR_TAG, TOOL_BAR_CLASS and the private id arrays below are parallel, so
     * index i in each of them describes tab i.
     */
    public static final String[] TOOL_BAR_TEXT = new String[] { "搜索", "我的订单",
            "个人中心", "更多" };
    public static final int[] TOOL_BAR_TAG = new int[] { 0, 1, 2, 3 };
    public static final Class[] TOOL_BAR_CLASS = new Class[] {
            LauncherActivity.class,
            MyOrderList.class,
            UserCenterActivity.class,
            MoreActivity.class };
    protected  TextView center_title;
    private int[] barid = new int[] { R.id.zr_tool_btn1, R.id.zr_tool_btn2,
            R.id.zr_tool_btn3, R.id.zr_tool_btn4 };
    private int[] imgid = new int[] { R.id.zr_tool_img1, R.id.zr_tool_img2,
            R.id.zr_tool_img3, R.id.zr_tool_img4,};
    private int[] layid = new int[] { R.id.zr_tool_lay01, R.id.zr_tool_lay02,
            R.id.zr_tool_lay03, R.id.zr_tool_lay04,};
    private int[] barBgId = { R.drawable.bottom_search, R.drawable.bottom_order,
            R.drawable.bottom_person, R.drawable.bottom_more };
    private int[] barBgId_h = { R.drawable.bottom_search_h, R.drawable.bottom_order_h,
            R.drawable.bottom_person_h, R.drawable.bottom_more_h };

    public void onCreate(Bundle saveBundle) {
        // The no-title feature has to be requested before any content is added, so it comes ahead
        // of super.onCreate and before the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(saveBundle);
        toolbarClick = new ToolbarClick();
    }

    /**
     * toolBarId is a tab index from 0 to 3, or -1 to leave every tab unhighlighted.
     */
    protected void init(Activity activity, int toolBarId) {
        initToolBar(TOOL_BAR_TEXT);
        initCurrentToolBar(toolBarId);
    }

    /**
     * Each label is matched by index to the four-entry id arrays, so bars can hold at most four
     * entries. If the current layout lacks these ids, findViewById returns null and the setText
     * call fails.
     */
    protected void initToolBar(final String[] bars) {
        final int tlen = bars.length;
        btxt = new TextView[tlen];
        img = new ImageView[tlen];
        lay = new ViewGroup[tlen];
        for (int i = 0; i < tlen; i++) {
            btxt[i] = (TextView) findViewById(barid[i]);
            btxt[i].setText(bars[i]);
            btxt[i].setTextColor(getResources().getColor(R.color.font_white));
            img[i] = (ImageView) findViewById(imgid[i]);
            img[i].setBackgroundResource(barBgId[i]);
            lay[i] = (ViewGroup) findViewById(layid[i]);
            lay[i].setOnClickListener(toolbarClick);
            // The tag is stored boxed as an Integer and is unboxed again by ToolbarClick when the
            // tab is tapped.
            lay[i].setTag(TOOL_BAR_TAG[i]);
        }

    }

    /**
     * With -1, every tab gets white text and its normal icon. Otherwise the matching tab gets the
     * tool color, its _h icon and the focus background, and the other tabs stay plain; for
     * example, 1 highlights the order tab.
     */
    protected void initCurrentToolBar(int parBarId) {
        for (int i = 0; i < btxt.length; i++) {
            if (parBarId == -1) {
                btxt[i].setTextColor(getResources().getColor(R.color.font_white));
                img[i].setBackgroundResource(barBgId[i]);
            } else if (i == parBarId) {
                btxt[i].setTextColor(getResources().getColor(R.color.tool));
                img[i].setBackgroundResource(barBgId_h[i]);
                // Only the selected tab's container gets a background here; the other containers
                // keep whatever background they already had.
                lay[i].setBackgroundResource(R.drawable.main_tab_focus);
            } else {
                btxt[i].setTextColor(getResources().getColor(R.color.font_white));
                img[i].setBackgroundResource(barBgId[i]);
            }
        }
        
    }

    /**
     * color is a color resource id, resolved through getResources before it is applied.
     */
    protected void setToolBar(int index, boolean enabled, int color) {
        btxt[index].setEnabled(enabled);
        btxt[index].setTextColor(getResources().getColor(color));
    }

    protected void hiddenToolBar() {
        LinearLayout bar = (LinearLayout) findViewById(R.id.zrtoolbar);
        bar.setVisibility(View.GONE);
    }

    /**
     * Maps a tab tag to its TOOL_BAR_TAG entry and hands that entry to the single-argument
     * toolBarClick; subclasses can override this to handle a tap differently.
     */
    protected void toolBarClick(int tag, View v) {
        switch (tag) {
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

    /**
     * i indexes TOOL_BAR_CLASS, so it must be between 0 and 3.
     */
    protected void toolBarClick(int i) {
        Intent intent = new Intent(this, TOOL_BAR_CLASS[i]);
        // For the search tab, CLEAR_TOP brings an existing LauncherActivity in the task back to
        // the front and finishes the activities above it, instead of stacking another copy.
        if (i == 0)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected class ToolbarClick implements View.OnClickListener {
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            BaseActivity.this.toolBarClick(tag, v);
        }

        public ToolbarClick() {
        }
    }

    /**
     * Passing 0, 0 right after starting or finishing turns off the window transition animation for
     * every screen built on this class.
     */
    public void startActivity(Intent i) {
        super.startActivity(i);
        overridePendingTransition(0, 0);
    }

    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause pair their StatApi and NetStat calls so that the statistics see
        // when each page starts and ends.
        StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
    }

    @Override
    public void onStart() {
        super.onStart();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
