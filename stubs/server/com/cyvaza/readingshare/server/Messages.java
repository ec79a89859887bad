package com.cyvaza.readingshare.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): the messages: getMsgList, signMsg,
 * getMsgInfoList, updateReadNum, sendMsg, unreadNum. A conversation is the member's messages with one other member of
 * one msgType (1 friend, 2 system); system messages count only for their receiver. A member's delete adds the member to
 * the rows' deletedBy (;-separated), which hides them from that member only.
 */
public class Messages {

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("getMsgList", Messages::getMsgList);
		endpoints.put("signMsg", Messages::signMsg);
		endpoints.put("getMsgInfoList", Messages::getMsgInfoList);
		endpoints.put("updateReadNum", Messages::updateReadNum);
		endpoints.put("sendMsg", Messages::sendMsg);
		endpoints.put("unreadNum", Messages::unreadNum);
	}

	/** The member's conversations, the latest first, each with its last message and unread count; 201 past page 1's end. */
	static JSONObject getMsgList(Params p) throws Exception {
		String userId = p.get("userId");
		if (Data.member(userId) == null)
			return Endpoint.noMember();
		// newest message first, so that the conversations come in the order of their latest message
		List<JSONObject> messages = visible(userId);
		Collections.reverse(messages);
		Map<String, List<JSONObject>> conversations = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject m : messages) {
			String key = other(m, userId) + "/" + m.getString("msgType");
			if (!conversations.containsKey(key))
				conversations.put(key, new ArrayList<JSONObject>());
			conversations.get(key).add(m);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (List<JSONObject> c : conversations.values()) {
			JSONObject latest = c.get(0), other = Data.member(other(latest, userId));
			int unread = 0;
			for (JSONObject m : c)
				if (m.getString("toId").equals(userId) && m.getString("status").equals("1"))
					unread++;
			boolean system = latest.getString("msgType").equals("2");
			rows.add(new JSONObject().put("msgId", latest.getString("msgId")).put("msgType", latest.getString("msgType"))
					.put("otherParty", other(latest, userId))
					.put("avatar", system || other == null ? "" : other.optString("avatar"))
					.put("nickName", other == null ? "" : other.optString("nickName")).put("lastMsg", latest.getString("msg"))
					.put("msgUrl", latest.optString("msgUrl")).put("status", unread > 0 ? "1" : "2")
					.put("createTime", latest.getString("createTime")).put("unread", String.valueOf(unread)));
		}
		List<JSONObject> page = Data.page(rows, p);
		if (page.isEmpty() && pastFirst(p))
			return Endpoint.fail("201", "没有更多私信了");
		return Endpoint.ok(new JSONArray(page));
	}

	/** typeId "1" marks the messages fromId sent the member read, "2" deletes the conversation for the member. */
	static JSONObject signMsg(Params p) throws Exception {
		String userId = p.get("userId"), fromId = p.get("fromId"), typeId = p.get("typeId"), msgType = p.get("msgType");
		if (Data.member(userId) == null)
			return Endpoint.noMember();
		if (!typeId.equals("1") && !typeId.equals("2"))
			return Endpoint.fail("201", "操作类型错误");
		for (JSONObject m : visible(userId))
			if (other(m, userId).equals(fromId) && (msgType.isEmpty() || m.getString("msgType").equals(msgType))) {
				if (typeId.equals("2"))
					m.put("deletedBy", m.optString("deletedBy").isEmpty() ? userId : m.optString("deletedBy") + ";" + userId);
				else if (m.getString("toId").equals(userId))
					m.put("status", "2");
			}
		return Endpoint.ok(typeId.equals("1") ? "已标记为已读" : "删除成功", "");
	}

	/**
	 * The conversation of userId with otherParty, oldest first; type as the app sends it: "2" friend messages
	 * (msgType 1), "1" system messages (msgType 2), none both. Each row names its sender's avatar, nick and card.
	 */
	static JSONObject getMsgInfoList(Params p) throws Exception {
		String userId = p.get("userId"), otherParty = p.get("otherParty"), type = p.get("type");
		String msgType = type.equals("2") ? "1" : type.equals("1") ? "2" : "";
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : visible(userId))
			if (other(m, userId).equals(otherParty) && (msgType.isEmpty() || m.getString("msgType").equals(msgType))) {
				JSONObject from = Data.member(m.getString("fromId")), to = Data.member(m.getString("toId"));
				boolean system = m.getString("msgType").equals("2");
				rows.add(Data.pick(m, "msg", "msgType", "createTime", "msgId", "msgUrl", "status")
						.put("msgFrom", m.getString("fromId")).put("msgTo", m.getString("toId"))
						.put("headImgUrl", system || from == null ? "" : from.optString("avatar"))
						.put("nickName", from == null ? "" : from.optString("nickName"))
						.put("msgFromCumulationFxb", from == null ? "" : from.optString("cumulationFxb"))
						.put("msgToCumulationFxb", to == null ? "" : to.optString("cumulationFxb"))
						.put("msgFromLevelType", from == null ? "" : from.optString("levelType"))
						.put("msgToLevelType", to == null ? "" : to.optString("levelType"))
						.put("cardNo", from == null ? "" : from.optString("cardNo"))
						.put("otherCardNo", to == null ? "" : to.optString("cardNo")));
			}
		List<JSONObject> page = Data.page(rows, p);
		if (page.isEmpty() && pastFirst(p))
			return Endpoint.fail("201", "没有更多私信了");
		return Endpoint.ok(new JSONArray(page));
	}

	/** Marks the messages msgId names (comma separated) read. */
	static JSONObject updateReadNum(Params p) throws Exception {
		int n = 0;
		for (String id : p.get("msgId").split(",")) {
			JSONObject m = Data.find("messages", "msgId", id.trim());
			if (m != null && m.getString("status").equals("1")) {
				m.put("status", "2");
				n++;
			}
		}
		return Endpoint.ok("更新成功", String.valueOf(n));
	}

	/** A message from fromId to toId (msgType "1" friend unless "2" is sent), unread, at the end of both sides. */
	static JSONObject sendMsg(Params p) throws Exception {
		String fromId = p.get("fromId"), toId = p.get("toId"), msg = p.get("msg").trim();
		if (Data.member(fromId) == null)
			return Endpoint.fail("201", "请先登录");
		if (Data.member(toId) == null)
			return Endpoint.fail("201", "收信人不存在");
		if (msg.isEmpty())
			return Endpoint.fail("201", "请输入内容");
		JSONObject m = Data.update(new JSONObject(), "msgId", Data.newId("messages", "msgId"), "fromId", fromId,
				"toId", toId, "msg", msg, "createTime", Data.now(), "status", "1", "msgType",
				p.get("msgType").equals("2") ? "2" : "1", "msgUrl", "", "deletedBy", "");
		Data.insert("messages", m);
		return Endpoint.ok("发送成功", m.getString("msgId"));
	}

	/** How many messages the member has received and not read, as a string ("0" hides the dot). */
	static JSONObject unreadNum(Params p) throws Exception {
		String userId = p.get("userId");
		int n = 0;
		for (JSONObject m : visible(userId))
			if (m.getString("toId").equals(userId) && m.getString("status").equals("1"))
				n++;
		return Endpoint.ok(String.valueOf(n));
	}

	/** The messages the member sees, oldest first (a stable sort: the same second keeps the order sent): friend messages either way, system ones received; not deleted. */
	static List<JSONObject> visible(String userId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : Data.findAll("messages"))
			if ((m.optString("toId").equals(userId) || m.optString("fromId").equals(userId) && !m.optString("msgType").equals("2"))
					&& !(";" + m.optString("deletedBy") + ";").contains(";" + userId + ";"))
				found.add(m);
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("createTime").compareTo(b.optString("createTime"));
			}
		});
		return found;
	}

	/** Whether the page asked for comes after the first: an empty first page is an empty list, a later one 201. */
	static boolean pastFirst(Params p) {
		try {
			return Integer.parseInt(p.get("pageIndex")) > 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The member on the other side of the message from userId. */
	static String other(JSONObject m, String userId) {
		return m.optString("fromId").equals(userId) ? m.optString("toId") : m.optString("fromId");
	}
}
