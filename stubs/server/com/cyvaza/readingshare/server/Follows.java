package com.cyvaza.readingshare.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): the follow tab and friends: getFriendList,
 * addOrDeleteFriend, friendRemark, friendAddOrSearch, uploadMobiles, isFriend. A friendship is two rows of friends, one
 * per direction; each side's row holds the remark that side gave the other, shown as the friend's name in that side's
 * list.
 */
public class Follows {

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("getFriendList", Follows::getFriendList);
		endpoints.put("addOrDeleteFriend", Follows::addOrDeleteFriend);
		endpoints.put("friendRemark", Follows::friendRemark);
		endpoints.put("friendAddOrSearch", Follows::friendAddOrSearch);
		endpoints.put("uploadMobiles", Follows::uploadMobiles);
		endpoints.put("isFriend", Follows::isFriend);
	}

	/** The member's friends in the order added, the remark as nickName when set; 201 when there are none. */
	static JSONObject getFriendList(Params p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : Data.findAll("friends", "userId", p.get("userId"))) {
			JSONObject m = Data.member(f.getString("friendId"));
			if (m == null)
				continue;
			String remark = f.optString("remark");
			rows.add(Data.pick(m, "avatar", "levelType", "fxb", "cumulationFxb", "cardNo")
					.put("friendId", m.getString("userId")).put("levelName", m.optString("userLevelName"))
					.put("nickName", remark.isEmpty() ? m.optString("nickName") : remark));
		}
		List<JSONObject> page = Data.page(rows, p);
		if (page.isEmpty())
			return Endpoint.fail("201", "暂无书友");
		return Endpoint.ok(new JSONArray(page));
	}

	/** operType 1 makes both members friends of each other, 2 ends the friendship on both sides. */
	static JSONObject addOrDeleteFriend(Params p) throws Exception {
		String userId = p.get("userId"), friendId = p.get("friendId"), operType = p.get("operType");
		if (Data.member(userId) == null || Data.member(friendId) == null)
			return Endpoint.fail("201", "无该会员信息");
		if (operType.equals("1")) {
			if (userId.equals(friendId))
				return Endpoint.fail("201", "不能添加自己为书友");
			if (isFriend(userId, friendId))
				return Endpoint.fail("201", "你们已经是书友了");
			String time = Data.now();
			Data.insert("friends", Data.update(new JSONObject(), "userId", userId, "friendId", friendId, "remark", "",
					"time", time));
			if (!isFriend(friendId, userId))
				Data.insert("friends", Data.update(new JSONObject(), "userId", friendId, "friendId", userId, "remark",
						"", "time", time));
			return Endpoint.ok("添加好友成功", "");
		}
		if (operType.equals("2")) {
			if (Data.delete("friends", "userId", userId, "friendId", friendId)
					+ Data.delete("friends", "userId", friendId, "friendId", userId) == 0)
				return Endpoint.fail("201", "你们还不是书友");
			return Endpoint.ok("删除好友成功", "");
		}
		return Endpoint.fail("201", "操作类型错误");
	}

	/** Sets the remark the member gives the friend; an empty remark shows the friend's nick name again. */
	static JSONObject friendRemark(Params p) throws Exception {
		JSONObject f = Data.find("friends", "userId", p.get("userId"), "friendId", p.get("friendId"));
		if (f == null)
			return Endpoint.fail("201", "你们还不是书友");
		f.put("remark", p.get("remark").trim());
		return Endpoint.ok("备注成功", "");
	}

	/**
	 * type 1: members whose nick name, name or phone contains content; type 2: the member whose card number (what
	 * the member's QR code holds) is qrCode. The member's own entry is kept (the app hides its add button); 201 when
	 * none is found.
	 */
	static JSONObject friendAddOrSearch(Params p) throws Exception {
		String userId = p.get("userId"), type = p.get("type");
		List<JSONObject> found;
		if (type.equals("1")) {
			String key = p.get("content").trim().toLowerCase(Locale.ROOT);
			if (key.isEmpty())
				return Endpoint.fail("201", "请输入查询内容");
			found = new ArrayList<JSONObject>();
			for (JSONObject m : Data.findAll("members"))
				if (m.optString("nickName").toLowerCase(Locale.ROOT).contains(key)
						|| m.optString("userName").toLowerCase(Locale.ROOT).contains(key) || m.optString("mobile").contains(key))
					found.add(m);
		} else if (type.equals("2"))
			found = Data.findAll("members", "cardNo", p.get("qrCode").trim());
		else
			return Endpoint.fail("201", "请输入查询内容");
		JSONArray rows = new JSONArray();
		for (JSONObject m : found)
			rows.put(row(userId, m));
		if (rows.length() == 0)
			return Endpoint.fail("201", "暂无数据");
		return Endpoint.ok(rows);
	}

	/**
	 * json is the device's contacts, [{"mobile":…,"realName":…}] (realName left out when the contact has none); the
	 * answer is the members among them, once each, with the contact's name as realName; 201 when none is a member.
	 */
	static JSONObject uploadMobiles(Params p) throws Exception {
		JSONArray contacts;
		try {
			contacts = new JSONArray(p.get("json"));
		} catch (Exception e) {
			return Endpoint.fail("201", "通讯录数据格式错误");
		}
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject c = contacts.optJSONObject(i);
			if (c == null)
				continue;
			String mobile = c.optString("mobile").replaceAll("\\D", "");
			if (mobile.length() == 13 && mobile.startsWith("86"))
				mobile = mobile.substring(2);
			JSONObject m = mobile.isEmpty() ? null : Data.find("members", "mobile", mobile);
			if (m != null && !rows.containsKey(m.getString("userId")))
				rows.put(m.getString("userId"), row(p.get("userId"), m).put("mobile", mobile)
						.put("realName", c.optString("realName")));
		}
		if (rows.isEmpty())
			return Endpoint.fail("201", "暂无数据");
		return Endpoint.ok(new JSONArray(rows.values()));
	}

	/** isFriend "1" when friendId is the member's friend, "0" when not; 201 when there is no such member. */
	static JSONObject isFriend(Params p) throws Exception {
		if (Data.member(p.get("friendId")) == null)
			return Endpoint.fail("201", "无该会员信息");
		return Endpoint.ok(new JSONObject().put("isFriend", isFriend(p.get("userId"), p.get("friendId")) ? "1" : "0"));
	}

	static boolean isFriend(String userId, String friendId) {
		return Data.find("friends", "userId", userId, "friendId", friendId) != null;
	}

	/** A member as the add-friend list shows it, hasAdd "1" when already the member's friend. */
	private static JSONObject row(String userId, JSONObject m) throws Exception {
		return Data.pick(m, "avatar", "userName", "nickName", "levelType", "cumulationFxb", "cardNo")
				.put("friendId", m.getString("userId")).put("hasAdd", isFriend(userId, m.getString("userId")) ? "1" : "0");
	}
}
