package com.cyvaza.readingshare.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): the params of one request, from the query
 * string, a form-encoded body or a multipart body (whose file parts go to files).
 */
public class Params {

	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, Part> files = new LinkedHashMap<String, Part>();

	/** The param's value, "" when it was not sent. */
	public String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return fields.containsKey(name);
	}

	public Part file(String name) {
		return files.get(name);
	}

	@Override
	public String toString() {
		Map<String, Object> shown = new LinkedHashMap<String, Object>(fields);
		for (String k : shown.keySet())
			if (k.toLowerCase().contains("password"))
				shown.put(k, "***");
		for (Map.Entry<String, Part> e : files.entrySet())
			shown.put(e.getKey(), e.getValue().fileName + " (" + e.getValue().bytes.length + " bytes)");
		return shown.toString();
	}

	public static class Part {
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		Part(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}
}
