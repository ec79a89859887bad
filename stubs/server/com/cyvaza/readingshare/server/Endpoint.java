package com.cyvaza.readingshare.server;

import org.json.JSONObject;

/**
 * Part of the replacement of the app's backend (see ReplacementServer): one endpoint, answering from the params the
 * app sends and the state in Data, and the replies' common form {"code":"200","message":…,"data":…}.
 */
public interface Endpoint {

	JSONObject answer(Params p) throws Exception;

	static JSONObject ok(Object data) throws Exception {
		return ok("成功", data);
	}

	static JSONObject ok(String message, Object data) throws Exception {
		return new JSONObject().put("code", "200").put("message", message).put("data", data == null ? "" : data);
	}

	/** The refusal of a request from a member who is no longer registered (the account removed): code "202". */
	static JSONObject noMember() throws Exception {
		return fail("202", "用户不存在");
	}

	/** A refusal: the screens read either message or data as its text, so both carry it. */
	static JSONObject fail(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message).put("data", message);
	}
}
