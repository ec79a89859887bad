package com.cyvaza.readingshare.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): book detail and search: getBookInfoByISBN,
 * isCanDoante, searchBook, bookReview, comment. The review lists' forms of getCommentList are in BookShelf.
 */
public class BookDetails {

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("getBookInfoByISBN", BookDetails::getBookInfoByISBN);
		endpoints.put("isCanDoante", BookDetails::isCanDoante);
		endpoints.put("searchBook", BookDetails::searchBook);
		endpoints.put("bookReview", BookDetails::bookReview);
		endpoints.put("comment", BookDetails::comment);
	}

	/** The book; hasRead is the member's mark ("1" want, "2" read, "3" none), hasSubscribe whether a store sells it. */
	static JSONObject getBookInfoByISBN(Params p) throws Exception {
		JSONObject book = Data.book(p.get("isbn"));
		if (book == null)
			return Endpoint.fail("201", "没有找到该图书");
		return Endpoint.ok(Data.pick(book, "isbn", "bookName", "author", "translator", "press", "bookPic", "price",
				"readCount", "brief", "authorInfo", "binding", "pageNum", "publishingTime")
				.put("hasRead", BookShelf.bookRow(book.getString("isbn"), p.get("userId")).getString("hasRead"))
				.put("hasSubscribe", flags(book.getString("isbn"))[0]));
	}

	/**
	 * json = [{isbn, storeId, num}]: each book's copies (summed per store) against what its donation store may still
	 * take (canDaonteNum of its stock row); over the limit answers "201" with a message naming the limit.
	 */
	static JSONObject isCanDoante(Params p) throws Exception {
		JSONArray rows;
		try {
			rows = new JSONArray(p.get("json"));
		} catch (Exception e) {
			return Endpoint.fail("201", "认捐信息有误");
		}
		Map<String, Integer> nums = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			String key = r.optString("isbn") + "/" + r.optString("storeId");
			int num;
			try {
				num = Integer.parseInt(r.optString("num").trim());
			} catch (NumberFormatException e) {
				return Endpoint.fail("201", "认捐数量有误");
			}
			nums.put(key, (nums.containsKey(key) ? nums.get(key) : 0) + num);
		}
		for (Map.Entry<String, Integer> e : nums.entrySet()) {
			String isbn = e.getKey().substring(0, e.getKey().indexOf('/')), storeId = e.getKey().substring(isbn.length() + 1);
			JSONObject book = Data.book(isbn), store = Data.store(storeId);
			JSONObject stock = Data.find("stock", "isbn", isbn, "storeId", storeId);
			String title = "《" + (book == null ? isbn : book.getString("bookName")) + "》";
			String at = store == null ? "该网点" : store.getString("storeName");
			int limit = stock == null || store == null || !store.getString("storeType").equals("2") ? 0
					: Integer.parseInt(stock.getString("canDaonteNum"));
			if (limit <= 0)
				return Endpoint.fail("201", title + "在" + at + "暂不接受认捐");
			if (e.getValue() > limit)
				return Endpoint.fail("201", title + "在" + at + "最多可认捐" + limit + "本，请减少认捐数量");
		}
		return Endpoint.ok("可以认捐", "");
	}

	/** Books whose name or author holds the keyword (or whose isbn it is, as a scan gives); none answers "201". */
	static JSONObject searchBook(Params p) throws Exception {
		if (Data.member(p.get("userId")) == null)
			return Endpoint.noMember();
		String keyword = p.get("keyword").trim().toLowerCase(Locale.ROOT);
		JSONArray data = new JSONArray();
		if (!keyword.isEmpty())
			for (JSONObject b : Data.findAll("books"))
				if (b.getString("bookName").toLowerCase(Locale.ROOT).contains(keyword)
						|| b.getString("author").toLowerCase(Locale.ROOT).contains(keyword) || b.getString("isbn").equals(keyword)) {
					String[] f = flags(b.getString("isbn"));
					data.put(BookShelf.bookRow(b.getString("isbn"), p.get("userId")).put("hasSubscribe", f[0])
							.put("HasDonate", f[1]));
				}
		if (data.length() == 0)
			return Endpoint.fail("201", "搜索无结果");
		return Endpoint.ok(data);
	}

	/** The book's reviews, newest first, by pages, each with its replies (reviewedCardNo included). */
	static JSONObject bookReview(Params p) throws Exception {
		if (Data.member(p.get("userId")) == null)
			return Endpoint.noMember();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : BookShelf.newest(Data.findAll("comments", "isbn", p.get("isbn")), "commentTime"))
			rows.add(Data.pick(c, "isbn", "memberId", "comment").put("id", c.getString("commentId"))
					.put("createTime", c.getString("commentTime")).put("listLevel2", BookShelf.replies(c.getString("commentId"))));
		return BookShelf.page(rows, p, "没有更多书评了");
	}

	/** Posts the member's review of the book. */
	static JSONObject comment(Params p) throws Exception {
		String userId = p.get("userId"), isbn = p.get("isbn"), text = p.get("comment").trim();
		if (Data.member(userId) == null || Data.book(isbn) == null)
			return Endpoint.fail("201", "用户或图书不存在");
		if (text.isEmpty())
			return Endpoint.fail("201", "请输入内容");
		String id = Data.newId("comments", "commentId");
		Data.insert("comments", Data.update(new JSONObject(), "commentId", id, "memberId", userId, "isbn", isbn,
				"comment", text, "commentTime", Data.now()));
		return Endpoint.ok("发布成功", new JSONObject().put("commentId", id));
	}

	/** "1"/"0": whether a subscription store (storeType 1) stocks the book, and whether a donation store still takes it. */
	static String[] flags(String isbn) throws Exception {
		String[] f = { "0", "0" };
		for (JSONObject s : Data.findAll("stock", "isbn", isbn)) {
			JSONObject store = Data.store(s.getString("storeId"));
			if (store != null && store.getString("storeType").equals("1"))
				f[0] = "1";
			else if (store != null && store.getString("storeType").equals("2") && !s.getString("canDaonteNum").equals("0"))
				f[1] = "1";
		}
		return f;
	}
}
