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
 * Part of the replacement of the app's backend (see ReplacementServer): the book tab, with the forms of getCommentList,
 * getBookListByUser and commentReply that the follow tab, the friends' pages and the book detail use. A member's marks
 * are rows of "marks" (markType 1 want, 2 read; a read book's typeId is one of the member's "bookTypes" or "-1", 未分类).
 * Lists are newest first, by pages (pageIndex from 1); a page past the end answers "201".
 */
public class BookShelf {

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("getBookListByUser", BookShelf::getBookListByUser);
		endpoints.put("getBookTypeByUserID", BookShelf::getBookTypeByUserID);
		endpoints.put("addBookType", BookShelf::addBookType);
		endpoints.put("moveBookToType", BookShelf::moveBookToType);
		endpoints.put("markBook", BookShelf::markBook);
		endpoints.put("getShareBookListByUser", BookShelf::getShareBookListByUser);
		endpoints.put("shareBooks", BookShelf::shareBooks);
		endpoints.put("getCommentList", BookShelf::getCommentList);
		endpoints.put("commentReply", BookShelf::commentReply);
		endpoints.put("deleteComment", BookShelf::deleteComment);
		endpoints.put("getStoresByISBN", BookShelf::getStoresByISBN);
	}

	/**
	 * operType 1 want-to-read, 2 read (bookTypeId "-1" 未分类, "0" or "" all, else that category), 3 shared books;
	 * hasRead is the asking member's (currUserId, else userId) mark of the book: "1" want, "2" read, "3" none.
	 */
	static JSONObject getBookListByUser(Params p) throws Exception {
		String userId = p.get("userId"), operType = p.get("operType"), typeId = p.get("bookTypeId");
		String asker = p.get("currUserId").isEmpty() ? userId : p.get("currUserId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (operType.equals("3")) {
			for (JSONObject s : newest(Data.findAll("shares", "userId", userId), "time"))
				rows.add(bookRow(s.getString("isbn"), asker).put("incomeFxb", s.getString("incomeFxb"))
						.put("shareType", s.getString("shareType")).put("shareNum", s.getString("shareNum")));
		} else if (operType.equals("1") || operType.equals("2")) {
			for (JSONObject m : newest(Data.findAll("marks", "userId", userId, "markType", operType), "time"))
				if (!operType.equals("2") || typeId.isEmpty() || typeId.equals("0") || typeId.equals(m.getString("typeId")))
					rows.add(bookRow(m.getString("isbn"), asker));
		} else
			return Endpoint.fail("201", "查看类型错误");
		return page(rows, p, "没有更多图书了");
	}

	/** The member's read categories; none is an empty list (the app puts 未分类 in front). */
	static JSONObject getBookTypeByUserID(Params p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject t : Data.findAll("bookTypes", "userId", p.get("userId")))
			data.put(Data.pick(t, "typeId", "typeName"));
		return Endpoint.ok(data);
	}

	/** operType 1 creates typeName (a duplicate, 未分类 included, answers "201"), 2 deletes typeId: its books go to 未分类. */
	static JSONObject addBookType(Params p) throws Exception {
		String userId = p.get("userId"), name = p.get("typeName").trim(), typeId = p.get("typeId");
		if (Data.member(userId) == null)
			return Endpoint.fail("201", "用户不存在");
		if (p.get("operType").equals("1")) {
			if (name.isEmpty())
				return Endpoint.fail("201", "分类名称不能为空");
			if (name.equals("未分类") || Data.find("bookTypes", "userId", userId, "typeName", name) != null)
				return Endpoint.fail("201", "已读分类\"" + name + "\"已经存在，请重新命名!");
			typeId = Data.newId("bookTypes", "typeId");
			Data.insert("bookTypes", Data.update(new JSONObject(), "typeId", typeId, "userId", userId, "typeName", name));
			return Endpoint.ok("新增分类成功", new JSONObject().put("typeId", typeId));
		}
		if (p.get("operType").equals("2")) {
			if (Data.delete("bookTypes", "userId", userId, "typeId", typeId) == 0)
				return Endpoint.fail("201", "该分类不存在");
			for (JSONObject m : Data.findAll("marks", "userId", userId, "typeId", typeId))
				m.put("typeId", "-1");
			return Endpoint.ok("删除分类成功", "");
		}
		return Endpoint.fail("201", "操作类型错误");
	}

	/** Moves a read book to one of the member's categories, or to 未分类 with "-1". */
	static JSONObject moveBookToType(Params p) throws Exception {
		String userId = p.get("userId"), typeId = p.get("typeId");
		JSONObject m = Data.find("marks", "userId", userId, "isbn", p.get("isbn"), "markType", "2");
		if (m == null)
			return Endpoint.fail("201", "该书不在已读书单中");
		if (!typeId.equals("-1") && Data.find("bookTypes", "userId", userId, "typeId", typeId) == null)
			return Endpoint.fail("201", "该分类不存在");
		m.put("typeId", typeId);
		return Endpoint.ok("移动成功", "");
	}

	/** markType 1 want, 2 read (a wanted book moves to read, 未分类), 3 drops a want, 5 puts a read book back to want, 6 drops a read one. */
	static JSONObject markBook(Params p) throws Exception {
		String userId = p.get("userId"), isbn = p.get("isbn"), type = p.get("markType");
		if (Data.member(userId) == null || Data.book(isbn) == null)
			return Endpoint.fail("201", "用户或图书不存在");
		JSONObject m = Data.find("marks", "userId", userId, "isbn", isbn);
		String was = m == null ? "" : m.getString("markType");
		if (type.equals("1") || type.equals("2")) {
			if (was.equals("2") && type.equals("1"))
				return Endpoint.fail("201", "您已读过这本书");
			if (m == null)
				m = Data.insert("marks", new JSONObject().put("userId", userId).put("isbn", isbn));
			if (!was.equals(type))
				Data.update(m, "markType", type, "typeId", "-1", "time", Data.now());
		} else if ((type.equals("3") || type.equals("6")) && was.equals(type.equals("3") ? "1" : "2"))
			Data.delete("marks", "userId", userId, "isbn", isbn);
		else if (type.equals("5") && was.equals("2"))
			Data.update(m, "markType", "1", "typeId", "-1", "time", Data.now());
		else
			return Endpoint.fail("201", "标记失败");
		return Endpoint.ok("标记成功", "");
	}

	/** The stores the member has shared books to (operType 3), in the order of the first share; none answers "201". */
	static JSONObject getShareBookListByUser(Params p) throws Exception {
		Map<String, JSONObject> stores = new LinkedHashMap<String, JSONObject>();
		for (JSONObject s : Data.findAll("shares", "userId", p.get("userId")))
			if (!stores.containsKey(s.getString("storeId")))
				stores.put(s.getString("storeId"), Data.pick(Data.store(s.getString("storeId")), "storeId", "storeName")
						.put("storeId", s.getString("storeId")));
		if (stores.isEmpty())
			return Endpoint.fail("201", "您还没有分享过图书");
		return Endpoint.ok(new JSONArray(stores.values()));
	}

	/** The member's books shared to storeId ("" all stores), each share a row with incomeFxb, shareType, shareNum. */
	static JSONObject shareBooks(Params p) throws Exception {
		String userId = p.get("userId"), storeId = p.get("storeId");
		String asker = p.get("currUserId").isEmpty() ? userId : p.get("currUserId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : newest(Data.findAll("shares", "userId", userId), "time"))
			if (storeId.isEmpty() || storeId.equals(s.getString("storeId")))
				rows.add(bookRow(s.getString("isbn"), asker).put("incomeFxb", s.getString("incomeFxb"))
						.put("shareType", s.getString("shareType")).put("shareNum", s.getString("shareNum")));
		return page(rows, p, "没有更多图书了");
	}

	/**
	 * operType 1 the reviews of userId, 2 those of userId's friends, 3 those of the book isbn; isLike and hasRead are
	 * the asking member's (currUserId, else userId). Each review carries its replies, oldest first, in listLevel2.
	 */
	static JSONObject getCommentList(Params p) throws Exception {
		String userId = p.get("userId"), operType = p.get("operType");
		String asker = p.get("currUserId").isEmpty() ? userId : p.get("currUserId");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (operType.equals("1"))
			found = Data.findAll("comments", "memberId", userId);
		else if (operType.equals("2")) {
			for (JSONObject f : Data.findAll("friends", "userId", userId))
				found.addAll(Data.findAll("comments", "memberId", f.getString("friendId")));
		} else if (operType.equals("3"))
			found = Data.findAll("comments", "isbn", p.get("isbn"));
		else
			return Endpoint.fail("201", "查看类型错误");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : newest(found, "commentTime"))
			rows.add(commentRow(c, asker));
		return page(rows, p, "没有更多书评了");
	}

	/** operType 1 likes commentId once per member ("201" the second time); 2 replies to the review; 3 to the reply replyId. */
	static JSONObject commentReply(Params p) throws Exception {
		String userId = p.get("userId"), commentId = p.get("commentId"), text = p.get("comment").trim();
		JSONObject c = Data.find("comments", "commentId", commentId);
		if (c == null || Data.member(userId) == null)
			return Endpoint.fail("201", "书评不存在");
		String operType = p.get("operType");
		if (operType.equals("1")) {
			if (Data.find("likes", "commentId", commentId, "userId", userId) != null)
				return Endpoint.fail("201", "亲，您已经点过赞喽！");
			Data.insert("likes", Data.update(new JSONObject(), "commentId", commentId, "userId", userId, "time", Data.now()));
			return Endpoint.ok("点赞成功", String.valueOf(Data.findAll("likes", "commentId", commentId).size()));
		}
		if (!operType.equals("2") && !operType.equals("3"))
			return Endpoint.fail("201", "操作类型错误");
		if (text.isEmpty())
			return Endpoint.fail("201", "评论内容不能为空");
		JSONObject to = c;
		if (operType.equals("3")) {
			to = Data.find("replies", "commentReplyId", p.get("replyId"), "commentId", commentId);
			if (to == null)
				return Endpoint.fail("201", "回复不存在");
		}
		String id = Data.newId("replies", "commentReplyId");
		Data.insert("replies", Data.update(new JSONObject(), "commentReplyId", id, "commentId", commentId, "memberId", userId,
				"comment", text, "replyTime", Data.now(), "reviewedMemberId", to.getString("memberId"),
				"commentType", operType.equals("2") ? "1" : "2", "replyId", operType.equals("2") ? "" : p.get("replyId")));
		return Endpoint.ok("评论成功", new JSONObject().put("commentReplyId", id));
	}

	/** Deletes the review with its replies and likes. */
	static JSONObject deleteComment(Params p) throws Exception {
		String commentId = p.get("commentId");
		if (Data.delete("comments", "commentId", commentId) == 0)
			return Endpoint.fail("201", "书评不存在");
		Data.delete("replies", "commentId", commentId);
		Data.delete("likes", "commentId", commentId);
		return Endpoint.ok("删除书评成功", "");
	}

	/** The stores that stock the isbn (a row in "stock"), with their rates and the copies each may still take as donations. */
	static JSONObject getStoresByISBN(Params p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject s : Data.findAll("stock", "isbn", p.get("isbn"))) {
			JSONObject store = Data.store(s.getString("storeId"));
			if (store != null)
				data.put(Data.pick(store, "storeId", "storeName", "storeType", "payPercent", "fxbPercent", "rjPayPercent",
						"jfPercent").put("canDaonteNum", s.getString("canDaonteNum")).put("num", s.getString("num")));
		}
		if (data.length() == 0)
			return Endpoint.fail("201", "很抱歉，该书暂无网点可认购！");
		return Endpoint.ok(data);
	}

	/** A book's row in the book lists: hasRead is the member's mark, "1" want, "2" read, "3" none; incomeFxb "" (no share). */
	static JSONObject bookRow(String isbn, String userId) throws Exception {
		JSONObject m = Data.find("marks", "userId", userId, "isbn", isbn);
		return Data.pick(Data.book(isbn), "isbn", "bookName", "author", "press", "bookPic", "price", "readCount")
				.put("isbn", isbn).put("incomeFxb", "").put("shareType", "").put("shareNum", "")
				.put("hasRead", m == null ? "3" : m.getString("markType"));
	}

	/**
	 * A review as the review lists read it. hasRead here counts as those lists do: "1" the asker has not marked the
	 * book, "2" read, "3" want-to-read.
	 */
	static JSONObject commentRow(JSONObject c, String asker) throws Exception {
		String commentId = c.getString("commentId"), isbn = c.getString("isbn");
		JSONObject member = Data.member(c.getString("memberId")), book = Data.book(isbn);
		JSONObject m = Data.find("marks", "userId", asker, "isbn", isbn);
		String mark = m == null ? "" : m.getString("markType");
		return Data.pick(member, "avatar", "userName", "nickName", "levelType", "fxb", "cardNo")
				.put("commentId", commentId).put("memberId", c.getString("memberId")).put("isbn", isbn)
				.put("bookName", book == null ? "" : book.optString("bookName"))
				.put("bookPic", book == null ? "" : book.optString("bookPic"))
				.put("hasRead", mark.equals("2") ? "2" : mark.equals("1") ? "3" : "1")
				.put("comment", c.getString("comment")).put("commentTime", c.getString("commentTime"))
				.put("praisNumber", String.valueOf(Data.findAll("likes", "commentId", commentId).size()))
				.put("isLike", Data.find("likes", "commentId", commentId, "userId", asker) == null ? "0" : "1")
				.put("listLevel2", replies(commentId));
	}

	/** The review's replies, oldest first; reviewedCardNo is the card number of the member replied to. */
	static JSONArray replies(String commentId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject r : oldest(Data.findAll("replies", "commentId", commentId), "replyTime")) {
			JSONObject member = Data.member(r.getString("memberId")), to = Data.member(r.getString("reviewedMemberId"));
			list.put(Data.pick(member, "avatar", "nickName", "levelType", "fxb", "cardNo")
					.put("commentReplyId", r.getString("commentReplyId")).put("memberId", r.getString("memberId"))
					.put("comment", r.getString("comment")).put("replyTime", r.getString("replyTime"))
					.put("reviewedMemberId", r.getString("reviewedMemberId"))
					.put("reviewedNickName", to == null ? "" : to.optString("nickName"))
					.put("reviewedCardNo", to == null ? "" : to.optString("cardNo"))
					.put("commentType", r.getString("commentType")));
		}
		return list;
	}

	/** One page of rows as data, or "201" with the message when the page is past the end (an empty list included). */
	static JSONObject page(List<JSONObject> rows, Params p, String none) throws Exception {
		List<JSONObject> page = Data.page(rows, p);
		return page.isEmpty() ? Endpoint.fail("201", none) : Endpoint.ok(new JSONArray(page));
	}

	static List<JSONObject> newest(List<JSONObject> rows, final String timeKey) {
		List<JSONObject> sorted = oldest(rows, timeKey);
		Collections.reverse(sorted);
		return sorted;
	}

	static List<JSONObject> oldest(List<JSONObject> rows, final String timeKey) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString(timeKey).compareTo(b.optString(timeKey));
			}
		});
		return sorted;
	}
}
