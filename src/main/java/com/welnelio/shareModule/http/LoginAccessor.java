/*
 * Client calls to a remote user-center service for SMS codes, passwords, registration, login,
 * profile reads and edits, frequent contacts, postal addresses, muid-to-phone lookup and token
 * checks. Every method except checkTokenId follows the same path: it builds nested HashMaps, turns
 * them into one JSON string through CommTools.getJSONObject, and posts that string as the form
 * field "req", together with "exportType", to the user-center base URL plus an endpoint name. It
 * then parses the JSON reply into an entity. Network and parse errors are printed and swallowed
 * everywhere except the HTTP call in getPhoneFromMuid, so callers mostly learn of failure from a
 * null or partly filled result. The contact and address calls read the current muid from
 * LoginUtil.getUserInfo, so they need that call to return a user object.
 */
package com.welnelio.shareModule.http;

import android.content.Context;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.comm.ResourceAccessor;
import com.welnelio.shareModule.db.AreaDBHelper;
import com.welnelio.shareModule.db.CityDBHelper;
import com.welnelio.shareModule.db.ProvinceDBHelper;
import com.welnelio.shareModule.entities.AddResult;
import com.welnelio.shareModule.entities.ChangeUserResult;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.ContactList;
import com.welnelio.shareModule.entities.LoginResult;
import com.welnelio.shareModule.entities.PasswordRequest;
import com.welnelio.shareModule.entities.PasswordResult;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.entities.PostalInfoList;
import com.welnelio.shareModule.entities.RegisterRequest;
import com.welnelio.shareModule.entities.RegisterResult;
import com.welnelio.shareModule.entities.SmsCodeResult;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.security.Cryptogram;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.shareModule.utils.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request methods and no fields. Each method waits for
 * HttpHelper.doRequestForString to return before it parses anything.
 */
public class LoginAccessor {

	/**
	 * 获取验证码
	 */
	public static SmsCodeResult getSmsCode(Context context, String phone) {
		// The result is created before the request, so this method never returns null. On any
		// failure the caller gets an object whose result and description were never assigned.
		SmsCodeResult result = new SmsCodeResult();

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("phone", phone);

		reqMap.put("smsid", "1");

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "CreateSmsCode");

		// Only the flat top-level map is serialized here. Unlike the other user-center calls, this
		// request has no nested JSON object.
		String req = CommTools.getJSONObject(reqMap).toString();

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "createSmsCode.do?";

		String buffer = null;

		try {
			// Any exception from the HTTP layer is printed and leaves buffer null, which the check
			// below treats as no reply.
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				String resultCode = StringUtil.parseString(jsonObject
						.optString("result"));
				// The description is copied only together with a non-null result code, so the two
				// fields are filled as a pair.
				if (null != resultCode) {
					result.result = resultCode;
					result.description = StringUtil.parseString(jsonObject
							.optString("description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 设置密码
	 */
	public static PasswordResult setPassword(Context context,
			PasswordRequest request) {
		// Stays null unless a non-empty reply parses as JSON. A null return therefore means there
		// was no usable reply, not that the server refused the new password.
		PasswordResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		// The password fields go into their own JSON object nested under setPwdInfo, not flat in
		// the top-level request.
		HashMap<String, Object> pwdMap = new HashMap<String, Object>();
		pwdMap.put("setPwdType", request.setPwdType);
		pwdMap.put("phone", request.phone);
		pwdMap.put("ticket", request.ticket);
		pwdMap.put("newPassword", request.newPassword);

		JSONObject pwdInfo = CommTools.getJSONObject(pwdMap);
		reqMap.put("setPwdInfo", pwdInfo);

		// Device details from PhoneUtil are sent as mcip_MobileInfo. register and login build the
		// same five keys.
		HashMap<String, Object> mobileMap = new HashMap<String, Object>();
		mobileMap.put("mdn", PhoneUtil.getMdn(context));
		mobileMap.put("imsi", PhoneUtil.getImsi(context));
		mobileMap.put("meid", PhoneUtil.getEsn(context));
		mobileMap.put("osplatform", "android");
		mobileMap.put("model", PhoneUtil.getModel());

		JSONObject mobileInfo = CommTools.getJSONObject(mobileMap);
		reqMap.put("mcip_MobileInfo", mobileInfo);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "passinfo");

		HashMap<String, String> maps = new HashMap<String, String>();
		// Serializing reqMap here includes the nested JSONObjects already stored in it, so they
		// have to be built before this line.
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "setPassword.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				// The result object is made only after the body parsed, so a malformed body
				// returns null instead of an empty result.
				result = new PasswordResult();
				result.spid = StringUtil.parseString(jsonObject.optString("spid"));
				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.muid = StringUtil.parseString(jsonObject.optString("muid"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 注册
	 */
	public static RegisterResult register(Context context,
			RegisterRequest register) {
		// A null return means the request failed or the body was not JSON. The server's own
		// verdict is carried in result.result.
		RegisterResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		// Every RegisterRequest field is copied as given, with no check in this method.
		HashMap<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put("phone", register.phone);
		registerMap.put("checkMobileId", register.checkMobileId);
		registerMap.put("realName", register.realName);
		registerMap.put("email", register.email);
		registerMap.put("sex", register.sex);
		registerMap.put("certificateType", register.certificateType);
		registerMap.put("certificateCode", register.certificateCode);
		registerMap.put("password", register.password);
		registerMap.put("regioncode", register.regioncode);

		JSONObject registerInfo = CommTools.getJSONObject(registerMap);
		reqMap.put("registerInfo", registerInfo);

		HashMap<String, Object> mobileMap = new HashMap<String, Object>();
		mobileMap.put("mdn", PhoneUtil.getMdn(context));
		mobileMap.put("imsi", PhoneUtil.getImsi(context));
		mobileMap.put("meid", PhoneUtil.getEsn(context));
		mobileMap.put("osplatform", "android");
		mobileMap.put("model", PhoneUtil.getModel());
		JSONObject mobileInfo = CommTools.getJSONObject(mobileMap);
		reqMap.put("mcip_MobileInfo", mobileInfo);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "userregistry");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "userRegistry.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new RegisterResult();
				result.spid = StringUtil.parseString(jsonObject.optString("spid"));
				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.muid = StringUtil.parseString(jsonObject.optString("muid"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 登录
	 */
	public static LoginResult login(Context context, String name,
			String password) {
		// Stays null when there is no reply or the reply is not JSON. Otherwise spid, result,
		// muid, ticket, tokenid and description come from the reply.
		LoginResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		HashMap<String, Object> authMap = new HashMap<String, Object>();
		authMap.put("authenname", name);
		authMap.put("password", password);

		// isneedticket is sent as "1" here, whereas checkTokenId sends "0" for the same key.
		authMap.put("isneedticket", "1");

		// The token flag is added only when LoginUtil.getSingleSharedPreferences returns true.
		// Otherwise the key is absent and the mcipToken read below may come back empty.
		if (LoginUtil.getSingleSharedPreferences(context)) {
			authMap.put("isneedmciptoken", "1");
		}

		JSONObject authInfo = CommTools.getJSONObject(authMap);
		reqMap.put("authInfo", authInfo);

		HashMap<String, Object> mobileMap = new HashMap<String, Object>();
		mobileMap.put("mdn", PhoneUtil.getMdn(context));
		mobileMap.put("imsi", PhoneUtil.getImsi(context));
		mobileMap.put("meid", PhoneUtil.getEsn(context));
		mobileMap.put("osplatform", "android");
		mobileMap.put("model", PhoneUtil.getModel());
		JSONObject mobileInfo = CommTools.getJSONObject(mobileMap);
		reqMap.put("mcip_MobileInfo", mobileInfo);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "userAuth");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();

		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "userAuth.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new LoginResult();
				result.spid = StringUtil.parseString(jsonObject.optString("spid"));
				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.muid = StringUtil.parseString(jsonObject.optString("muid"));
				result.ticket = StringUtil.parseString(jsonObject.optString("ticket"));
				// The reply key mcipToken is stored in the field tokenid. checkTokenId takes such
				// a token as its argument and sends it as mciptoken.
				result.tokenid = StringUtil.parseString(jsonObject.optString("mcipToken"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 获取用户信息
	 */
	public static UserInfo getUserInfo(Context context, String muid) {
		UserInfo info = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		HashMap<String, Object> authUserMap = new HashMap<String, Object>();
		authUserMap.put("authentype", "1");
		// The lookup key is the muid, sent under authenname.
		authUserMap.put("authenname", muid);
		authUserMap.put("maxage", "1");

		JSONObject authUserInfo = CommTools.getJSONObject(authUserMap);
		reqMap.put("authUserInfo", authUserInfo);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "userinfo");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "userInfo.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				// info exists from here on. If the nested parse below throws, the caller still
				// receives an object with result, description and spid set but no personal fields.
				info = new UserInfo();
				info.result = StringUtil.parseString(jsonObject.optString("result"));
				info.description = StringUtil.parseString(jsonObject.optString("description"));
				info.spid = StringUtil.parseString(jsonObject.optString("spid"));

				// The personal block is read back as text and parsed a second time. When that text
				// is not a JSON object, the JSONException handler returns the partly filled info
				// from above.
				String userInfo = StringUtil.parseString(jsonObject.optString("mcip_PersonalInfo"));
				JSONObject userInfoObject = new JSONObject(userInfo);
				info.muid = StringUtil.parseString(userInfoObject.optString("muid"));
				info.custId = StringUtil.parseString(userInfoObject.optString("custid"));
				// The reply key provinceid is stored in the field spelled povinceid.
				info.povinceid = StringUtil.parseString(userInfoObject.optString("provinceid"));
				info.areaid = StringUtil.parseString(userInfoObject.optString("areaid"));
				info.realname = StringUtil.parseString(userInfoObject.optString("realname"));
				info.username = StringUtil.parseString(userInfoObject.optString("username"));
				info.nickname = StringUtil.parseString(userInfoObject.optString("nickname"));
				info.certificatetype = StringUtil.parseString(userInfoObject.optString("certificatetype"));
				info.certificatecode = StringUtil.parseString(userInfoObject.optString("certificatecode"));
				info.sex = StringUtil.parseString(userInfoObject.optString("sex"));
				info.email = StringUtil.parseString(userInfoObject.optString("email"));
				info.regioncode = StringUtil.parseString(userInfoObject.optString("regioncode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * 修改用户信息
	 */
	public static ChangeUserResult changeUserInfo(Context context, UserInfo info) {

		// Null means there was no usable reply. Only the outcome code and description are
		// returned, not the updated profile.
		ChangeUserResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		// Only six UserInfo fields are sent. Nickname, username, provinceid, areaid and regioncode
		// are not part of this update.
		HashMap<String, Object> userMap = new HashMap<String, Object>();
		userMap.put("muid", info.muid);
		userMap.put("realname", info.realname);
		userMap.put("certificatetype", info.certificatetype);
		userMap.put("certificatecode", info.certificatecode);
		userMap.put("sex", info.sex);
		userMap.put("email", info.email);

		JSONObject userInfo = CommTools.getJSONObject(userMap);
		// The profile goes out under the same key, mcip_PersonalInfo, that getUserInfo reads from
		// its reply.
		reqMap.put("mcip_PersonalInfo", userInfo);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "usermodify");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "userModify.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new ChangeUserResult();

				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 添加修改联系人
	 */
	public static AddResult addContact(Context context, Contact contact,
			String type) {

		AddResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		HashMap<String, Object> contactMap = new HashMap<String, Object>();
		// The muid comes from the stored user in LoginUtil, not from the contact. If getUserInfo
		// returns null, this line throws before any request is made.
		contactMap.put("muid", LoginUtil.getUserInfo(context).muid);
		// type is passed through unchanged as opType. The same call covers adding and editing, and
		// only this value tells them apart.
		contactMap.put("opType", type);
		contactMap.put("id", contact.id);
		contactMap.put("realname", contact.name);
		contactMap.put("isDefault", contact.isDefault);
		contactMap.put("certificatetype", contact.cardType);
		contactMap.put("certificatecode", contact.cardNo);
		contactMap.put("phone", contact.phone);
		contactMap.put("sex", contact.sex);
		contactMap.put("birthday", contact.birthday);

		JSONObject contactObject = CommTools.getJSONObject(contactMap);
		reqMap.put("frequentUserItem", contactObject);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "uploadFrequentUser");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "uploadFrequentUser.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new AddResult();

				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
				// The id is first read as text, so an absent or empty id skips getInt. A present
				// but non-numeric id makes getInt throw, which leaves result with result and
				// description set and id untouched.
				String id = StringUtil.parseString(jsonObject.optString("id"));
				if (!StringUtil.isEmpty(id)) {
					result.id = jsonObject.getInt("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 获取联系人
	 */
	public static ContactList getContacts(Context context, int type) {

		// Null means no usable reply. A non-null list may still be partial, as described at the
		// loop below.
		ContactList result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "queryFrequentUser");

		reqMap.put("muid", LoginUtil.getUserInfo(context).muid);

		// The int type is sent as isDefault to filter the query. getAddress sends its type the
		// same way.
		reqMap.put("isDefault", type);

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "queryFrequentUser.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new ContactList();

				// A reply without frequentUserItems yields an empty list that has only result and
				// description filled.
				if (jsonObject.has("frequentUserItems")) {
					JSONArray jsonArray = jsonObject
							.optJSONArray("frequentUserItems");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Contact item = new Contact();
						// id, certificatetype and isDefault are read with getInt, so a missing or
						// non-numeric value in any item throws and ends the loop. For example, if
						// the third item lacks id, the list keeps two items, but result and
						// description below are never set.
						item.id = json.getInt("id");
						item.name = StringUtil.parseString(json.optString("realname"));
						item.phone = StringUtil.parseString(json.optString("phone"));
						item.cardType = json.getInt("certificatetype");
						item.cardNo = StringUtil.parseString(json.optString("certificatecode"));
						item.birthday =StringUtil.parseString(json.optString("birthday"));
						item.isDefault = json.getInt("isDefault");
						item.sex =StringUtil.parseString(json.optString("sex"));
						result.addItem(item);
					}
				}
				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 添加修改收货地址
	 */
	public static AddResult addAddress(Context context, PostalInfo info,
			String type) {

		// Null only when there was no reply or it was not JSON. Otherwise the id handling matches
		// addContact.
		AddResult result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		HashMap<String, Object> addressMap = new HashMap<String, Object>();
		// As in addContact, the muid comes from LoginUtil's stored user, and a null user throws
		// here.
		addressMap.put("muid", LoginUtil.getUserInfo(context).muid);
		addressMap.put("opType", type);
		addressMap.put("id", info.id);
		// PostalInfo fields map to server names here. postalname becomes receiverName and
		// postaladdr becomes fullAddress. postalprovince, postalcity and postalarea are sent as
		// provinceCode, cityCode and districtCode, so they must hold codes when this method is
		// called.
		addressMap.put("receiverName", info.postalname);
		addressMap.put("phone", info.postalphone);
		addressMap.put("fullAddress", info.postaladdr);
		addressMap.put("zipCode", info.postalcode);
		addressMap.put("provinceCode", info.postalprovince);
		addressMap.put("cityCode", info.postalcity);
		addressMap.put("districtCode", info.postalarea);

		// isDefault is sent only when type is exactly "1"; for any other opType the key is left
		// out. type must not be null, because equals is called on it.
		if (type.equals("1")) {
			addressMap.put("isDefault", info.postalisDefault);
		}

		JSONObject addressObject = CommTools.getJSONObject(addressMap);
		reqMap.put("addressInfoItem", addressObject);

		reqMap.put("spid", LoginUtil.getSpid(context));

		reqMap.put("version", LoginUtil.getVersionName(context));

		reqMap.put("schema", "uploadAddressInfo");

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "uploadAddressInfo.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new AddResult();

				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
				// An empty or absent id is skipped. A non-numeric id throws from getInt, leaving
				// the id unset while result and description are kept.
				String id = StringUtil.parseString(jsonObject.optString("id"));
				if (!StringUtil.isEmpty(id)) {
					result.id = jsonObject.getInt("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 获取收货地址
	 */
	public static PostalInfoList getAddress(Context context, int type) {

		// Null means no usable reply. A non-null list may be cut short when an item fails to
		// parse.
		PostalInfoList result = null;

		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("spid", LoginUtil.getSpid(context));
		reqMap.put("version", LoginUtil.getVersionName(context));
		reqMap.put("schema", "queryAddressInfo");
		// A null stored user throws here, before the request is built.
		reqMap.put("muid", LoginUtil.getUserInfo(context).muid);
		reqMap.put("isDefault", type);

		HashMap<String, String> maps = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();
		maps.put("req", req);
		maps.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "queryAddressInfo.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url, HttpHelper.HTTP_POST, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				result = new PostalInfoList();

				// Without addressInfoItems the list stays empty, and only result and description
				// are filled.
				if (jsonObject.has("addressInfoItems")) {
					JSONArray jsonArray = jsonObject
							.optJSONArray("addressInfoItems");
					// The three helpers turn the codes in each reply item into names. As a result,
					// postalprovince, postalcity and postalarea hold names in objects returned
					// here, while addAddress expects codes in the same fields.
					ProvinceDBHelper pdb = new ProvinceDBHelper(context);
					CityDBHelper cdb = new CityDBHelper(context);
					AreaDBHelper adb = new AreaDBHelper(context);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						PostalInfo item = new PostalInfo();
						// id is read with getInt, so a missing or non-numeric id throws and ends
						// the loop. Earlier items remain in the list, and result and description
						// stay unset.
						item.id = json.getInt("id");
						item.postalname = StringUtil.parseString(json.optString("receiverName"));
						item.postalphone = StringUtil.parseString(json.optString("phone"));
						item.postaladdr = StringUtil.parseString(json.optString("fullAddress"));
						item.postalcode = StringUtil.parseString(json.optString("zipCode"));
						item.postalarea = adb.getAreaName(json
								.optString("districtCode"));
						item.postalcity = cdb.getCityName(json
								.optString("cityCode"));
						item.postalprovince = pdb.getProvinceName(json
								.optString("provinceCode"));
						// isDefault is kept as the raw string here, whereas getContacts reads its
						// isDefault with getInt.
						item.postalisDefault = json.optString("isDefault");
						if (adb != null) {
							adb.close();
						}
						if (cdb != null) {
							cdb.close();
						}
						if (pdb != null) {
							pdb.close();
						}
						result.addItem(item);
					}
				}
				result.result = StringUtil.parseString(jsonObject.optString("result"));
				result.description = StringUtil.parseString(jsonObject.optString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 根据muid获取手机号
	 */
	public static String getPhoneFromMuid(Context context, String muid)
			throws Exception {
		// Unlike the other calls, failures of the HTTP request reach the caller through the
		// declared Exception. Only the parsing of the reply is caught.
		HashMap<String, Object> reqMap = new HashMap<String, Object>();

		// The muid is not sent as plain text. A timestamp and the muid, in that order, are
		// encrypted together with the sp secret, and only the resulting string travels as
		// encryptMuidValue.
		String timeStamp = CommTools.getTimeStamp();
		List<String> list = new ArrayList<String>();
		list.add(timeStamp);
		list.add(muid);
		String encryptStr = Cryptogram.encrypt(list,
				ResourceAccessor.getUserCenterSpSecret(context));

		// spid comes from ResourceAccessor.getUserCenterSpId rather than LoginUtil.getSpid,
		// pairing it with the getUserCenterSpSecret used above.
		reqMap.put("spid", ResourceAccessor.getUserCenterSpId(context));
		reqMap.put("version", LoginUtil.getVersionName(context));
		reqMap.put("encryptMuidValue", encryptStr);

		HashMap<String, String> map = new HashMap<String, String>();
		String req = CommTools.getJSONObject(reqMap).toString();

		map.put("req", req);
		map.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context)
				+ "muidToMdn.do?";

		String buffer = HttpHelper.doRequestForString(context, url,
				HttpHelper.HTTP_POST, map);

		// Stays null when the body is null or empty.
		String phone = null;

		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);
				String result = StringUtil.parseString(jsonObject.optString("result"));
				phone = StringUtil.parseString(jsonObject.optString("phone"));

				// A phone is returned only when result is exactly "0". Any other code gives null
				// even if the reply also carries a phone value. For example, result "0" returns
				// that phone, and result "1" returns null.
				if (!result.equals("0")) {
					phone = null;
				}
			} catch (Exception e) {
				// Any exception during parsing, not only JSONException, is caught and yields null.
				e.printStackTrace();
				phone = null;
			}
		}

		return phone;
	}

	/**
	 * 检查tokenid
	 */
	public static LoginResult checkTokenId(Context context, String tokenid) {

		// result stays null until the very end, so each early return below hands back null.
		LoginResult result = null;
		LoginResult lr = null;
		// The fields go out by GET as plain parameters, not wrapped in a JSON req field. The spid
		// source is the same as in getPhoneFromMuid.
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqMap.put("spid", ResourceAccessor.getUserCenterSpId(context));

		reqMap.put("isneedticket", "0");

		reqMap.put("ssoType", "3");

		reqMap.put("mciptoken", tokenid);

		reqMap.put("exportType", LoginUtil.exportType);

		String url = ResourceAccessor.getUserCenterUrl(context) + "userCheck.do?";

		String buffer = null;

		try {
			buffer = HttpHelper.doRequestForString(context, url,
					HttpHelper.HTTP_GET, reqMap);

			Log.d("******************* checkTokenId", buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != buffer && !"".equals(buffer)) {
			try {
				JSONObject jsonObject = new JSONObject(buffer);

				String isLogin = StringUtil.parseString(jsonObject.optString("isLogin"));

				String response = StringUtil.parseString(jsonObject.optString("encryptTicketValue"));
				
				// An isLogin of "1" returns null at once, before any decryption, so to the caller
				// it looks the same as a failed request.
				if (isLogin.equals("1")) {
					return result;
				}

				// encryptTicketValue is decrypted with the sp secret into a string array.
				// checkDigest must accept that array before any of its entries are used.
				String[] str = Cryptogram.decrypt(response,
						ResourceAccessor.getUserCenterSpSecret(context), true);

				if (Cryptogram.checkDigest(str)) {
					lr = new LoginResult();
					// Fields are taken by fixed position: index 2 is the muid, 3 the result, 4 the
					// description and 5 the ticket, while indexes 0 and 1 are not copied. A
					// shorter array throws here, and the catch below returns null.
					lr.muid = str[2];
					lr.result = str[3];
					lr.description = str[4];
					lr.ticket = str[5];
				} else {
					// A failed digest check returns null, the same as having no reply.
					Log.d("**********************checkTokenId", "digest 两次不相同");
					return result;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from decryption, is printed and gives null.
				return result;
			}
		}
		// Reached after a successful digest check, or with no usable reply, in which case lr is
		// still null. A LoginResult built here has no spid or tokenid set.
		result = lr;

		return result;
	}
}
