/*
 * Form for adding or editing one postal address, with province, city and area picked through
 * chained dialogs backed by local database helpers. An intent carrying a PostalInfo puts the form
 * in edit mode ("1"); otherwise it adds ("0"). getProvince loads provinces and calls getCity,
 * which loads the chosen province's cities and calls getArea, so each level refills the one below
 * it. The pickers keep both a display name and a code per level. saveAddress validates the fields,
 * writes the codes into PostalInfo and hands it to an AsyncTask that calls
 * LoginAccessor.addAddress with the operation type.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.db.AreaDBHelper;
import com.welnelio.shareModule.db.CityDBHelper;
import com.welnelio.shareModule.db.ProvinceDBHelper;
import com.welnelio.shareModule.entities.AddResult;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.http.LoginAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class AddressEditActivity extends BaseActivity {
	private EditText mEditName;
	private EditText mEditPhone;
	private EditText mEditAddress;
	private Button mBtnSave;
	private EditText mEditPostalCode;
	private Button province;
	private Button city;
	/**
	 * Holds the most recently shown picker dialog; being static, it is shared by every instance of
	 * this activity.
	 */
	private static AlertDialog ad ;
	private String[] cityItem;
	private String[] proItem;
	private String[] areaItem;
	private Button area;
	private TextView mTvTitle;

	private PostalInfo mPostal;
	private ProgressDialog mPd;
	/**
	 * "0" means add and "1" means edit; it is sent with the request and picks the success message.
	 */
	private String mOpType = "0";
	private AddAddressTask mAddAddressTask;
	/**
	 * These maps go from display name to code. HashMap order is unspecified, so the picker lists
	 * and the "first" entry follow hash order, not database order.
	 */
	private Map<String,String> provinceMap = new HashMap<String, String>();
	private Map<String,String> cityMap = new HashMap<String, String>();
	private Map<String,String> areaMap = new HashMap<String, String>();
	private LinearLayout cityLayout;
	/**
	 * The defaults apply in add mode; edit mode replaces them from the incoming PostalInfo.
	 */
	private String currentProvince = "310000";      	//要传到后台的省份编号
	private String currentCity = "310100";			//要传到后台的城市编号
	private String currentArea = "310101";			//要传到后台的区域编号
	private String currentProvinceName = "上海市";   	//要显示在界面上的省份
	private String currentCityName  = "上海市辖区";   	//要显示在界面上的城市
	private String currentAreaName = "黄浦区";   	//要显示在界面上的区域

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_address_edit);

		mTvTitle = (TextView) findViewById(R.id.title);
		mEditName= (EditText) findViewById(R.id.EditName);
		mEditPhone= (EditText) findViewById(R.id.EditPhone);
		mEditAddress= (EditText) findViewById(R.id.EditAddress);
		mEditPostalCode= (EditText) findViewById(R.id.EditPostalCode);
		province = (Button) findViewById(R.id.add_address_province);
		city  = (Button) findViewById(R.id.add_address_city);
		area  = (Button) findViewById(R.id.add_address_area);
		cityLayout = (LinearLayout)findViewById(R.id.address_edit_city_lay);
		province.setOnClickListener(new myListener());
		city.setOnClickListener(new myListener());
		area.setOnClickListener(new myListener());

		// In edit mode the incoming address fills every field. Its province, city and area fields
		// are read as names here, but saveAddress writes codes back into them.
		mPostal = (PostalInfo) getIntent().getSerializableExtra("PostalInfo");
		if (mPostal != null) {
			mOpType = "1";
			mTvTitle.setText("用户中心|编辑常用地址");
			mEditName.setText(mPostal.postalname);
			mEditName.setSelection(mPostal.postalname.length());

			mEditPhone.setText(mPostal.postalphone);
			mEditPhone.setSelection(mPostal.postalphone.length());

			mEditAddress.setText(mPostal.postaladdr);
			mEditAddress.setSelection(mPostal.postaladdr.length());

			mEditPostalCode.setText(mPostal.postalcode);
			mEditPostalCode.setSelection(mPostal.postalcode.length());
			
			currentProvinceName = mPostal.postalprovince;
			currentCityName = mPostal.postalcity;
			currentAreaName = mPostal.postalarea;
			// Codes are looked up by name, so a name missing from the local tables gives whatever
			// the helper returns for no match.
			CityDBHelper cdb = new CityDBHelper(AddressEditActivity.this);
			currentCity = cdb.getCityCode(currentCityName);
			
			ProvinceDBHelper  pdb = new ProvinceDBHelper(AddressEditActivity.this);
			currentProvince = pdb.getProvinceCode(currentProvinceName);
			
			AreaDBHelper adb = new AreaDBHelper(AddressEditActivity.this);
			currentArea = adb.getAreaCode(currentAreaName);
			if (cdb != null) {
				cdb.close();
			}if (pdb != null) {
				pdb.close();
			}if (adb != null) {
				adb.close();
			}
		}else {
			mOpType = "0";
			mTvTitle.setText("用户中心|新增常用地址");
		}
		province.setText(currentProvinceName);
		city.setText(currentCityName);
		area.setText(currentAreaName);
		// false keeps the current selection while the province, city and area lists are filled.
		// Because getCity and getArea run in that chain, the city and area pickers already have
		// items before any dialog is opened.
		getProvince(false);
		setCityLay();//根据地址名字多少来决定是城市和区域竖着排版还是横着排版
		mBtnSave = (Button) findViewById(R.id.BtnSave);
		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
	}

	/**
	 * 保存收货地址
	 */
	private void saveAddress() {
		// The name must be 2–10 characters in the CJK range, or 2–50 Latin characters that start
		// and end with a letter and may hold letters, spaces or slashes between them. For example,
		// "Li Na" passes, "Li" passes with an empty middle, and "A" fails.
		String name = mEditName.getText().toString();
		if ("".equals(name)) {
			mEditName.requestFocus();
			Toast.makeText(this, "请填写收件人", Toast.LENGTH_LONG).show();
			return;
		} else if(!name.matches("(^[\u4e00-\u9fa5]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\/]{0,48}[a-zA-Z]$)")){
			mEditName.requestFocus();
			Toast.makeText(this, "姓名应为2-10个中文字符或2-50个英文字符", Toast.LENGTH_LONG).show();
			return;
		}
		String phone = mEditPhone.getText().toString();
		// The phone number must be exactly 11 digits, so "1380013800" (10 digits) is rejected.
		if(!phone.matches("[0-9]{11}")){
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
		String postalCode = mEditPostalCode.getText().toString();
		// The postal code is optional: an empty field passes, and any other value must be exactly
		// six digits.
		if (!postalCode.equals("") && !postalCode.matches("[0-9]{6}")) {
			mEditPostalCode.requestFocus();
			Toast.makeText(this, "请填写正确的邮政编码", Toast.LENGTH_LONG).show();
			return;
		}
		// With no network, OK on the dialog finishes mContext and opens the wireless settings
		// screen instead of submitting.
		if (!CommTools.isNetworkAvailable(this)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage(R.string.unavailablenetwork)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							mContext.finish();
							mContext.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}).show();
			return;
		}
		// Edit mode reuses and overwrites the PostalInfo from the intent, so the request carries
		// its other fields unchanged.
		if (mPostal == null) {
			mPostal = new PostalInfo();
		}
		mPostal.postalname=name;
		mPostal.postalphone=phone;
		mPostal.postaladdr=address;
		mPostal.postalcode=postalCode;
		// Codes, not display names, are submitted. If the province has no cities, getCity has set
		// the city and area codes to "".
		mPostal.postalarea=currentArea;
		mPostal.postalcity=currentCity;
		mPostal.postalprovince=currentProvince;

		// Any earlier submission is cancelled so only the latest task's result reaches the UI.
		if (mAddAddressTask != null) {
			mAddAddressTask.cancel(true);
		}
		mAddAddressTask = new AddAddressTask();
		mAddAddressTask.execute(mPostal);
	}

	/**
	 * 提交常用地址
	 */
	private class AddAddressTask extends AsyncTask<PostalInfo, Void, AddResult> {
		/**
		 * The progress dialog is stored in mPd so onPostExecute can dismiss it; any failure to
		 * show it is ignored.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(AddressEditActivity.this, "请稍后",
						"数据处理中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected AddResult doInBackground(PostalInfo... params) {
			// Runs off the UI thread and sends mOpType, so the server is told whether to add or
			// edit.
			return LoginAccessor.addAddress(AddressEditActivity.this, params[0], mOpType);
		}

		/**
		 * A null result or a missing description gives a retry toast. result "0" shows a success
		 * dialog. Any other result with a non-empty description shows that description in a
		 * dialog.
		 */
		protected void onPostExecute(AddResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			if (result == null) {
				Toast.makeText(AddressEditActivity.this, "请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else if (result != null && result.result != null
					&& result.result.equals("0")) {
				try {
					String message;
					if(mOpType == "0")//新增常用地址
						message = "添加常用地址成功!";
					else//编辑常用地址
						message = "编辑常用地址成功!";
					new AlertDialog.Builder(AddressEditActivity.this)
							.setTitle("提示")
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int id) {
											// Only success reports RESULT_OK to the caller before
											// closing.
											setResult(RESULT_OK);
											finish();
										}
									}).show();
				} catch (Exception e) {
				}
			} else {
				if (result != null && result.description != null
						&& !result.description.equals("")) {
					try {
						new AlertDialog.Builder(AddressEditActivity.this)
								.setTitle("提示")
								.setMessage(result.description)
								.setCancelable(true)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,
													int id) {
												// A server-reported failure also closes the screen,
												// but without setting RESULT_OK.
												finish();
											}
										}).show();
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(AddressEditActivity.this, "请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A submission still pending or running is cancelled when the screen goes away.
		if (mAddAddressTask != null && mAddAddressTask.getStatus() != Status.FINISHED) {
			mAddAddressTask.cancel(true);
		}
	}
	
	/**
	 * 设置城市和区域的排列显示方式
	 */
	private void setCityLay(){
		// City and area sit side by side when the city name has at most 4 characters and the area
		// name fewer than 4; otherwise they stack. For example, the default "上海市辖区" has 5
		// characters, so the layout is vertical.
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)cityLayout.getLayoutParams();
		if(city.getText().toString().length()<=4 && area.getText().toString().length()<4)
		{
			//横着排布是城市和区域
			cityLayout.setOrientation(LinearLayout.HORIZONTAL );
			// Both branches reuse the container's own LayoutParams object with the same margins,
			// so the branches differ only in orientation.
			lp.setMargins(3, 3, 0, 0);
			city.setLayoutParams(lp);
			lp.setMargins(3, 3, 0, 0);
			area.setLayoutParams(lp);
		}
		else
		{
			//竖着排布是城市和区域
			cityLayout.setOrientation(LinearLayout.VERTICAL );
			lp.setMargins(3, 3, 0, 0);
			city.setLayoutParams(lp);
			lp.setMargins(3, 3, 0, 0);
			area.setLayoutParams(lp);
		}
	}
	
	private void showProvinceDialog() {
		ad = new AlertDialog.Builder(AddressEditActivity.this)
		.setTitle("选择省份")
		.setItems(proItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tapped index maps back to a name through proItem, and the name maps to a
				// code through provinceMap.
				String provincename=proItem[which];
				currentProvince  = provinceMap.get(provincename).toString();
				currentProvinceName = provincename;
				province.setText(provincename);
				// true makes getCity select the new province's first city, and through getArea
				// that city's first area, so the lower levels never keep a previous province's
				// choice.
				getCity(true);
				dialog.dismiss();
			}
		}).create();
		ad.show();
		
	}
	
	
	private void showCityDialog() {
		ad = new AlertDialog.Builder(AddressEditActivity.this)
		.setTitle("选择城市")
		.setItems(cityItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cityname=cityItem[which];
				currentCity = cityMap.get(cityname).toString();
				currentCityName = cityname;
				city.setText(cityname);
				getArea(true);
				dialog.dismiss();
			}
		}).create();
		ad.show();
		
	}
	
	private void showAreaDialog() {
		ad = new AlertDialog.Builder(AddressEditActivity.this)
		.setTitle("选择区域")
		.setItems(areaItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String areaname=areaItem[which];
				currentAreaName = areaname;
				// Only the area changes here, so the city and province codes stay as they were.
				currentArea = areaMap.get(areaname).toString();
				area.setText(areaname);
				// Only the area name changed, so the row or column layout is rechecked.
				setCityLay();//根据地址名字多少来决定是城市和区域竖着排还是横着排
				dialog.dismiss();
			}
		}).create();
		ad.show();
		
	}
	
    /**
     * 获取省份
     * @param selectFirst 设置为true 则选择第一项为默认值
     */
    private void getProvince(boolean selectFirst) {  
    	ProvinceDBHelper pdb=new ProvinceDBHelper(AddressEditActivity.this);
    	Cursor  c =null;
    	try {
    		// The column order here fixes the indices below: 1 is the name and 2 is the code.
    		c=pdb.selectAll(new String[] {"_id","provincename","provincecode"});
    		c.moveToFirst();
    		while (!c.isAfterLast()) {
    			String provincename = c.getString(1);	
    			String province_code = c.getString(2);
    			provinceMap.put(provincename, province_code);
    			c.moveToNext();
    		}
    		// provinceMap is never cleared, but this runs only from onCreate. A province name
    		// appearing twice keeps only its last code.
    		proItem=new String[provinceMap.size()];
    		int i=0;
    		for (Entry<String,String> entry : provinceMap.entrySet()){
    			proItem[i]=entry.getKey();
    			i++;
    		}
    		// Runs inside the try, but getCity catches its own exceptions, so a city failure does
    		// not reach the catch below.
    		getCity(selectFirst);
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
            	c.close();
            }
            if(pdb != null){
            	pdb.close();  
            }
        }
    }
    /**
     * 获取城市
     * @param selectFirst 设置为true 则选择第一项为默认值
     */
    private void getCity(boolean selectFirst) {
    	CityDBHelper cdb=new CityDBHelper(AddressEditActivity.this);
    	Cursor  c =null;
    	try {
    		// The cities come from whatever currentProvince holds at call time, so the province
    		// must be set before this call.
    		c=cdb.select("provincecode", currentProvince);
    		cityMap.clear();
    		c.moveToFirst();
    		while (!c.isAfterLast()) {
    			String citycode = c.getString(2);	//citycode=c.getString(2)
    			String cityname = c.getString(1);
    			cityMap.put(cityname,citycode);
    			c.moveToNext();
    		}
    		cityItem=new String[cityMap.size()];
    		// Cities were found, so the city and area row is shown again in case an earlier
    		// province with no cities hid it.
    		if(cityItem.length>0){
    			findViewById(R.id.city_area_layout).setVisibility(View.VISIBLE);
    			city.setVisibility(View.VISIBLE);
        		area.setVisibility(View.VISIBLE);
    			int i=0;
        		for (Entry<String,String> entry : cityMap.entrySet()){
        			cityItem[i]=entry.getKey();
        			if(selectFirst){
	        			if(i==0) {
	    					currentCity = entry.getValue();
	    					currentCityName = entry.getKey();
	    	    			city.setText(entry.getKey());
	        			}
        			}
        			// getArea runs once per city entry, each time for the current currentCity.
        			// With selectFirst, currentCity already holds the first entry's code from the
        			// i == 0 pass.
        			getArea(selectFirst);
        			i++;
        		}
    		}
    		else{
    			// For a province with no cities, the row is hidden and every city and area name
    			// and code is emptied, so saving sends empty codes for both.
    			findViewById(R.id.city_area_layout).setVisibility(View.GONE);
    			city.setVisibility(View.GONE);
        		area.setVisibility(View.GONE);
        		//清空缓存中的区域信息
        		city.setText("");
    			area.setText("");
    			currentCityName="";
    			currentCity="";
    			currentAreaName="";
    			currentArea="";
    			
    		}
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
            	c.close();  
            }
            if(cdb != null){
            	cdb.close();  
            }
        }
    }
    /**
     * 获取区域
     * @param selectFirst 设置为true 则选择第一项为默认值
     */
    private void getArea(boolean selectFirst) {  //获取区域
    	AreaDBHelper adb=new AreaDBHelper(AddressEditActivity.this);
    	Cursor  c =null;
    	try {
    		// The areas come from currentCity, so getCity or the city dialog must update the code
    		// before this call.
    		c=adb.select("citycode", currentCity);
    		areaMap.clear();
    		c.moveToFirst();
    		while (!c.isAfterLast()) {
    			String areacode=c.getString(2);
    			String areaname = c.getString(1);
    			areaMap.put(areaname, areacode);
    			c.moveToNext();
    		}
			areaItem = new String[areaMap.size()];
			// When areas exist, the area button is shown again in case an earlier city with no
			// areas hid it.
			if(areaItem.length>0){
    			area.setVisibility(View.VISIBLE);
    			int i=0;
    			for (Entry<String,String> entry : areaMap.entrySet()){
    				areaItem[i] = entry.getKey();
    				if(selectFirst){
	    				if (i == 0) {
	    					currentAreaName = entry.getKey();
	    					currentArea = entry.getValue();
	    	    			area.setText(entry.getKey());
	    	    			setCityLay();//根据地址名字多少来决定是城市和区域竖着排还是横着排
	    				}
    				}
    				i++;
    			}
    		}
    		else{
    			//清空缓存中的区域信息
    			area.setText("");
    			// For a city with no areas, the area name and code are emptied and the button is
    			// hidden, so saving sends an empty area code.
    			currentAreaName="";
    			currentArea="";
    			area.setVisibility(View.GONE);
    		}
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
            	c.close();  
            }
            if(adb != null){
            	adb.close();  
            }
        }
    }
    class myListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// One listener instance per button, routed by view id to the matching picker dialog.
			if(v.getId() == R.id.add_address_province){
				showProvinceDialog();
			}else if(v.getId() == R.id.add_address_city){
				showCityDialog();
			}else if(v.getId() == R.id.add_address_area){
				showAreaDialog();
			}
		}
	}
}
