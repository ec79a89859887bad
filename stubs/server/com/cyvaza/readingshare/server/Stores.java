package com.cyvaza.readingshare.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): the stores: getStoreList, lonlat, searchStore2,
 * addOrDeleteStore, shufflingFigure, getBooksByStore, getBooksByBookType.
 */
public class Stores {

	/** How many of a store's newest books getBooksByStore answers as data1 (the stock pager). */
	static final int NEWEST = 6;
	/** The page size of a category's books in getBooksByStore's data2. */
	static final int TYPE_PAGE = 10;

	static void register(Map<String, Endpoint> endpoints) {
		endpoints.put("getStoreList", Stores::getStoreList);
		endpoints.put("lonlat", Stores::lonlat);
		endpoints.put("searchStore2", Stores::searchStore2);
		endpoints.put("addOrDeleteStore", Stores::addOrDeleteStore);
		endpoints.put("shufflingFigure", Stores::shufflingFigure);
		endpoints.put("getBooksByStore", Stores::getBooksByStore);
		endpoints.put("getBooksByBookType", Stores::getBooksByBookType);
	}

	/** The stores the member follows, in the order followed, with isAttention "1". */
	static JSONObject getStoreList(Params p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject f : Data.findAll("follows", "userId", p.get("userId"))) {
			JSONObject s = Data.store(f.getString("storeId"));
			if (s != null)
				data.put(row(s).put("isAttention", "1").put("jfPercent", s.optString("jfPercent")));
		}
		return Endpoint.ok(data);
	}

	/** Every store, nearest to lat/lgt first, with flag ("1" followed, "2" not) and distance in whole metres. */
	static JSONObject lonlat(Params p) throws Exception {
		return Endpoint.ok(near(Data.findAll("stores"), p));
	}

	/** The stores whose name or address holds the keyword (all for none), nearest first, as lonlat answers. */
	static JSONObject searchStore2(Params p) throws Exception {
		String keyword = p.get("keyword").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : Data.findAll("stores"))
			if ((s.optString("storeName") + "\n" + s.optString("address")).toLowerCase().contains(keyword))
				found.add(s);
		return Endpoint.ok(near(found, p));
	}

	/** operType "1" follows the store, "2" unfollows it. */
	static JSONObject addOrDeleteStore(Params p) throws Exception {
		String userId = p.get("userId"), storeId = p.get("storeId"), operType = p.get("operType");
		if (Data.member(userId) == null)
			return Endpoint.fail("201", "请先登录");
		if (Data.store(storeId) == null)
			return Endpoint.fail("201", "网点不存在");
		if (operType.equals("1")) {
			if (Data.find("follows", "userId", userId, "storeId", storeId) == null)
				Data.insert("follows", Data.update(new JSONObject(), "userId", userId, "storeId", storeId, "time",
						Data.now()));
			return Endpoint.ok("关注网点成功", "");
		}
		if (operType.equals("2")) {
			Data.delete("follows", "userId", userId, "storeId", storeId);
			return Endpoint.ok("取消关注成功", "");
		}
		return Endpoint.fail("201", "操作类型错误");
	}

	/** The store's banner pictures as [{picUrl}], empty when it has none. */
	static JSONObject shufflingFigure(Params p) throws Exception {
		JSONObject s = Data.store(p.get("storeId"));
		if (s == null)
			return Endpoint.fail("201", "网点不存在");
		JSONArray pictures = s.optJSONArray("pictures"), data = new JSONArray();
		for (int i = 0; pictures != null && i < pictures.length(); i++)
			data.put(new JSONObject().put("picUrl", pictures.getString(i)));
		return Endpoint.ok(data);
	}

	/**
	 * data1: the store's newest books (the latest stock rows first); data2: its categories, each with the first page
	 * of its books as level2.
	 */
	static JSONObject getBooksByStore(Params p) throws Exception {
		String userId = p.get("userId"), storeId = p.get("storeId");
		if (Data.store(storeId) == null)
			return Endpoint.fail("201", "网点不存在");
		List<JSONObject> stock = Data.findAll("stock", "storeId", storeId);
		JSONArray data1 = new JSONArray(), data2 = new JSONArray();
		for (int i = stock.size() - 1; i >= 0 && data1.length() < NEWEST; i--)
			data1.put(book(stock.get(i), userId));
		for (JSONObject t : Data.findAll("storeBookTypes", "storeId", storeId)) {
			JSONArray level2 = new JSONArray();
			for (JSONObject row : Data.findAll("stock", "storeId", storeId, "bookTypeId", t.getString("bookTypeId")))
				if (level2.length() < TYPE_PAGE)
					level2.put(book(row, userId));
			data2.put(Data.pick(t, "typeName", "bookTypeId").put("level2", level2));
		}
		return Endpoint.ok(new JSONObject().put("data1", data1).put("data2", data2));
	}

	/** A category's books by pages (pageIndex, pageNumber); 201 when the page is past the end. */
	static JSONObject getBooksByBookType(Params p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject row : Data.page(Data.findAll("stock", "storeId", p.get("storeId"), "bookTypeId",
				p.get("bookTypeId")), p))
			data.put(book(row, p.get("userId")));
		return data.length() == 0 ? Endpoint.fail("201", "数据已加载完") : Endpoint.ok(data);
	}

	/** The store's keys that the store lists read. */
	static JSONObject row(JSONObject s) {
		return Data.pick(s, "storeId", "storeName", "storeType", "address", "picUrl", "linkman", "phone", "lgt", "lat",
				"brife", "workingHours", "memberId", "payPercent");
	}

	/** The stores as lonlat rows for the member, nearest to the lat/lgt sent first (unknown distances last). */
	static JSONArray near(List<JSONObject> stores, Params p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : stores) {
			Long m = distance(p.get("lat"), p.get("lgt"), s.optString("lat"), s.optString("lgt"));
			boolean followed = Data.find("follows", "userId", p.get("userId"), "storeId", s.getString("storeId")) != null;
			rows.add(row(s).put("flag", followed ? "1" : "2").put("distance", m == null ? "" : String.valueOf(m)));
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(metres(a), metres(b));
			}

			long metres(JSONObject row) {
				return row.optString("distance").isEmpty() ? Long.MAX_VALUE : Long.parseLong(row.optString("distance"));
			}
		});
		return new JSONArray(rows);
	}

	/** The great-circle distance in whole metres, or null when a coordinate is not a number. */
	static Long distance(String lat1, String lgt1, String lat2, String lgt2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
			double dLat = a2 - a1, dLgt = Math.toRadians(Double.parseDouble(lgt2) - Double.parseDouble(lgt1));
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(a1) * Math.cos(a2) * Math.sin(dLgt / 2) * Math.sin(dLgt / 2);
			return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A stock row as the store page reads a book: hasRead "1" want / "2" read / "3" not marked by the member. */
	static JSONObject book(JSONObject stock, String userId) throws Exception {
		String isbn = stock.getString("isbn"), storeId = stock.getString("storeId");
		JSONObject mark = Data.find("marks", "userId", userId, "isbn", isbn);
		return Data.pick(Data.book(isbn), "isbn", "bookName", "author", "press", "bookPic", "readCount", "price")
				.put("isbn", isbn).put("hasRead", mark == null ? "3" : mark.optString("markType"))
				.put("hasSubscribe", shared(userId, storeId, isbn, "1")).put("HasDonate", shared(userId, storeId, isbn, "2"))
				.put("canDaonteNum", stock.optString("canDaonteNum", "0"));
	}

	/** "1" when the member has shared the book at the store so (shareType 1 subscribe, 2 donate), else "2". */
	static String shared(String userId, String storeId, String isbn, String shareType) {
		return Data.find("shares", "userId", userId, "storeId", storeId, "isbn", isbn, "shareType", shareType) == null
				? "2" : "1";
	}
}
