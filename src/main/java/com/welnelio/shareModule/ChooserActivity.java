/*
 * Shows its own list of the activities that can handle a wrapped Intent and launches the one
 * tapped. createChooser wraps the target Intent and a title into an Intent for this activity.
 * onCreate unwraps them, asks the PackageManager for matching activities, sorts them by display
 * name and builds one map per activity for CreateChooserAdapter. Any entry for the stock messaging
 * compose activity is moved to the top. A tap turns the wrapped Intent into an explicit one for
 * that entry, starts it and closes the chooser.
 */
package com.welnelio.shareModule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.shareModule.adapter.CreateChooserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 创建发送类型列表,默认为简单消息(短信)
 */
public class ChooserActivity extends BaseActivity {

	/**
	 * The Intent to forward, read from EXTRA_INTENT; it is retargeted on each tap.
	 */
	private Intent mPassIntent;
	/**
	 * One map per row, in display order; the click handler reads "AppPackageName" and
	 * "AppActivityName" back by position.
	 */
	private List<HashMap<String, Object>> mChooserList;
	private ListView mLvChooser;
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_chooser);

		// 读取传过来的Intent和Title参数
		Intent intent = getIntent();
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		mPassIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);

		// 创建发送列表
		mLvChooser = (ListView) findViewById(R.id.lvChooser);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		if (title != null) {
			mTvTitle.setText(title);
		} else {
			mTvTitle.setText("");
		}

		PackageManager pm = getPackageManager();

		// MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the same set an
		// implicit startActivity would consider.
		final List<ResolveInfo> resList = pm.queryIntentActivities(mPassIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(
				pm);
		Collections.sort(resList, rComparator);

		mChooserList = new ArrayList<HashMap<String, Object>>();

		for (ResolveInfo res : resList) {
			HashMap<String, Object> activityInfoMap = new HashMap<String, Object>();
			activityInfoMap.put("AppIcon", res.loadIcon(pm));
			activityInfoMap.put("AppLabel", res.loadLabel(pm));
			activityInfoMap.put("AppPackageName",
					res.activityInfo.applicationInfo.packageName);
			activityInfoMap.put("AppActivityName", res.activityInfo.name);
			// 短信应用排在最前
			if (res.activityInfo.name
					.equals("com.android.mms.ui.ComposeMessageActivity")) {
				// Inserting at index 0 puts the messaging entry ahead of the alphabetically sorted
				// rest.
				mChooserList.add(0, activityInfoMap);
			} else {
				mChooserList.add(activityInfoMap);
			}

		}

		CreateChooserAdapter adapter = new CreateChooserAdapter(this,
				mChooserList);
		mLvChooser.setAdapter(adapter);
		mLvChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				HashMap<String, Object> chooserMap = mChooserList.get(position);
				// Setting package and class makes the Intent explicit, so startActivity opens
				// exactly the tapped activity instead of resolving again.
				mPassIntent.setClassName(
						(String) chooserMap.get("AppPackageName"),
						(String) chooserMap.get("AppActivityName"));
				startActivity(mPassIntent);
				// Finishing removes the chooser, so Back from the launched app skips it.
				ChooserActivity.this.finish();
			}

		});

	}

	/**
	 * 根据发送类型初始化发送列表
	 */
	public static Intent createChooser(Context context, Intent intent,
			String title) {
		// When the title is null or empty, a fixed default title is stored instead, so the
		// TextView always gets a value.
		Intent chooser = new Intent(context, ChooserActivity.class);
		chooser.putExtra(Intent.EXTRA_INTENT, intent);
		if (title != null && !title.equals("")) {
			chooser.putExtra(Intent.EXTRA_TITLE, title);
		} else {
			chooser.putExtra(Intent.EXTRA_TITLE, "好友分享");
		}
		return chooser;
	}

}
