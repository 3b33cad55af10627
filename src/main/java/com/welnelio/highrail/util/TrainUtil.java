/*
 * Static helpers for the train-booking screens: sorting and filtering train rows (maps keyed by
 * "starttime", "costtime", "minPrice" and "info") and orders, formatting times, prices, order
 * states and addresses for display, and small SharedPreferences stores for search history, flags
 * and versions. The sorts share one pattern: a selection-style pass leaves the array
 * largest-first, and ascending output is made by reading it backwards. initApp and initDataBase
 * copy a bundled database into place once per app version, keyed on getVersionName. The call
 * helpers choose an intent action per device model before starting the dialer.
 */
package com.welnelio.highrail.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welnelio.highrail.LauncherActivity;
import com.welnelio.highrail.MyOrderList;
import com.welnelio.highrail.R;
import com.welnelio.highrail.model.Order;
import com.welnelio.highrail.model.OrderResult;
import com.welnelio.highrail.model.SearchParams;
import com.welnelio.highrail.model.Train;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.shareModule.utils.PhoneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TrainUtil {
	public static final String SP_SEARCH_SPLIT = "#!#";
	public static final String SP_HISTORY = "train_history";
	/**
	 * TRAIN_MODEL and TRAIN_MODEL_VALUES are parallel: index i of one pairs with index i of the
	 * other, so both must keep the same length and order. Index 0 pairs the "all" label with the
	 * empty code. Both are public, static and non-final, so any caller can replace them.
	 */
	public static String[] TRAIN_MODEL = { "所有", "动车", "高速", "直达", "特快", "快速", "普快","城际","临时" },
			
			TRAIN_MODEL_VALUES = { "", "D", "G", "Z", "T", "K", "P", "C" ,"L"};
	
	/**
	 * Maps the chosen sort label to a field and a direction by its position in cc (0/1 start time,
	 * 2/3 travel time, 4/5 lowest price; even is ascending, odd is descending). An unmatched label
	 * falls back to start time ascending. cc needs at least six entries unless an earlier one
	 * matches. The rows are copied into an array, so the caller's list keeps its order.
	 */
	public static ArrayList<HashMap<String, Object>> initDataByTime(String sort,
			ArrayList<HashMap<String, Object>> list, String[] cc) {

		HashMap<String, Object>[] startTime = new HashMap[list.size()];
		
		for (int k = 0; k < list.size(); k++) {
			startTime[k] = list.get(k);
		}
		
		String key="starttime", order="asc";
		if(sort.equals(cc[0])){
			key="starttime";
			order="asc";
		}
		else if(sort.equals(cc[1])){
			key="starttime";
			order="desc";
		}
		else if(sort.equals(cc[2])){
			key="costtime";
			order="asc";
		}
		else if(sort.equals(cc[3])){
			key="costtime";
			order="desc";
		}
		else if(sort.equals(cc[4])){
			key="minPrice";
			order="asc";
		}
		else if(sort.equals(cc[5])){
			key="minPrice";
			order="desc";
		}
		
		ArrayList<HashMap<String, Object>> g = new ArrayList<HashMap<String, Object>>();
		g = orderTime(startTime, key, order);
		
		return g;
	}
	
	/**
	 * Sorts the array in place, largest first. Each pass i pulls the largest remaining entry into
	 * slot i by swapping whenever slot i is not strictly bigger than slot j. "desc" then reads
	 * front to back and "asc" reads back to front. Time keys compare with isBigger, and price keys
	 * compare as integers through minPriceSort.
	 */
	public static ArrayList<HashMap<String, Object>> orderTime(
			HashMap<String, Object>[] startTime, String key, String order) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		if(key.equals("minPrice")){
			startTime = minPriceSort(startTime, key);
		}
		else{
			for (int i = 0; i < startTime.length; i++) {
				for (int j = startTime.length - 1; j > i; j--) {
					boolean f = isBigger(startTime[i].get(key).toString(),
							startTime[j].get(key).toString());
					if (!f) {
						HashMap<String, Object> temp = startTime[j];
						startTime[j] = startTime[i];
						startTime[i] = temp;
					}
				}
			}
		}
		ArrayList<HashMap<String, Object>> tempList=new ArrayList<HashMap<String,Object>>();
		if(order.equals("desc")){
			for (int m = 0; m < startTime.length; m++) {
				if(key.equals("minPrice")){
					if(startTime[m].equals("--")){
						tempList.add(startTime[m]);
					}
					else{
						result.add(startTime[m]);
					}
				}
				else{
					result.add(startTime[m]);
				}
			}
		}
		else if(order.equals("asc")){
			for (int m = startTime.length - 1; m >= 0; m--) {
				if(key.equals("minPrice")){
					if(startTime[m].equals("--")){
						tempList.add(startTime[m]);
					}
					else{
						result.add(startTime[m]);
					}
				}
				else{
					result.add(startTime[m]);
				}
			}
		}

		for (int m = 0; m < tempList.size(); m++) {
			result.add(tempList.get(m));
		}
		return result;
	}
	
	/**
	 * Compares "HH:MM" strings by hour, then by minute. A value without ':' counts as smaller than
	 * any time, so such rows end up last in a descending sort. Equal times give false, as does a
	 * time1 without ':'. Example: "08:30" vs "08:15" gives true, and "08:15" vs "08:15" gives
	 * false.
	 */
	public static boolean isBigger(String time1, String time2) {
		boolean z = false;
		if (time1.contains(":")) {
			if (!time2.contains(":")) {
				z = true;
			} else {
				String[] s1 = time1.split(":");
				String[] s2 = time2.split(":");
				if (Integer.parseInt(s1[0]) > Integer.parseInt(s2[0])) {
					z = true;
				} else if (Integer.parseInt(s1[0]) == Integer.parseInt(s2[0])) {
					if (Integer.parseInt(s1[1]) > Integer.parseInt(s2[1])) {
						z = true;
					}
				}
			}
		}
		return z;
	}
	
	/**
	 * Compares "-"-separated year-month-day strings field by field as integers, and the first
	 * differing field decides. Equal dates give false. If either value lacks '-', the result is
	 * false. A non-numeric field throws NumberFormatException.
	 */
	public static boolean isBiggerForDate(String time1, String time2) {
		boolean z = false;
		if (time1.contains("-") && time2.contains("-")) {
			String[] s1 = time1.split("-");
			String[] s2 = time2.split("-");
			if (Integer.parseInt(s1[0]) > Integer.parseInt(s2[0])) {
				z = true;
			} else if (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0])) {
				if (Integer.parseInt(s1[1]) > Integer.parseInt(s2[1])) {
					z = true;
				} else if (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1])) {
					if (Integer.parseInt(s1[2]) > Integer.parseInt(s2[2])) {
						z = true;
					}
				}
			}
		}
		return z;
	}
	
	/**
	 * Orders the rows in place, highest price first, using the same swap pattern as orderTime.
	 * Each key value must parse as an int, or Integer.valueOf throws.
	 */
	private static HashMap<String, Object>[] minPriceSort(HashMap<String, Object>[] startTime, String key) {
		for (int i = 0; i < startTime.length; i++) {
			for (int j = startTime.length - 1; j > i; j--) {
				
				int ii = Integer.valueOf(startTime[i].get(key).toString()).intValue();
				int jj = Integer.valueOf(startTime[j].get(key).toString()).intValue();
				if (ii < jj) {
					HashMap<String, Object> temp = startTime[j];
					startTime[j] = startTime[i];
					startTime[i] = temp;
				}
			}
		}

		return startTime;
	}
	
	/**
	 * A null model or the "all" label returns the caller's own list, not a copy. Any other label
	 * builds a new list of the rows whose "info" text equals it exactly.
	 */
	public static ArrayList<HashMap<String, Object>> initDataByModel(String model, ArrayList<HashMap<String, Object>> list){
		ArrayList<HashMap<String, Object>> temp=null;
		if(model==null ||model.equals(TrainUtil.TRAIN_MODEL[0])){
			temp=list;
		}
		else{
			temp=new ArrayList<HashMap<String,Object>>();
			for(int i=0; i<list.size(); i++){
				if(list.get(i).get("info").toString().equals(model)){
					temp.add(list.get(i));
				}
			}
		}
		return temp;
	}
	
	/**
	 * The filtered result is a new OrderResult that holds only the matching orders. No other field
	 * of the input is carried over. The "all" state or null returns the input object itself.
	 */
	public static OrderResult initDataByModelForOrder(String model, OrderResult or){
		OrderResult temp;
		if(model==null ||model.equals(MyOrderList.stateArrayValue[0])){
			temp=or;
		}
		else{
			temp = new OrderResult();
			ArrayList<Order> orders = new ArrayList<Order>();
			for(int i=0; i<or.getOrders().size(); i++){
				if(or.getOrders().get(i).getState().equals(model)){
					orders.add(or.getOrders().get(i));
				}
			}
			temp.setOrders(orders);
		}
		return temp;
	}
	
	/**
	 * Sorts the orders by date, newest first, through isBiggerForDate. sort 0 keeps that order,
	 * and any other value reverses it. The input OrderResult gets the new list and is returned.
	 * Null or empty input comes back unchanged.
	 */
	public static OrderResult initDataByTimeForOrder(int sort, OrderResult or){
		if(or==null || or.getOrders()==null || or.getOrders().size()==0){
			return or;
		}
		Order[] order=new Order[or.getOrders().size()];
		for (int k = 0; k < or.getOrders().size(); k++) {
			order[k] = or.getOrder(k);
		}
		for (int i = 0; i < order.length; i++) {
			for (int j = order.length - 1; j > i; j--) {
				boolean f = isBiggerForDate(order[i].getDate(),order[j].getDate());
				if (!f) {
					Order temp = order[j];
					order[j] = order[i];
					order[i] = temp;
				}
			}
		}
		ArrayList<Order> alist=new ArrayList<Order>();
		if(sort==0){
			for (int m = 0; m < order.length; m++) {
				alist.add(order[m]);
			}
		}
		else{
			for (int m = order.length-1; m>=0; m--) {
				alist.add(order[m]);
			}
		}
		
		or.setOrders(alist);
		return or;
	}
	
	/**
	 * A set of single characters; isContainsSpit tests for any one of them, so the order and
	 * repeats here do not matter.
	 */
	private static String SPIT = "~!@#$%^&*()<>?{}[]._+/,。！~@#￥%……&*（）——+{}【】《》？、";
	
	/**
	 * Null, "", "0" and "-" all become the "--" placeholder, which getStat and getMinPrice treat
	 * as "no value".
	 */
	public static String replaceNoTime(String re){
		if(re==null || re.equals("")||re.equals("0")||re.equals("-")){
			re="--";
		}
		return re;
	}
	
	/**
	 * re must be non-null, or equals throws.
	 */
	public static String getStat(String re){
		if(re.equals("--")){
			re="无票";
		}
		return re;
	}
	
	/**
	 * Entries look like "<type>#!#<text>". Example: type 1 with train "G1" is stored as "1#!#G1".
	 * Type 0 joins start and end with '-' and adds checi in parentheses. Any other type leaves the
	 * text empty. An entry already present in any type's history is not stored twice.
	 */
	public static void setHistory(Context context, int search_type, String start, String end, String train, String station, String checi) {
		SharedPreferences sp = context.getSharedPreferences(SP_HISTORY,
				Context.MODE_PRIVATE);
		String history = sp.getString("history", "");
		String temp = "";
		if (search_type == 0) {
			temp = search_type + SP_SEARCH_SPLIT +  start + "-" + end + "(" + checi + ")";
		}
		if (search_type == 1) {
			temp = search_type + SP_SEARCH_SPLIT +  train;
		}
		if (search_type == 2) {
			temp = search_type + SP_SEARCH_SPLIT  + station;
		}
		String[] h=getHistory(context, search_type);
		if(h!=null){
			for(String s : h){
				if(s.equals(temp)){
					return;
				}
			}
		}
		// When the history was empty, this leaves a leading separator that the next check strips.
		// The later trims remove a trailing separator or '-', and a stray SP_SEARCH_SPLIT (three
		// characters) at either end.
		history += LauncherActivity.SP_SPLIT + temp;
		if (history.startsWith(LauncherActivity.SP_SPLIT)) {
			history = history.substring(1, history.length());
		}
		if (history.endsWith(LauncherActivity.SP_SPLIT) || history.endsWith("-")) {
			history = history.substring(0, history.length() - 1);
		}
		
		if (history.startsWith(SP_SEARCH_SPLIT)) {
			history = history.substring(3, history.length());
		}
		
		if (history.endsWith(SP_SEARCH_SPLIT)) {
			history = history.substring(0, history.length() - 3);
		}
	
		sp.edit().putString("history", history).commit();
	}
	
	/**
	 * Clears the whole stored string, so the history of every search type is removed.
	 */
	public static void clearHistory(Context context, int search_type) {
		SharedPreferences sp = context.getSharedPreferences(SP_HISTORY,
				Context.MODE_PRIVATE);
		String history = "";
		sp.edit().putString("history", history).commit();
	}
	
	/**
	 * Returns null, not an empty array, when nothing is stored. String.split treats SP_SPLIT as a
	 * regular expression. Entries of all types come back together, and each one starts with its
	 * type and SP_SEARCH_SPLIT.
	 */
	public static String[] getHistory(Context context, int search_type) {
		SharedPreferences sp = context.getSharedPreferences(SP_HISTORY,
				Context.MODE_PRIVATE);
		String history = sp.getString("history", "");
		
		String[] hItem=null;
		if(!history.equals(""))
		{
			hItem=history.split(LauncherActivity.SP_SPLIT);
		}
		return hItem;
	}
	
	/**
	 * Turns a display label into its train-number prefix. An unknown label yields "".
	 */
	public static String getTrainModelValue(String m) {
		String mv = "";
		for (int i = 0; i < TRAIN_MODEL.length; i++) {
			if (m.equals(TRAIN_MODEL[i])) {
				mv = TRAIN_MODEL_VALUES[i];
				break;
			}
		}

		return mv;
	}

	/**
	 * Turns a train number into its label by the first prefix that matches from index 1. Example:
	 * "G123" matches "G" and gives TRAIN_MODEL[2]. "" gives the "all" label.
	 */
	public static String getTrainModel(String m) {
		if (m.equals(TRAIN_MODEL_VALUES[0])) {
			return TRAIN_MODEL[0];
		} else {
			for (int i = 1; i < TRAIN_MODEL_VALUES.length; i++) {
				if (m.startsWith(TRAIN_MODEL_VALUES[i])) {
					return TRAIN_MODEL[i];
				}
			}
			return TRAIN_MODEL[6];// 未知车型，返回普快
		}
	}

	public static int getCardType(String str) {
		return CommTools.getCardType(str);
	}

	public static String getCardName(int id) {
		return CommTools.getCardName(id);
	}

	public static int getCardPosition(String str) {
		return CommTools.getCardPosition(str);
	}

	/**
	 * Skips unpriced tickets and keeps the lowest integer price. Example: "--", "250", "130" gives
	 * "130". With no priced ticket, the start value "10000" is returned. Prices must be whole
	 * numbers, since "12.5" makes Integer.valueOf throw.
	 */
	public static String getMinPrice(Train t) {
		
		String min = "10000";
		for (int i = 0; i < t.getTickets().size(); i++) {
			String p=t.getTickets().get(i).getSeatPrice();
			if(p==null || p.equals("") || p.equals("--")){
				continue;
			}
			if (Integer.valueOf(min) > Integer.valueOf(p)) {
				min = p;
			}
		}
		return min;
	}
	
	public static String getOrderStatus(Order order) {
		String str = getOrderStatus(order.getState());
		return str;
	}
	
	/**
	 * Unlisted state codes, including null-free unknowns, all fall into the last, expired branch.
	 * orderState itself must be non-null.
	 */
	public static String getOrderStatus(String orderState){
		String str;
		if (orderState.equals("2")) {
			str = "已支付";
		} else if (orderState.equals("10")) {
			str = "已出票";
		} else if (orderState.equals("4")) {
			str = "已寄送";
		} else if (orderState.equals("7")) {
			str = "已退款";
		} else if (orderState.equals("0")) {
			str = "可支付";
		} else {
			str = "已失效";
		}
		return str;
	}
	
	public static boolean isContainsSpit(String str){
		char[] ch=SPIT.toCharArray();
		boolean z=false;
		for(int i=0; i<ch.length; i++){
			String s=String.valueOf(ch[i]);
			if(str.contains(s)){
				z=true;
				break;
			}
		}
		return z;
	}
	
	/**
	 * Blank or literal "null"/"NULL" text becomes a prompt label chosen by deep: 0, 1, and any
	 * other level share the third label.
	 */
	public static String getAddress(String str, int deep){
		if(str == null || str.equals("null") || str.equals("NULL")  || str.equals("")){
			if(deep==0){
				str="省份";
			}
			else if(deep==1){
				str="县市";
			}
			else{
				str="区域";
			}
		}
		return str;
	}
	
	public static String getPrice(String str){
		if(str == null || str.equals("null") || str.equals("NULL") || str.equals("")){
			str="0";
		}
		return str;
	}
	
	/**
	 * True when time1 is at least six hours after time2, or when only time1 has ':'. Example:
	 * "14:30" vs "08:30" gives true, and "14:29" vs "08:30" gives false. There is no wrap past
	 * midnight: with time2 from 18:00 on, the hour would have to reach 24 or more, so the result
	 * is false.
	 */
	public static boolean isDiaableTime(String time1, String time2) {
		boolean z = false;
		if (time1.contains(":")) {
			if (!time2.contains(":")) {
				z = true;
			} else {
				String[] s1 = time1.split(":");
				String[] s2 = time2.split(":");
				if (Integer.parseInt(s1[0]) > Integer.parseInt(s2[0])+6) {
					z = true;
				} else if (Integer.parseInt(s1[0]) == Integer.parseInt(s2[0])+6) {
					if (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1])) {
						z = true;
					}
				}
			}
		}
		return z;
	}
	
	/**
	 * Example: "02:05" gives "2小时5分钟", "00:45" gives "45分钟", and "00:00" gives "". Only one
	 * leading zero is dropped. Text without ':' is returned as is.
	 */
	public static String subCostTime(String costtime) {
		if (costtime.contains(":")) {
			String s1, s2;
			String[] s = costtime.split(":");
			if (s[0].equals("00")) {
				s1 = "";
			} else {
				if (s[0].startsWith("0")) {
					s1 = s[0].substring(1, s[0].length())
							+ "小时";
				} else {
					s1 = s[0] + "小时";
				}
			}
			if (s[1].equals("00")) {
				s2 = "";
			} else {
				if (s[1].startsWith("0")) {
					s2 = s[1].substring(1, s[1].length())
							+ "分钟";
				} else {
					s2 = s[1] + "分钟";
				}
			}
			costtime = s1 + s2;
		}
		return costtime;
	}

	/**
	 * Matches the device model string reported by PhoneUtil exactly against
	 * Constants.PHONE_DISABLE.
	 */
	public static boolean isPhoneDisable() {
		String[] models = Constants.PHONE_DISABLE;
		boolean z = false;
		for (String model : models) {
			if (PhoneUtil.getModel().equals(model)) {
				z = true;
				break;
			}
		}
		return z;
	}
	
	/**
	 * Returns the given action, except for one device model string, which gets CALL_PRIVILEGED
	 * instead.
	 */
	public static String actionCall(String actionCall)
	{
		String temp = actionCall;
		if (PhoneUtil.getModel().equals("LNV-Lenovo_A390e"))
		{
			temp = "android.intent.action.CALL_PRIVILEGED";
		}
		return temp;
	}
	
	public static void dialPhone(Context c,String number)
	{
		Intent callIntent = new Intent(actionCall(Intent.ACTION_DIAL), Uri
			.parse("tel:" + number));
			c.startActivity(callIntent);
	}
	
	/**
	 * ACTION_CALL dials at once, and Android requires the CALL_PHONE permission for it.
	 */
	public static void callPhone(Context c, String number)
	{
		Intent callIntent = new Intent(actionCall(Intent.ACTION_CALL), Uri
				.parse("tel:" + number));
		c.startActivity(callIntent);
	}
	
	public static String getCallBoardImageVersion(Context context) {
		String version = "0";
		SharedPreferences sp = context.getSharedPreferences(
				"callBoardImageVersion", Context.MODE_PRIVATE);
		version = sp.getString("callBoardImageVersion", "0");
		return version;
	}

	public static void setCallBoardImageVersion(Context context,String version) {
		SharedPreferences sp = context.getSharedPreferences(
				"callBoardImageVersion", Context.MODE_PRIVATE);
		sp.edit().putString("callBoardImageVersion", version).commit();
	}
	
	/**
	 * Defaults to true when the flag was never stored.
	 */
	public static boolean getSyn(Context context) {
		boolean syn =true;
		SharedPreferences sp = context.getSharedPreferences(
				"com.welnelio.highrail.syn", Context.MODE_PRIVATE);
		syn = sp.getBoolean("com.welnelio.highrail.syn", true);
		return syn;
	}

	public static void setSyn(Context context,boolean syn) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.welnelio.highrail.syn", Context.MODE_PRIVATE);
		sp.edit().putBoolean("com.welnelio.highrail.syn", syn).commit();
	}
	
	/**
	 * The shared module's database is set up before this app's database.
	 */
	public static void initApp(Context context) {
		CommTools.initCommonModuleDataBase(context);
		initDataBase(context);
	}
	
	/**
	 * context must be an Activity, or the cast throws. A start from the launcher sets ICON_FLAG to
	 * "1" and the single preference to false. Otherwise ICON_FLAG is "0" and the preference is
	 * true. When the intent has no categories, ICON_FLAG is left as it was.
	 */
	public static void initStartModel(Context context) {
		Set<String> strings=((Activity) context).getIntent().getCategories();
		if(strings!=null){
			boolean iconflags=strings.contains("android.intent.category.LAUNCHER");
			if(iconflags){
				Constants.ICON_FLAG="1";
				LoginUtil.setSingleSharedPreferences(context,false);
			}
			else{
				Constants.ICON_FLAG="0";
				LoginUtil.setSingleSharedPreferences(context,true);
			}
		}else{
			LoginUtil.setSingleSharedPreferences(context,true);
		}
	}
	
	/**
	 * Returns null if the package lookup fails. A null versionName becomes the text "null" through
	 * the string concatenation.
	 */
	public static String getVersionName(Context context) {
    	String mCurrentVersionName=null;
        PackageManager packageManager = context.getPackageManager();
        try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			mCurrentVersionName =packageInfo.versionName+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
    	return mCurrentVersionName;
    }
   
	/**
	 * True until setFirstHelp has stored the current version name, so the help shows again after
	 * each version change.
	 */
	public static boolean isFirstHelp(Context context) {
		String sp_tag="com.welnelio.highrail.helpversion";
		boolean firstHelp = true;
		String version = context.getSharedPreferences(sp_tag,
				Context.MODE_PRIVATE).getString(sp_tag, "");
		String mCurrentVersionName=getVersionName(context);

		if (version.equals("") || !version.equals(mCurrentVersionName)) {
			firstHelp = true;
		} else {
			firstHelp = false;
		}
		return firstHelp;
	}
	
	public static void setFirstHelp(Context context) {
		String sp_tag="com.welnelio.highrail.helpversion";
		String mCurrentVersionName=getVersionName(context);
		context.getSharedPreferences(sp_tag, Context.MODE_PRIVATE).edit()
				.putString(sp_tag, mCurrentVersionName).commit();
	}

	/**
	 * Synchronized on the class, so two concurrent calls cannot copy the file at the same time.
	 * The version is recorded only after the copy finishes. If the copy throws, the old value
	 * stays and the next call copies again.
	 */
	public static synchronized void initDataBase(Context context) {
		String sp_tag="com.welnelio.highrail.dbversion";
		String version = context.getSharedPreferences(sp_tag,
				Context.MODE_PRIVATE).getString(sp_tag, "");
		String mCurrentVersionName=getVersionName(context);
		if (version.equals("") || !version.equals(mCurrentVersionName)) {
			try {
				File all = context.getDatabasePath("highrail.db");
				File dir = all.getParentFile();
				// The databases directory may not exist before the first database is opened, so it
				// is created here.
				if (!dir.exists())
					dir.mkdirs();
				if (all.exists())
					all.delete();

				File allCityDatabaseName = all;
				InputStream cityIn = context.getResources().openRawResource(
						R.raw.highrail);

				FileOutputStream cityfos = new FileOutputStream(
						allCityDatabaseName);
				byte[] citybuffer = new byte[18 * 1000];
				int citycount = 0;
				while ((citycount = cityIn.read(citybuffer)) > 0) {
					cityfos.write(citybuffer, 0, citycount);
				}
				cityfos.close();
				cityIn.close();

				SharedPreferences sp = context.getSharedPreferences(sp_tag,
						Context.MODE_PRIVATE);
				sp.edit().putString(sp_tag, mCurrentVersionName).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True for the two info labels at TRAIN_MODEL indexes 1 and 2.
	 */
	public static boolean isGD(Train train) {
		boolean f = false;
		if (train.getInfo().equals("动车")
				|| train.getInfo().equals("高速")) {
			f = true;
		}
		return f;
	}

	/**
	 * When the margin from DateUtil.getMargin is 0, the result is true only if time2 is at least
	 * six hours after the current time. Any other margin gives true, and any exception gives
	 * false. Spaces are always removed, since every string contains "".
	 */
	public static boolean isTimeDisable(String time2, String date) {
		boolean f = false;
		int i = DateUtil.getMargin(date, DateUtil.getCurrentDate());
		String time1 = DateUtil.getCurrentTime();
		try {
			if (time2.contains("")) {
				time2 = time2.replaceAll(" ", "");
			}

			if (time1.contains("")) {
				time1 = time1.replaceAll(" ", "");
			}

			if (i == 0) {
				boolean time = isDiaableTime(time2, time1);
				if (time) {
					f = true;
				}
			}
			else {
				f = true;
			}
		} catch (Exception e) {
			return false;
		}
		return f;
	}

	/**
	 * True when the margin from DateUtil.getMargin between the search date and today is between 0
	 * and 9, inclusive.
	 */
	public static boolean isDateDisable(SearchParams sp) {
		boolean f = false;
		String date = sp.getDate();
		int i = DateUtil.getMargin(date, DateUtil.getCurrentDate());
		if (i >= 0 && i <= 9) {
			f = true;
		}
		return f;
	}
	
	
}
