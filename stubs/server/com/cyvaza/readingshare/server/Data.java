package com.cyvaza.readingshare.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): its state, in memory, as tables of rows
 * (JSONObjects with String values, a few JSONArrays), seeded from seed.json beside this class. The tables and their
 * keys are listed in README (replacement server). In the seed, "{today}", "{today-3}" or "{today+10}" inside a
 * string stand for that day as yyyy-MM-dd, so that the seeded dates stay recent.
 */
public class Data {

	static final String RESET_HOOK = "readingshare.server.reset";
	/** Prefix of the system properties through which tests reach the running server from any Robolectric sandbox. */
	static final String PROPERTY = "readingshare.server.";

	private static final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	/** Files stored at run time (uploaded avatars), by path under /readingshare/. */
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Pattern DAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

	/** Loads the seed, dropping whatever the server was given since. */
	public static synchronized void load() {
		try {
			InputStream in = Data.class.getResourceAsStream("seed.json");
			JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			tables.clear();
			files.clear();
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray rows = seed.getJSONArray(name);
				List<JSONObject> list = table(name);
				for (int i = 0; i < rows.length(); i++)
					list.add((JSONObject) days(rows.getJSONObject(i)));
			}
			for (Object key : new ArrayList<Object>(System.getProperties().keySet()))
				if (key.toString().startsWith(PROPERTY) && !key.equals(RESET_HOOK) && !key.equals(ReplacementServer.RUNNING))
					System.getProperties().remove(key);
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	/**
	 * Puts the running server's state back to the seed: for tests, between test classes. It works from any
	 * Robolectric sandbox, whose copy of this class is not the one the server runs.
	 */
	public static void reset() {
		Object hook = System.getProperties().get(RESET_HOOK);
		if (hook instanceof Runnable)
			((Runnable) hook).run();
		else
			load();
	}

	/** The table's rows, live (an empty table is made on first use). */
	public static synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<JSONObject>());
		return t;
	}

	/** The first row whose keys hold the values given, as pairs: find("members", "mobile", m, "password", p). */
	public static synchronized JSONObject find(String table, String... keyValues) {
		for (JSONObject row : table(table))
			if (matches(row, keyValues))
				return row;
		return null;
	}

	/** All rows whose keys hold the values given (no pairs: all rows), in table order. */
	public static synchronized List<JSONObject> findAll(String table, String... keyValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table))
			if (matches(row, keyValues))
				found.add(row);
		return found;
	}

	public static synchronized JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	/** Sets keys to values, as pairs, on a row; returns the row. */
	public static JSONObject update(JSONObject row, String... keyValues) {
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2)
				row.put(keyValues[i], keyValues[i + 1]);
			return row;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Removes the rows whose keys hold the values given; returns how many. */
	public static synchronized int delete(String table, String... keyValues) {
		int n = 0;
		for (Iterator<JSONObject> it = table(table).iterator(); it.hasNext();)
			if (matches(it.next(), keyValues)) {
				it.remove();
				n++;
			}
		return n;
	}

	/** A new id for the table: one more than the largest number under idKey, or "1". */
	public static synchronized String newId(String table, String idKey) {
		long max = 0;
		for (JSONObject row : table(table))
			try {
				max = Math.max(max, Long.parseLong(row.optString(idKey)));
			} catch (NumberFormatException e) {
			}
		return String.valueOf(max + 1);
	}

	public static JSONObject member(String userId) {
		return find("members", "userId", userId);
	}

	public static JSONObject book(String isbn) {
		return find("books", "isbn", isbn);
	}

	public static JSONObject store(String storeId) {
		return find("stores", "storeId", storeId);
	}

	/** A new object with the keys given copied from row as Strings ("" when row lacks one or is null). */
	public static JSONObject pick(JSONObject row, String... keys) {
		try {
			JSONObject o = new JSONObject();
			for (String k : keys)
				o.put(k, row == null ? "" : row.optString(k));
			return o;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * One page of rows: pageIndex counts from 1 and pageNumber is the page size; a pageNumber of "0", missing or
	 * not a number gives all rows.
	 */
	public static <T> List<T> page(List<T> rows, Params p) {
		int index, size;
		try {
			index = Math.max(1, Integer.parseInt(p.get("pageIndex")));
			size = Integer.parseInt(p.get("pageNumber"));
		} catch (NumberFormatException e) {
			return rows;
		}
		if (size <= 0)
			return rows;
		int from = (int) Math.min((long) (index - 1) * size, rows.size());
		return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	/** Now as yyyy-MM-dd HH:mm:ss, the form of every time in the data. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Today plus days as yyyy-MM-dd, the form of the loan dates. */
	public static String today(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The absolute URL of a path served under /readingshare/. */
	public static String url(String path) {
		return ReplacementServer.BASE + path;
	}

	/** Stores a file served at url(path) until the next load. */
	public static synchronized void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	static synchronized byte[] file(String path) {
		return files.get(path);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static boolean matches(JSONObject row, String... keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			if (!row.optString(keyValues[i]).equals(keyValues[i + 1]))
				return false;
		return true;
	}

	private static Object days(Object v) throws Exception {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, days(o.get(k)));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++)
				a.put(i, days(a.get(i)));
		} else if (v instanceof String) {
			Matcher m = DAY.matcher((String) v);
			StringBuffer sb = new StringBuffer();
			while (m.find())
				m.appendReplacement(sb, today(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))));
			return m.appendTail(sb).toString();
		}
		return v;
	}
}
