/*
 * Stand-in for the user server: accounts, SMS codes, login tickets, profiles, passwords, single sign-on and the user-centre menu.
 * Accounts live in memory. It cannot send an SMS: it prints the code (and a reset password) and keeps it.
 * Every call but userCheck.do (a GET of plain values) is a form with req (a JSON object) and exportType=json; answers carry
 * result ("0" ok) and description.
 */
package com.welnelio.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserServer {
	public static final String OK = "0";
	public static final String UNKNOWN_USER = "100003";
	public static final String REGISTERED = "100004";
	public static final String WRONG_CODE = "100005";
	public static final String WRONG_PASSWORD = "100007";

	/** One account: its phone, password, muid, the ticket and token of its last login, and its profile (mcip_PersonalInfo fields). */
	public static final class Account {
		public final String phone;
		public String password;
		public final String muid;
		public String ticket = "";
		public String mcipToken = "";
		public final Map<String, String> profile = new LinkedHashMap<String, String>();

		Account(String phone, String password, String muid) {
			this.phone = phone;
			this.password = password;
			this.muid = muid;
			for (String field : new String[] { "muid", "custid", "provinceid", "areaid", "realname", "username",
					"nickname", "certificatetype", "certificatecode", "sex", "email", "regioncode" }) {
				profile.put(field, "");
			}
			profile.put("muid", muid);
			profile.put("custid", "C" + muid);
			profile.put("username", phone);
		}
	}

	private static final List<Account> ACCOUNTS = new ArrayList<Account>();
	private static final Map<String, String> SMS_CODES = new HashMap<String, String>();
	private static final Random RANDOM = new Random();

	private UserServer() {
	}

	static void register() {
		StubServer.route("/uc/createSmsCode.do", UserServer::createSmsCode);
		StubServer.route("/uc/userRegistry.do", UserServer::userRegistry);
		StubServer.route("/uc/userAuth.do", UserServer::userAuth);
		StubServer.route("/uc/userInfo.do", UserServer::userInfo);
		StubServer.route("/uc/setPassword.do", UserServer::setPassword);
		registerProfile();
		registerSingleSignOn();
		registerUserCenter();
	}

	/** The user centre: profile changes. (Password changes are setPassword's type "2".) */
	static void registerProfile() {
		StubServer.route("/uc/userModify.do", UserServer::userModify);
	}

	/** The passport user centre's menu, from data/usercenter. */
	static void registerUserCenter() {
		StubServer.route("/uc/queryUserCenter.do", UserServer::queryUserCenter);
	}

	/** Answers the menu items of the asked businessId: level-1 items and the level-2 items under them. */
	private static void queryUserCenter(StubServer.Request r) throws Exception {
		String[] names = { "menuId", "parentId", "level", "name", "engName", "menuCode", "order", "packageName",
				"actionName", "type" };
		Map<String, Object> req = req(r);
		StringBuilder items = new StringBuilder();
		for (String line : StubServer.data("usercenter")) {
			String[] values = line.split("\\|", -1);
			if (!values[0].equals(str(req, "businessId"))) {
				continue;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				item.put(names[i], values[i + 1]);
			}
			items.append(items.length() == 0 ? "" : ",").append(CallBoardServer.json(item));
		}
		r.reply("{\"spid\":" + CallBoardServer.quote(str(req, "spid")) + ",\"result\":\"" + OK
				+ "\",\"description\":\"\",\"userCenterBoxList\":[" + items + "]}");
	}

	/** Opens an account (as registering does). */
	public static synchronized Account account(String phone, String password) {
		Account account = new Account(phone, password, String.valueOf(100000001L + ACCOUNTS.size()));
		ACCOUNTS.add(account);
		return account;
	}

	public static synchronized Account byPhone(String phone) {
		for (Account account : ACCOUNTS) {
			if (account.phone.equals(phone)) {
				return account;
			}
		}
		return null;
	}

	public static synchronized Account byMuid(String muid) {
		for (Account account : ACCOUNTS) {
			if (account.muid.equals(muid)) {
				return account;
			}
		}
		return null;
	}

	public static synchronized Account byTicket(String ticket) {
		for (Account account : ACCOUNTS) {
			if (!ticket.isEmpty() && account.ticket.equals(ticket)) {
				return account;
			}
		}
		return null;
	}

	/** The SMS code last sent to the phone, or null. */
	public static synchronized String smsCode(String phone) {
		return SMS_CODES.get(phone);
	}

	private static synchronized void createSmsCode(StubServer.Request r) throws Exception {
		Map<String, Object> req = req(r);
		String phone = str(req, "phone");
		if (byPhone(phone) != null) {
			answer(r, REGISTERED, "该手机号码已被注册");
			return;
		}
		String code = digits(6);
		SMS_CODES.put(phone, code);
		System.out.println("SMS to " + phone + ": 您的注册验证码为" + code);
		answer(r, OK, "验证码已通过短信发送至" + phone + "，请注意查收");
	}

	private static synchronized void userRegistry(StubServer.Request r) throws Exception {
		Map<String, Object> info = obj(req(r), "registerInfo");
		String phone = str(info, "phone");
		if (byPhone(phone) != null) {
			answer(r, REGISTERED, "该手机号码已被注册");
		} else if (str(info, "checkMobileId").isEmpty() || !str(info, "checkMobileId").equals(SMS_CODES.get(phone))) {
			answer(r, WRONG_CODE, "短信验证码错误");
		} else {
			SMS_CODES.remove(phone);
			Account account = account(phone, str(info, "password"));
			account.profile.put("realname", str(info, "realName"));
			account.profile.put("email", str(info, "email"));
			account.profile.put("sex", str(info, "sex"));
			account.profile.put("certificatetype", str(info, "certificateType"));
			account.profile.put("certificatecode", str(info, "certificateCode"));
			account.profile.put("regioncode", str(info, "regioncode"));
			answer(r, OK, "注册成功", "muid", account.muid);
		}
	}

	private static synchronized void userAuth(StubServer.Request r) throws Exception {
		Map<String, Object> info = obj(req(r), "authInfo");
		Account account = byPhone(str(info, "authenname"));
		if (account == null) {
			answer(r, UNKNOWN_USER, "该手机号码尚未注册");
		} else if (!account.password.equals(str(info, "password"))) {
			answer(r, WRONG_PASSWORD, "密码错误，请重新输入");
		} else {
			account.ticket = "1".equals(str(info, "isneedticket")) ? "T" + digits(16) : "";
			account.mcipToken = "1".equals(str(info, "isneedmciptoken")) ? "K" + digits(16) : "";
			answer(r, OK, "登录成功", "muid", account.muid, "ticket", account.ticket, "mcipToken", account.mcipToken);
		}
	}

	private static synchronized void userInfo(StubServer.Request r) throws Exception {
		Account account = byMuid(str(obj(req(r), "authUserInfo"), "authenname"));
		if (account == null) {
			answer(r, UNKNOWN_USER, "用户不存在");
		} else {
			answer(r, OK, "", "mcip_PersonalInfo", account.profile);
		}
	}

	/** Stores the profile fields the client sends for the account of its muid. */
	private static synchronized void userModify(StubServer.Request r) throws Exception {
		Map<String, Object> info = obj(req(r), "mcip_PersonalInfo");
		Account account = byMuid(str(info, "muid"));
		if (account == null) {
			answer(r, UNKNOWN_USER, "用户不存在");
			return;
		}
		for (String field : new String[] { "realname", "certificatetype", "certificatecode", "sex", "email" }) {
			account.profile.put(field, str(info, field));
		}
		answer(r, OK, "资料修改成功");
	}

	/** setPwdType "2": a change, for the account whose login gave the ticket (the client checked the old password by that login). */
	private static synchronized void changePassword(StubServer.Request r, Map<String, Object> info) throws Exception {
		Account account = byTicket(str(info, "ticket"));
		if (account == null) {
			answer(r, UNKNOWN_USER, "登录已失效，请重新登录");
			return;
		}
		account.password = str(info, "newPassword");
		answer(r, OK, "密码修改成功", "muid", account.muid);
	}

	/** setPwdType "1": forgotten password, the server sets a new one for the phone. */
	private static synchronized void setPassword(StubServer.Request r) throws Exception {
		Map<String, Object> info = obj(req(r), "setPwdInfo");
		if ("1".equals(str(info, "setPwdType"))) {
			Account account = byPhone(str(info, "phone"));
			if (account == null) {
				answer(r, UNKNOWN_USER, "该手机号码尚未注册");
				return;
			}
			account.password = digits(6);
			System.out.println("SMS to " + account.phone + ": 您的新密码为" + account.password);
			answer(r, OK, "密码已重置，新密码为" + account.password + "，请登录后及时修改", "muid", account.muid);
		} else if ("2".equals(str(info, "setPwdType"))) {
			changePassword(r, info);
		} else {
			answer(r, "1", "不支持的操作");
		}
	}

	// Single sign-on with the hall app: the hall keeps a token (mcipToken) of its user; userCheck.do answers who it
	// belongs to, encrypted with the secret the user centre shares with the app's spid; muidToMdn.do the phone.

	/** The secret shared with the app's spid (its R.string.SPSecret). */
	static final String SP_SECRET = "hr-uc-2012-sp-secret";

	private static void registerSingleSignOn() {
		StubServer.route("/uc/userCheck.do", UserServer::userCheck);
		StubServer.route("/uc/muidToMdn.do", UserServer::muidToMdn);
	}

	/** Issues the account a new token, as the hall app gets one when its user logs in there (hex: it travels raw in a GET). */
	public static synchronized String token(Account account) {
		account.mcipToken = String.format("%016x", RANDOM.nextLong());
		return account.mcipToken;
	}

	public static synchronized Account byToken(String token) {
		for (Account account : ACCOUNTS) {
			if (!token.isEmpty() && account.mcipToken.equals(token)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * GET spid, isneedticket, ssoType, mciptoken: isLogin "1" for a token nobody holds; else isLogin "0" and
	 * encryptTicketValue = [spid, timestamp, muid, result, description, ticket] encrypted.
	 */
	private static synchronized void userCheck(StubServer.Request r) throws Exception {
		String spid = CallBoardServer.quote(r.param("spid"));
		Account account = byToken(r.param("mciptoken"));
		if (account == null) {
			r.reply("{\"spid\":" + spid + ",\"isLogin\":\"1\",\"encryptTicketValue\":\"\"}");
			return;
		}
		account.ticket = "1".equals(r.param("isneedticket")) ? "T" + digits(16) : "";
		String value = encrypt(r.param("spid"), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), account.muid,
				OK, "登录成功", account.ticket);
		r.reply("{\"spid\":" + spid + ",\"isLogin\":\"0\",\"encryptTicketValue\":" + CallBoardServer.quote(value) + "}");
	}

	/** req {spid, version, encryptMuidValue = [timestamp, muid] encrypted}: the account's phone. */
	private static synchronized void muidToMdn(StubServer.Request r) throws Exception {
		String[] fields = decrypt(str(req(r), "encryptMuidValue"));
		Account account = fields == null || fields.length != 2 ? null : byMuid(fields[1]);
		if (account == null) {
			answer(r, UNKNOWN_USER, "用户不存在");
		} else {
			answer(r, OK, "", "phone", account.phone);
		}
	}

	/** The app's Cryptogram: fields joined by '$' plus their SHA-1 (hex), DESede/ECB/PKCS5 keyed by SHA-256 of the secret, Base64. */
	static String encrypt(String... fields) throws Exception {
		String text = String.join("$", fields);
		text = text + "$" + sha1(text);
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The fields without the digest, or null when it cannot be read or the digest does not match. */
	static String[] decrypt(String value) {
		try {
			String text = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value)),
					StandardCharsets.UTF_8);
			int cut = text.lastIndexOf('$');
			return cut >= 0 && sha1(text.substring(0, cut)).equals(text.substring(cut + 1))
					? text.substring(0, cut).split("\\$", -1) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(SP_SECRET.getBytes(StandardCharsets.UTF_8)), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher;
	}

	private static String sha1(String text) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}

	/**
	 * Replies {spid, result, description, more...}: more is name, value pairs; a Map value is written as a JSON
	 * object of strings.
	 */
	@SuppressWarnings("unchecked")
	public static void answer(StubServer.Request r, String result, String description, Object... more) throws Exception {
		StringBuilder out = new StringBuilder("{\"spid\":").append(CallBoardServer.quote(str(req(r), "spid")));
		out.append(",\"result\":").append(CallBoardServer.quote(result));
		out.append(",\"description\":").append(CallBoardServer.quote(description));
		for (int i = 0; i < more.length; i += 2) {
			out.append(',').append(CallBoardServer.quote((String) more[i])).append(':');
			out.append(more[i + 1] instanceof Map ? CallBoardServer.json((Map<String, String>) more[i + 1])
					: CallBoardServer.quote(String.valueOf(more[i + 1])));
		}
		r.reply(out.append('}').toString());
	}

	/** The request's req parameter, parsed (objects as Maps, other values as their text). */
	public static Map<String, Object> req(StubServer.Request r) {
		try {
			return map(new JSONObject(r.param("req")));
		} catch (JSONException e) {
			return new HashMap<String, Object>();
		}
	}

	private static Map<String, Object> map(JSONObject o) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = o.get(key);
			map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value == JSONObject.NULL ? null : value.toString());
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> obj(Map<String, Object> map, String name) {
		Object value = map.get(name);
		return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
	}

	/** A field's text; "" when missing or null. */
	public static String str(Map<String, Object> map, String name) {
		Object value = map.get(name);
		return value == null ? "" : value.toString();
	}

	private static String digits(int n) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < n; i++) {
			out.append(RANDOM.nextInt(10));
		}
		return out.toString();
	}
}
