package com.cyvaza.readingshare.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): the member centre: getUserById,
 * perfectMemberInfo, upload, changeMobile, getFXBBill, getMyBorrowBooks, feedback. likeBookType is kept as
 * ';'-separated codes, the form getUserById answers.
 */
public class Members {

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("getUserById", Members::getUserById);
		endpoints.put("perfectMemberInfo", Members::perfectMemberInfo);
		endpoints.put("upload", Members::upload);
		endpoints.put("changeMobile", Members::changeMobile);
		endpoints.put("getFXBBill", Members::getFXBBill);
		endpoints.put("getMyBorrowBooks", Members::getMyBorrowBooks);
		endpoints.put("feedback", Members::feedback);
	}

	/** The member's record: the profile screen's keys and, for the friend's page and the centre, levelType too. */
	static JSONObject getUserById(Params p) throws Exception {
		JSONObject m = Data.member(p.get("userId"));
		if (m == null)
			return Endpoint.fail("201", "无该会员信息");
		return Endpoint.ok(Data.pick(m, "userId", "userName", "avatar", "cardNo", "sex", "birthday", "nickName", "mobile",
				"email", "qq", "job", "city", "knowWay", "likeBookType", "userLevelName", "levelType", "fxb",
				"cumulationFxb", "qrCode", "barCode"));
	}

	/**
	 * Saves the profile form (registration and edit alike). Its keys differ from getUserById's: username, mail,
	 * residentCity; likeBookType comes ','-joined and is kept ';'-separated; codes out of range are dropped.
	 */
	static JSONObject perfectMemberInfo(Params p) throws Exception {
		JSONObject m = Data.member(p.get("userId"));
		if (m == null)
			return Endpoint.fail("201", "无该会员信息");
		String[] keys = { "username", "userName", "sex", "sex", "birthday", "birthday", "nickName", "nickName", "mail",
				"email", "qq", "qq", "job", "job", "residentCity", "city" };
		for (int i = 0; i < keys.length; i += 2)
			if (p.has(keys[i]))
				m.put(keys[i + 1], p.get(keys[i]).trim());
		if (p.has("knowWay"))
			m.put("knowWay", codes(p.get("knowWay"), 7).replaceAll(";.*", ""));
		if (p.has("likeBookType"))
			m.put("likeBookType", codes(p.get("likeBookType"), 12));
		return Endpoint.ok("修改会员信息成功", "");
	}

	/** The avatar file, multipart with userId: kept under upload/, and the member's avatar is its URL from now on. */
	static JSONObject upload(Params p) throws Exception {
		JSONObject m = Data.member(p.get("userId"));
		Params.Part file = p.file("avatar");
		if (m == null)
			return Endpoint.fail("201", "无该会员信息");
		if (file == null || file.bytes.length == 0)
			return Endpoint.fail("201", "请选择头像图片");
		String name = file.fileName.toLowerCase().endsWith(".jpg") ? ".jpg" : ".png";
		String path = "upload/avatar_" + m.getString("userId") + "_" + System.currentTimeMillis() + name;
		Data.putFile(path, file.bytes);
		m.put("avatar", Data.url(path));
		return Endpoint.ok("上传头像成功", Data.url(path));
	}

	/** Binds the member to newMobile: the password, a free number and the code sent to it (tempId 2) must match. */
	static JSONObject changeMobile(Params p) throws Exception {
		JSONObject m = Data.member(p.get("userId"));
		String mobile = p.get("newMobile").trim();
		if (m == null)
			return Endpoint.fail("201", "无该会员信息");
		if (!m.getString("password").equals(p.get("password")))
			return Endpoint.fail("201", "密码错误，请重新输入");
		if (!mobile.matches("1\\d{10}"))
			return Endpoint.fail("201", "手机号格式不正确");
		if (Data.find("members", "mobile", mobile) != null)
			return Endpoint.fail("201", "该手机号已被绑定");
		if (!Accounts.codeMatches(mobile, "2", p.get("verifyCode").trim()))
			return Endpoint.fail("201", "验证码错误，请重新输入");
		m.put("mobile", mobile);
		Data.delete("verifyCodes", "mobile", mobile, "tempId", "2");
		return Endpoint.ok("更换绑定成功", "");
	}

	/**
	 * The member's coin bill, newest first; startTime and endTime ("yyyy年MM月dd日 HH:mm:ss", as FXBActivity sends
	 * them) bound billDate, both ends included. 201 when no entry is left, so that the screen says so.
	 */
	static JSONObject getFXBBill(Params p) throws Exception {
		Date start = null, end = null;
		try {
			if (!p.get("startTime").isEmpty())
				start = date(p.get("startTime"));
			if (!p.get("endTime").isEmpty())
				end = date(p.get("endTime"));
		} catch (java.text.ParseException e) {
			return Endpoint.fail("201", "时间格式不正确");
		}
		List<JSONObject> bills = new ArrayList<JSONObject>();
		for (JSONObject b : Data.findAll("bills", "userId", p.get("userId"))) {
			Date d = date(b.getString("billDate"));
			if ((start == null || !d.before(start)) && (end == null || !d.after(end)))
				bills.add(b);
		}
		if (bills.isEmpty())
			return Endpoint.fail("201", "暂无分享币记录");
		Collections.sort(bills, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("billDate").compareTo(a.optString("billDate"));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject b : bills)
			rows.put(Data.pick(b, "billInfo", "billType", "count", "billDate", "cumulationFxb"));
		return Endpoint.ok(rows);
	}

	/**
	 * data1: one entry of counters (books out now / may borrow, loan term, all loans and their days); data2: the
	 * books out now, latest borrowed first, dates yyyy-MM-dd. A member with no loans gets zeros and no rows.
	 */
	static JSONObject getMyBorrowBooks(Params p) throws Exception {
		JSONObject m = Data.member(p.get("userId"));
		if (m == null)
			return Endpoint.fail("201", "无该会员信息");
		List<JSONObject> loans = Data.findAll("loans", "userId", m.getString("userId")), out = new ArrayList<JSONObject>();
		long days = 0;
		LocalDate today = LocalDate.parse(Data.today(0));
		for (JSONObject l : loans) {
			String returned = l.optString("returnDate");
			days += ChronoUnit.DAYS.between(LocalDate.parse(l.getString("borrowDate")),
					returned.isEmpty() ? today : LocalDate.parse(returned));
			if (returned.isEmpty())
				out.add(l);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("borrowDate").compareTo(a.optString("borrowDate"));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject l : out) {
			JSONObject book = Data.book(l.getString("isbn"));
			rows.put(Data.pick(book, "bookName", "press", "price", "bookPic", "readCount").put("isbn", l.getString("isbn"))
					.put("autor", book == null ? "" : book.optString("author"))
					.put("borrowDate", l.getString("borrowDate")).put("latestReturnDate", l.getString("latestReturnDate")));
		}
		JSONObject counters = new JSONObject().put("borrowNum", String.valueOf(out.size()))
				.put("canBorrowNum", m.optString("canBorrowNum", "0")).put("canBorrowDays", m.optString("canBorrowDays", "0"))
				.put("accumulationBooks", String.valueOf(loans.size())).put("accumulationDays", String.valueOf(days));
		return Endpoint.ok(new JSONObject().put("data1", new JSONArray().put(counters)).put("data2", rows));
	}

	/** Keeps the member's feedback text. */
	static JSONObject feedback(Params p) throws Exception {
		String text = p.get("feedback").trim();
		if (Data.member(p.get("userId")) == null)
			return Endpoint.fail("201", "无该会员信息");
		if (text.isEmpty())
			return Endpoint.fail("201", "意见内容不能为空");
		Data.insert("feedback", Data.update(new JSONObject(), "feedbackId", Data.newId("feedback", "feedbackId"),
				"userId", p.get("userId"), "feedback", text, "time", Data.now()));
		return Endpoint.ok("意见提交成功", "");
	}

	/** The codes 1 to max in s (','- or ';'-separated), ';'-separated, each once, in the order given. */
	private static String codes(String s, int max) {
		StringBuilder sb = new StringBuilder();
		for (String c : s.split("[,;]")) {
			c = c.trim();
			if (c.matches("\\d{1,2}") && Integer.parseInt(c) >= 1 && Integer.parseInt(c) <= max
					&& !(";" + sb + ";").contains(";" + c + ";"))
				sb.append(sb.length() == 0 ? "" : ";").append(c);
		}
		return sb.toString();
	}

	/** A time as the app sends it ("yyyy年MM月dd日 HH:mm:ss") or as the data keeps it ("yyyy-MM-dd HH:mm:ss"). */
	private static Date date(String s) throws java.text.ParseException {
		String pattern = s.contains("年") ? "yyyy年MM月dd日 HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		return f.parse(s.trim());
	}
}
