/*
 * Lets the user enter or edit a postal recipient (name, phone, detailed address) plus a province,
 * city and area picked from three local lookup tables, and hands the result back to the launching
 * screen. The pickers cascade: the code held in currentProvince selects the cities, and
 * currentCity selects the areas, so choosing a higher level refills the lists below it. A
 * background task reads the device contacts once into mContactData, and a dialog list built from
 * that data fills the name and phone fields. saveAddress checks the input and the network before
 * returning the filled PostalInfo and the sync flag.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.db.AreaDBHelper;
import com.welnelio.shareModule.db.CityDBHelper;
import com.welnelio.shareModule.db.ProvinceDBHelper;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class AddressNativeEditActivity extends BaseActivity{
	
	private TextView mTvTitle;
	private EditText mEditName;
	private EditText mEditPhone;
	private EditText mEditAddress;
	private Button mBtnSave;
	private Button mBtnCancel;
	private Button province;
	private Button city;
	private Button area;
	private LinearLayout cityLayout;
	/**
	 * Each map goes from a display name to its code. The name is the key, so rows with the same
	 * name collapse into one entry, and the matching item array follows the map's iteration order.
	 */
	private Map<String,String> provinceMap = new HashMap<String,String>();
	private Map<String,String> cityMap = new HashMap<String,String>();
	private Map<String,String> areaMap = new HashMap<String,String>();
	private String[] proItem;
	private String[] cityItem;
	private String[] areaItem;
	/**
	 * The codes are keys for querying the next level down. These defaults only stay in effect when
	 * no PostalInfo extra is passed in.
	 */
	private String currentProvince = "310000";
	private String currentCity = "310100";
	private String currentArea = "310101";
	/**
	 * The names are what the buttons show and what saveAddress writes into the PostalInfo.
	 */
	private String currentProvinceName = "上海市";
	private String currentCityName = "上海市辖区";
	private String currentAreaName = "黄浦区";
	/**
	 * Holds whichever picker or contact dialog was opened most recently, so a contact click or a
	 * new contact list can dismiss it.
	 */
	private AlertDialog ad;
	
	private PostalInfo mPostal;
	private CheckBox synCheck;
	/**
	 * Stays null until GetContactDataTask finishes. After that a list, even an empty one, means
	 * the contacts are not read again.
	 */
	private ArrayList<Map<String, Object>> mContactData = null;
	private ProgressDialog mPd;
	/**
	 * Column order matters: the N200 branch reads id, name, has-number flag and number by
	 * positions 0 to 3.
	 */
	private final String[] NUM_PROJECTION3 = new String[] { PhoneLookup._ID,
		PhoneLookup.DISPLAY_NAME, PhoneLookup.HAS_PHONE_NUMBER,
		Phone.NUMBER };// 当前支持的手机属性
	private String[] selectCol = new String[] {BaseColumns._ID
			, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER};
	/**
	 * These index constants must match the column order of selectCol.
	 */
	private final int COL_ID = 0;
	private final int COL_NAME = 1;
	private final int COL_HAS_PHONE = 2;
	
	/**
	 * COL_PHONE_NUMBER is position 0 of this single-column projection.
	 */
	private String[] selPhoneCols = new String[]{Phone.NUMBER};
	private final int COL_PHONE_NUMBER = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_native_edit);
		
		mTvTitle = (TextView) findViewById(R.id.title);
		mEditName = (EditText) findViewById(R.id.EditName);
		mEditPhone = (EditText) findViewById(R.id.EditPhone);
		mEditAddress = (EditText) findViewById(R.id.EditAddress);
		
		province = (Button) findViewById(R.id.add_address_province);
		city = (Button) findViewById(R.id.add_address_city);
		area = (Button) findViewById(R.id.add_address_area);
		cityLayout = (LinearLayout) findViewById(R.id.address_edit_city_lay);
		Button chooseContact =(Button) findViewById(R.id.BtnChooseContact);
		chooseContact.setOnClickListener(new myListener());
		province.setOnClickListener(new myListener());
		city.setOnClickListener(new myListener());
		area.setOnClickListener(new myListener());
		
		//是否同步到系统通讯录
		synCheck = (CheckBox) findViewById(R.id.checkBox);
		//获取配置文件的复选状态
		boolean syn = TrainUtil.getSyn(this);
		// The stored preference sets the initial check state, and the drawable is swapped by hand
		// to match because the listener below is not attached yet.
		if(syn){
			synCheck.setChecked(true);
			synCheck.setButtonDrawable(R.drawable.check1_active);
		}else{
			synCheck.setChecked(false);
			synCheck.setButtonDrawable(R.drawable.check1_normal);
		}
		
		synCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					synCheck.setButtonDrawable(R.drawable.check1_active);	
				}else{
					synCheck.setButtonDrawable(R.drawable.check1_normal);
				}
			}
			
		});
		
		// Edit mode: the fields are filled, each cursor is placed at the end of its text, and the
		// stored names are looked up back to codes so the cascading queries still work.
		mPostal = (PostalInfo) getIntent().getSerializableExtra("PostalInfo");
		if (mPostal != null) {
			mTvTitle.setText("编辑寄送地址");
			mEditName.setText(mPostal.postalname);
			mEditName.setSelection(mPostal.postalname.length());
			mEditPhone.setText(mPostal.postalphone);
			mEditPhone.setSelection(mPostal.postalphone.length());
			mEditAddress.setText(mPostal.postaladdr);
			mEditAddress.setSelection(mPostal.postaladdr.length());
			currentProvinceName = mPostal.postalprovince;
			currentCityName = mPostal.postalcity;
			currentAreaName = mPostal.postalarea;
		    
			// Each lookup helper is opened, used once and closed straight away.
			ProvinceDBHelper pdb = new ProvinceDBHelper(this);
			currentProvince = pdb.getProvinceCode(currentProvinceName);
			if(pdb != null){
				pdb.close();
			}
			CityDBHelper cdb = new CityDBHelper(this);
			currentCity = cdb.getCityCode(currentCityName);
			if(cdb != null){
				cdb.close();
			}
			AreaDBHelper adb = new AreaDBHelper(this);
			currentArea = adb.getAreaCode(currentAreaName);
			if(adb != null){
				adb.close();
			}
		} else {
			mTvTitle.setText("新增寄送地址");
		}
		province.setText(currentProvinceName);
		city.setText(currentCityName);
		area.setText(currentAreaName);
		
		// getProvince(false) loads all the lists but leaves the current selection alone, so the
		// address being edited is kept.
		setCityLay();
		getProvince(false);
		
		mBtnSave = (Button) findViewById(R.id.BtnSave);
		mBtnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 保存
				saveAddress();
			}
		});
		
		mBtnCancel = (Button) findViewById(R.id.BtnCancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void saveAddress() {
		String name = mEditName.getText().toString();
		// An empty name is caught first. The pattern then accepts either 2 to 10 characters from
		// U+4E00 to U+9FA5, or a Latin letter, 0 to 48 letters, spaces or slashes, and a closing
		// letter. For example, "Li Wei" passes, while "A" and "Li " fail.
		if ("".equals(name)) {
			mEditName.requestFocus();
			Toast.makeText(this, "请填写收件人", Toast.LENGTH_LONG).show();
			return;
		}else if(!name.matches("(^[\u4e00-\u9fa5]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\/]{0,48}[a-zA-Z]$)")){
			
			mEditName.requestFocus();
			Toast.makeText(this, "姓名应为2-10个中文字符或2-50个英文字符", Toast.LENGTH_LONG).show();
			return;
		}
		
		String phone = mEditPhone.getText().toString();
		// Exactly 11 ASCII digits. Spaces, a leading + or a 10-digit number are all rejected.
		if (!phone.matches("[0-9]{11}")) {
			mEditPhone.requestFocus();
			Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		
		
		String address = mEditAddress.getText().toString();
		if ("".equals(address)) {
			mEditAddress.requestFocus();
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_LONG).show();
			return;
		}
		
		// With no network, the confirm button calls finish on mContext and opens the system
		// wireless settings. Nothing is returned in that path.
		if(!CommTools.isNetworkAvailable(this)){
			new AlertDialog.Builder(this).setTitle("提示").setMessage(R.string.unavailablenetwork).
			setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mContext.finish();
					mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}).show();
			return;
		}
		
		// In edit mode the same PostalInfo object that was passed in is updated in place.
		if (mPostal==null) mPostal = new PostalInfo();
		mPostal.postalname = name;
		mPostal.postalphone = phone;
		mPostal.postaladdr = address;
		mPostal.postalarea = currentAreaName;
		mPostal.postalcity = currentCityName;
		mPostal.postalprovince = currentProvinceName;
		
		//保存选择的收货人信息
        Intent intent = getIntent();
        // Reusing the launching intent means the result also carries every extra it came with,
        // including the original "PostalInfo".
        intent.putExtra("selected_data",mPostal);
        //是否同步到系统通讯录
        if( synCheck.isChecked()){
        	intent.putExtra("syn_checkbox", true);
        }else{
        	 intent.putExtra("syn_checkbox", false);
        }
        // The caller receives RESULT_OK only through this path. Cancel and back finish without
        // setting a result.
        setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * Lays out the city and area buttons according to the length of their text. One LayoutParams
	 * object, taken from the container, is given the same margins and applied to both buttons in
	 * either branch.
	 */
	private void setCityLay(){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cityLayout.getLayoutParams();
		String cityStr = city.getText().toString();
		String areaStr = area.getText().toString();
		// For example, a 5-character city name, or an area name of 4 or more characters, stacks
		// the two buttons vertically. A 3-character city with a 2-character area keeps them side
		// by side.
		if(cityStr.length() > 4 || areaStr.length() >= 4){
			cityLayout.setOrientation(LinearLayout.VERTICAL);
			lp.setMargins(3, 3, 0, 0);
			city.setLayoutParams(lp);
			lp.setMargins(3, 3, 0, 0);
			area.setLayoutParams(lp);
		}else{
			cityLayout.setOrientation(LinearLayout.HORIZONTAL);
			lp.setMargins(3, 3, 0, 0);
			city.setLayoutParams(lp);
			lp.setMargins(3, 3, 0, 0);
			area.setLayoutParams(lp);
		}
	}
	
	private void showProvinceDialog() {
		ad = new AlertDialog.Builder(this).setTitle("选择省份")
				.setItems(proItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String provincename=proItem[which];
						// The code for the tapped name comes from provinceMap. getCity(true) then
						// selects a first city and a first area, so the lower levels never keep
						// values from the old province.
						currentProvince = provinceMap.get(provincename).toString();
						currentProvinceName = provincename;
						province.setText(provincename);
						//重新查询市
						getCity(true);
						dialog.dismiss();
					}
				}).create();
		ad.show();
	}
	
	private void showCityDialog(){
		ad = new AlertDialog.Builder(this).setTitle("选择城市")
				.setItems(cityItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String cityname=cityItem[which];
						// getArea(true) replaces the area with the first one belonging to the new
						// city.
						currentCity = cityMap.get(cityname).toString();
						currentCityName = cityname;
						city.setText(cityname);
						//重新查询区域
						getArea(true);
						dialog.dismiss();
					}
				}).create();
		ad.show();
	}
	
	private void showAreaDialog(){
		ad = new AlertDialog.Builder(this).setTitle("选择区域")
				.setItems(areaItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the area name is stored. Nothing reads the area code after this
						// point.
						String areaname=areaItem[which];
						currentAreaName = areaname;
						area.setText(areaname);
						setCityLay();
						dialog.dismiss();
					}
				}).create();
		ad.show();
	}
	
	class myListener implements OnClickListener{
        /**
         * One listener handles all four buttons by view id. The contact button starts the load
         * only the first time and reuses the cached list afterwards.
         */
        public void onClick(View v) {
            if (v.getId() == R.id.add_address_province) {
            	showProvinceDialog();
            } else if (v.getId() == R.id.add_address_city) {
            	showCityDialog();
            } else if (v.getId() == R.id.add_address_area) {
            	showAreaDialog();
            } else if (v.getId() == R.id.BtnChooseContact) {
            	//读取手机通讯录联系人
            	if (mContactData == null) {
            		new GetContactDataTask().execute();
            	} else {
            		showContactList();
            	}
            }
        }
	}
	
	/** 
	 * 获取省份
	 * @param selectFirst
	 */
	private void getProvince(boolean selectFirst){
		// Fills provinceMap from every row (column 1 is the name, column 2 the code) and rebuilds
		// proItem from its keys. Any exception is printed and swallowed, and the cursor and helper
		// are closed in finally either way.
		ProvinceDBHelper pdb = new ProvinceDBHelper(this);
		Cursor c = null;
		try {
			c = pdb.selectAll(new String[]{"_id","provincename","provincecode"});
		    c.moveToFirst();
		    while(!c.isAfterLast()){
		    	String provincename = c.getString(1);
		    	String province_code = c.getString(2);
		    	provinceMap.put(provincename, province_code);
		    	c.moveToNext();
		    }
		    // Item order is the HashMap's iteration order, not the order of the database rows.
		    proItem = new String[provinceMap.size()];
		    int i = 0;
		    for (Entry<String, String> entry : provinceMap.entrySet()) {
		    	proItem[i] = entry.getKey();
		    	i++;
		    }
	        // Cities are reloaded for whatever currentProvince holds, with selectFirst passed down
	        // unchanged.
	        getCity(selectFirst);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
			if(pdb != null){
				pdb.close();
			}
		}
	}
	
	/** 
	 * 查询省份所属的城市
	 * @param selectFirst
	 */
	private void getCity(boolean selectFirst){
		// Queries cities whose provincecode equals currentProvince. cityMap is cleared first, so
		// only the cities of that province are listed.
		CityDBHelper cdb = new CityDBHelper(this);
		Cursor c = null;
		try {
			c = cdb.select("provincecode",currentProvince);
			cityMap.clear();
		    c.moveToFirst();
		    while(!c.isAfterLast()){
		    	String citycode = c.getString(2);
		    	String cityname = c.getString(1);
		    	cityMap.put(cityname, citycode);
		    	c.moveToNext();
		    }
		    cityItem = new String[cityMap.size()];
		    // When the province has cities, the city and area controls are shown. Otherwise they
		    // are hidden and the city and area names and the city code are blanked.
		    if(cityItem.length > 0){
		    	findViewById(R.id.city_area_layout).setVisibility(View.VISIBLE);
		    	city.setVisibility(View.VISIBLE);
			    area.setVisibility(View.VISIBLE);
			    int i = 0;
			    for (Entry<String, String> entry : cityMap.entrySet()) {
			    	cityItem[i] = entry.getKey();
			    	// "First" here means the first entry in the map's iteration order.
			    	if(selectFirst){
			    		if(i == 0){
				    		currentCity = entry.getValue();
				    		currentCityName = entry.getKey();
				    		city.setText(entry.getKey());
				    	}
			    	}
			    	getArea(selectFirst);
			    	i++;
			    }
		    }else{
		    	findViewById(R.id.city_area_layout).setVisibility(View.GONE);
		    	city.setVisibility(View.GONE);
			    area.setVisibility(View.GONE);
			    city.setText("");
				area.setText("");
				currentCityName = "";
				currentCity = "";
				currentAreaName = "";
		    }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
			if(cdb != null){
				cdb.close();
			}
		}
	}
	
	/** 
	 * 查询城市所属的区
	 * @param selectFirst
	 */
	private void getArea(boolean selectFirst){
		// Queries areas whose citycode equals currentCity and rebuilds areaMap and areaItem from
		// columns 1 and 2, with the same exception and cleanup handling as getCity.
		AreaDBHelper adb = new AreaDBHelper(this);
		Cursor c = null;
		try {
			c = adb.select("citycode",currentCity);
			areaMap.clear();
		    c.moveToFirst();
		    while(!c.isAfterLast()){
		    	String areacode = c.getString(2);
		    	String areaname = c.getString(1);
		    	areaMap.put(areaname, areacode);
		    	c.moveToNext();
		    }
		    areaItem = new String[areaMap.size()];
		    // With no areas, the area button is hidden and its name blanked, so saveAddress then
		    // stores an empty area.
		    if(areaItem.length > 0){
		    	area.setVisibility(View.VISIBLE);
		    	int i = 0;
			    for (Entry<String, String> entry : areaMap.entrySet()) {
			    	areaItem[i] = entry.getKey();
			    	// The layout is recomputed because a new area name can change which branch
			    	// setCityLay takes.
			    	if(selectFirst){
			    		if(i == 0){
				    		currentAreaName = entry.getKey();
				    		area.setText(entry.getKey());
				    		setCityLay();
				    	}
			    	}
			    	i++;
			    }
		    }else{
		    	area.setText("");
		    	currentAreaName = "";
		    	area.setVisibility(View.GONE);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
			if(adb != null){
				adb.close();
			}
		}
	}
	
	/**
	 * A loaded but empty contact list only shows a toast. Because the list is cached, the task is
	 * not run again.
	 */
	private void showContactList() {
		if (mContactData == null || mContactData.size() == 0) {
			Toast.makeText(this, "联系人列表为空！", Toast.LENGTH_LONG).show();
			return;
		}
		
		ListView listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		MultiPickAdapter adapter = new MultiPickAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a position outside the cached list before any map lookup.
				if (position < 0 || position >= mContactData.size()) {
					return;
				}
				
				Map map = mContactData.get(position);
				
				mEditName.setText(map.get("Name").toString());
				mEditPhone.setText(map.get("Number").toString());
				// The address is cleared so a different recipient's address is not kept from
				// before.
				mEditAddress.setText("");
				mEditAddress.requestFocus();
				
				if (ad != null) {
					ad.dismiss();
				}
			}
		});
		
		// Any open dialog is closed before ad is replaced by the contact dialog.
		if (ad != null) {
			ad.dismiss();
			ad = null;
		}
		ad = new AlertDialog.Builder(this).setTitle("选择好友")
										  .setView(listView).create();
		ad.show();
	}
	
	/**
	 * Holds the two row TextViews, stored through setTag, so a recycled row skips the findViewById
	 * calls.
	 */
	class viewHolder{
		TextView name;
		TextView number;
	}
	
	/**
	 * 通讯录列表适配器
	 */
	private class MultiPickAdapter extends BaseAdapter{
		/**
		 * Reads straight from the activity's mContactData. Each row shows the entry's "Name" and
		 * "Number" values.
		 */
		private Context mContext;
		public MultiPickAdapter(Context context){
			super();
			mContext = context;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public int getCount() {
			return mContactData.size();
		}

		public Map<String, Object> getItem(int index) {
			return mContactData.get(index);
		}

		public View getView(int position, View convertView, ViewGroup viewgroup) {
			View v = convertView;
			viewHolder vh;
			Map map = this.getItem(position);
			// A new row is inflated only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(this.mContext);
				v = li.inflate(R.layout.contact_list_item, null);
				vh = new viewHolder();
				vh.name = (TextView) v.findViewById(R.id.TvName);
				vh.number = (TextView) v.findViewById(R.id.TvPhone);
				v.setTag(vh);
			} else {
				vh = (viewHolder) v.getTag();
			}
			vh.number.setText(map.get("Number").toString());
			vh.name.setText(map.get("Name").toString());
			return v;
		}
	}
	
	
	//------获取所有联系人的异步任务
	private class GetContactDataTask extends AsyncTask<Void, Void, Void>{

		/**
		 * The progress dialog is cancellable, but the background query keeps running after it is
		 * cancelled.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(AddressNativeEditActivity.this, "提示", "数据加载中...");
			mPd.setCancelable(true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Builds one map per phone number, with keys Id, Name and Number. A contact with two
			// numbers becomes two list entries.
			ArrayList<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
			// On this model, rows come straight from the phone table, and only rows whose
			// has-number column is "1" are kept.
			if (PhoneUtil.getModel().equals("N200")) {
				// N200机型直接从电话号码表取值
				try {
					contactData = new ArrayList<Map<String, Object>>();
					Cursor cursor = getContentResolver().query(
							Phone.CONTENT_URI, NUM_PROJECTION3, null, null,
							null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							int id = cursor.getInt(0);
							String name = cursor.getString(1);
							String hasnumber = cursor.getString(2);

							String number = cursor.getString(3);
							if(hasnumber.equals("1")){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("Id", id);
								map.put("Name", name);
								map.put("Number", number);
	
								contactData.add(map);
							}
							cursor.moveToNext();
						}
					}
					if(cursor != null){
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Selects contacts with a non-null, non-empty name and at least one number, sorted
				// by display name with localized collation.
				String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND ("
						+ Phone.HAS_PHONE_NUMBER + "=1)" + " AND ("
						+ Phone.DISPLAY_NAME + " != '' )" + ")";
				Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						selectCol, where, null, "display_name COLLATE LOCALIZED ASC");
				Cursor phones = null;
				if (cursor != null && cursor.getCount() > 0) {
				    cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int id = cursor.getInt(COL_ID);
						boolean hasphone = cursor.getInt(COL_HAS_PHONE) > 0;
						if(hasphone){
							String name = cursor.getString(COL_NAME);
							// A separate query per contact fetches all of its numbers. The cursor
							// is closed and reset after each contact.
							phones = getContentResolver().query(
									Phone.CONTENT_URI, selPhoneCols,
									Phone.CONTACT_ID + "=" +id, null, null);
							if (phones != null && phones.moveToFirst()) {
								do {
									String number = phones.getString(COL_PHONE_NUMBER);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("Id", id);
									map.put("Name", name);
									map.put("Number", number);

									contactData.add(map);
								} while (phones.moveToNext());
							}
							if(phones != null){
								phones.close();
								phones = null;
							}
						}
						cursor.moveToNext();
					}
				}
				
				if(cursor != null){
					cursor.close();
				}
			}
			// The shared field is assigned once, after the list is complete, so the UI never sees
			// a half-built list.
			mContactData = contactData;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// Runs on the UI thread, so the dialog is built there after the progress dialog is
			// dismissed.
			showContactList();
		}
		
	}
}
