/*
 * Lets the user pick which map app shows a place, then opens the place there. onCreate first tries
 * a choice remembered in shared preferences. If none is saved or it fails to start, it lists the
 * installed supported map apps. When the third supported app is missing, it also adds a virtual
 * entry for the in-app map. With one entry it opens that entry directly; with more it shows the
 * list and can save the chosen package. startMapActivity turns a package name into an intent
 * carrying the coordinates and name, and clears the saved choice when the target cannot be
 * started.
 */
package com.welnelio.shareModule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.shareModule.adapter.CreateChooserAdapter;
import com.welnelio.statapi.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapChooserActivity extends BaseActivity {
	private boolean mHasAutonaviMap = false;
	private final String[] SUPPORT_MAP_PACKAGES = {"com.google.android.apps.maps",	//谷歌地图
			"com.baidu.BaiduMap",			//百度地图
			"com.autonavi.minimap"};		//高德地图
	
	/**
	 * Not an installed package: startMapActivity recognises this name and routes it to
	 * AutonaviMapActivity.
	 */
	private final String[] INTERNAL_MAP_PACKAGES_VIRTUAL = { "com.welnelio.shareModule.internal.map1" };
	
    private ListView mLvChooser;
    private CheckBox mChkRemember;
    private TextView mTvTitle;
    private TextView mTvNotice;
    
    private List<HashMap<String, Object>> mChooserList;
	/**
	 * Passed through unchanged; every URI built below puts Y first as the latitude and X second as
	 * the longitude.
	 */
	private String mGpsX;
    private String mGpsY;
    private String mName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comm_module_map_chooser);
        
        Intent intent = getIntent();
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        String notice = intent.getStringExtra(Intent.EXTRA_TEXT);
        mGpsX = intent.getStringExtra("Constant.intent.gpsX");
        mGpsY = intent.getStringExtra("Constant.intent.gpsY");
        mName = intent.getStringExtra("Constant.intent.name");
        
        mLvChooser = (ListView) findViewById(R.id.lvChooser);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mChkRemember = (CheckBox) findViewById(R.id.chkRemember);
        mTvNotice = (TextView) findViewById(R.id.tvNotice);
        
        if(title != null)
        	mTvTitle.setText(title);
        if(notice != null)
        	mTvNotice.setText(notice);
        else
        	mTvNotice.setText("");

        String mapType = getMapType();
        // getMapType returns "" when nothing is saved. A saved package that no longer resolves
        // makes startMapActivity return false and clear the choice, so the list is built instead.
        if(mapType != null && !mapType.equals("") && startMapActivity(mapType)) {
        	finish();
        }
        else {
        	mChooserList = new ArrayList<HashMap<String,Object>>();
    		
			final PackageManager pm = getPackageManager();
			List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
			// Entries follow the order of the installed-package list, one for each installed
			// package that matches a supported name.
			for(PackageInfo pkgInfo : packageInfoList){
				//支持地图中的程序
				for(String pkgName:SUPPORT_MAP_PACKAGES){
					if(pkgName.equals(pkgInfo.applicationInfo.packageName)){
						HashMap<String, Object> activityInfoMap = new HashMap<String, Object>();
						activityInfoMap.put("AppIcon", pm.getApplicationIcon(pkgInfo.applicationInfo));
						activityInfoMap.put("AppLabel", pm.getApplicationLabel(pkgInfo.applicationInfo).toString());
						activityInfoMap.put("AppPackageName", pkgInfo.applicationInfo.packageName);
						mChooserList.add(activityInfoMap);
						if(pkgName.equals(SUPPORT_MAP_PACKAGES[2]))
							mHasAutonaviMap = true;
					}
				}
			}

			// Either the third supported app or this virtual entry is always added, so the list is
			// never empty.
			if(!mHasAutonaviMap){
				HashMap<String, Object> activityInfoMap = new HashMap<String, Object>();
				activityInfoMap.put("AppIcon", getResources().getDrawable(R.drawable.comm_module_ico_map_hb));
				activityInfoMap.put("AppLabel", "高德地图");
				activityInfoMap.put("AppPackageName", INTERNAL_MAP_PACKAGES_VIRTUAL[0]);
				mChooserList.add(activityInfoMap);
			}
			
			if(mChooserList.size() >1 ){
				CreateChooserAdapter adapter = new CreateChooserAdapter(MapChooserActivity.this, mChooserList);
				mLvChooser.setAdapter(adapter);
				mLvChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						String pkgName = (String) mChooserList.get(position).get("AppPackageName");
						// The choice is saved only when the box is checked; a failed start clears
						// it again inside startMapActivity.
						if(mChkRemember.isChecked()) {
							setMapType(pkgName);
						}
						startMapActivity(pkgName);
						finish();
					}
				});
			}else if(mChooserList.size() == 1){
				//只有一个可以响应的
				startMapActivity((String) mChooserList.get(0).get("AppPackageName"));
				finish();
			}
        }
        
        // The notice is visible only while the box is checked and a notice text was supplied.
        mChkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked && !mTvNotice.getText().equals(""))
					mTvNotice.setVisibility(View.VISIBLE);
				else
					mTvNotice.setVisibility(View.GONE);
			}
		});
    }  
    
	/**
	 * Returns false only when an external map app cannot be found; the internal map always counts
	 * as handled.
	 */
	private boolean startMapActivity(String pkgName) {
    	boolean handled = true;
    	
		if(pkgName.equals(INTERNAL_MAP_PACKAGES_VIRTUAL[0])) {
			StatApi.onEvent(this, "ShowMap.Internal.AutonaviMap");
			//use Internal AutonaviMap
			Intent mapIntent = new Intent(this, AutonaviMapActivity.class);
	        mapIntent.putExtra("Constant.intent.gpsX", mGpsX);
	        mapIntent.putExtra("Constant.intent.gpsY", mGpsY);
	        mapIntent.putExtra("Constant.intent.name", mName);
	        startActivity(mapIntent);
		}else{
			Uri locUri = null;
			if (pkgName.equals(SUPPORT_MAP_PACKAGES[0])){
				StatApi.onEvent(this, "ShowMap.GoogleMap");
				// Latitude comes first: with Y 31.2 and X 121.4 the query reads 31.2,121.4,
				// followed by the encoded name in parentheses.
				locUri = Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+mGpsY + "," + mGpsX +"("+Uri.encode(mName)+")");
			}else if (pkgName.equals(SUPPORT_MAP_PACKAGES[1])){
				StatApi.onEvent(this, "ShowMap.BaiduMap");
				locUri = Uri.parse("geo:"+mGpsY + "," + mGpsX +"?q=("+Uri.encode(mName)+")");
			}else if (pkgName.equals(SUPPORT_MAP_PACKAGES[2])){
				StatApi.onEvent(this, "ShowMap.AutonaviMap");
				// Uses the geo scheme with the encoded name appended after a comma rather than as
				// a query.
				locUri = Uri.parse("geo:"+mGpsY + "," + mGpsX +","+Uri.encode(mName));
			}
			
			// Restricting the intent to one package means only that app may handle it, so a
			// missing app raises ActivityNotFoundException. For an unrecognised package, locUri
			// stays null and the intent carries no data.
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, locUri);
			mapIntent.setPackage(pkgName);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(mapIntent);
			} catch(ActivityNotFoundException e) {
				handled = false;
				clearDefaults(this);
			}
		}
		
		return handled;
    }
    
    /**
     * Returns an empty string when no choice has been saved.
     */
    private String getMapType() {
    	return getSharedPreferences("map_type", Context.MODE_PRIVATE).getString("map_pkg_name", "");
    }
    
    private void setMapType(String map) {
    	SharedPreferences.Editor editor = getSharedPreferences("map_type", Context.MODE_PRIVATE).edit();
    	editor.putString("map_pkg_name", map);
        editor.commit();
    }
    
    /**
     * Static and needs only a Context. It stores an empty string, which getMapType callers treat
     * as no saved choice.
     */
    public static void clearDefaults(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("map_type", Context.MODE_PRIVATE).edit();
        editor.putString("map_pkg_name", "");
        editor.commit();
    }
}
