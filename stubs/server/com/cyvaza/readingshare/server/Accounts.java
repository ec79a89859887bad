package com.cyvaza.readingshare.server;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): the start and the accounts: Version, login,
 * sendVerifyCode, regist, resetPassword.
 */
public class Accounts {

	private static final Random random = new Random();

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("Version", Accounts::version);
		endpoints.put("login", Accounts::login);
		endpoints.put("sendVerifyCode", Accounts::sendVerifyCode);
		endpoints.put("regist", Accounts::regist);
		endpoints.put("resetPassword", Accounts::resetPassword);
	}

	/** For tests: the versionNo Version answers from now on (until the next Data.reset), from any sandbox. */
	public static void setVersionNo(int versionNo) {
		System.setProperty(Data.PROPERTY + "versionNo", String.valueOf(versionNo));
	}

	/** For tests, standing in for the phone's SMS inbox: the last code sent to the mobile for tempId, or null. */
	public static String lastCode(String mobile, String tempId) {
		return System.getProperty(Data.PROPERTY + "sms." + mobile + "." + tempId);
	}

	static JSONObject version(Params p) throws Exception {
		JSONObject v = Data.table("version").get(0);
		int versionNo = Integer.getInteger(Data.PROPERTY + "versionNo", Integer.parseInt(v.getString("versionNo")));
		return Endpoint.ok("当前最新版本号" + versionNo, new JSONObject().put("versionNo", versionNo)
				.put("name", v.getString("name")).put("url", v.getString("url")));
	}

	static JSONObject login(Params p) throws Exception {
		JSONObject m = Data.find("members", "mobile", p.get("mobile"));
		if (m == null)
			return Endpoint.fail("201", "该手机号尚未注册");
		if (!m.getString("password").equals(p.get("password")))
			return Endpoint.fail("201", "密码错误，请重新输入");
		return Endpoint.ok("登录成功", loginData(m));
	}

	static JSONObject sendVerifyCode(Params p) throws Exception {
		String mobile = p.get("mobile"), tempId = p.get("tempId");
		if (!mobile.matches("1\\d{10}"))
			return Endpoint.fail("201", "手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		Data.delete("verifyCodes", "mobile", mobile, "tempId", tempId);
		Data.insert("verifyCodes", new JSONObject().put("mobile", mobile).put("tempId", tempId).put("code", code)
				.put("time", Data.now()));
		System.setProperty(Data.PROPERTY + "sms." + mobile + "." + tempId, code);
		System.out.println("[SMS] to " + mobile + ": 您的阅分享验证码是 " + code + " (tempId " + tempId + ")");
		// the code goes to the phone only: the reply says that it was sent, its data is empty
		return Endpoint.ok("验证码已发送", "");
	}

	static JSONObject regist(Params p) throws Exception {
		String mobile = p.get("mobile"), password = p.get("password");
		if (!mobile.matches("1\\d{10}"))
			return Endpoint.fail("201", "手机号格式不正确");
		if (Data.find("members", "mobile", mobile) != null)
			return Endpoint.fail("201", "该手机号已注册，请直接登录");
		if (!codeMatches(mobile, "1", p.get("verifyCode")))
			return Endpoint.fail("201", "验证码错误，请重新输入");
		if (password.length() < 6 || password.length() > 20)
			return Endpoint.fail("201", "密码需由6-20位数字或者字母组成");
		String userId = Data.newId("members", "userId");
		JSONObject m = Data.update(new JSONObject(), "userId", userId, "mobile", mobile, "password", password,
				"userName", "", "nickName", "", "levelType", "1", "userLevelName", "一星会员", "fxb", "0.00",
				"cumulationFxb", "0.00", "cardNo", "8801" + userId, "qrCode", Data.url("qrCode/" + userId + ".png"),
				"barCode", Data.url("barCode/" + userId + ".png"), "avatar", "", "sex", "", "birthday", "", "email", "",
				"qq", "", "job", "", "city", "", "knowWay", "", "likeBookType", "", "canBorrowNum", "2",
				"canBorrowDays", "30", "regTime", Data.now());
		Data.insert("members", m);
		Data.delete("verifyCodes", "mobile", mobile, "tempId", "1");
		return Endpoint.ok("注册成功", loginData(m));
	}

	static JSONObject resetPassword(Params p) throws Exception {
		String mobile = p.get("mobile"), password = p.get("password");
		JSONObject m = Data.find("members", "mobile", mobile);
		if (m == null)
			return Endpoint.fail("201", "该手机号尚未注册");
		if (!codeMatches(mobile, "2", p.get("verifyCode")))
			return Endpoint.fail("201", "验证码错误，请重新输入");
		if (password.length() < 6 || password.length() > 20)
			return Endpoint.fail("201", "密码需由6-20位数字或者字母组成");
		m.put("password", password);
		Data.delete("verifyCodes", "mobile", mobile, "tempId", "2");
		return Endpoint.ok("密码修改成功", "");
	}

	/** Whether the code typed is the one sent to the mobile for tempId (1 registration, 2 password or phone). */
	static boolean codeMatches(String mobile, String tempId, String typed) {
		JSONObject sent = Data.find("verifyCodes", "mobile", mobile, "tempId", tempId);
		return sent != null && !typed.isEmpty() && sent.optString("code").equals(typed);
	}

	/** The ten keys login and regist answer; the app keeps them in its prefs (umulationFxb spelled so). */
	static JSONObject loginData(JSONObject m) throws Exception {
		String userId = m.getString("userId");
		int unread = 0;
		for (JSONObject msg : Data.findAll("messages", "toId", userId, "status", "1"))
			if (!(";" + msg.optString("deletedBy") + ";").contains(";" + userId + ";"))
				unread++;
		return Data.pick(m, "userId", "userName", "nickName", "mobile", "levelType", "fxb")
				.put("umulationFxb", m.getString("cumulationFxb")).put("msgNumber", String.valueOf(unread))
				.put("qrCode", m.getString("qrCode")).put("barCode", m.getString("barCode"));
	}
}
