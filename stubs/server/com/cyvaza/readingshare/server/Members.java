package com.cyvaza.readingshare.server;

import java.util.Map;

/** Part of the replacement of the app's backend (see ReplacementServer): area D, the member centre. */
public class Members {

	static void register(Map<String, Endpoint> endpoints) {
		// endpoints of ../shared/gaps/D-member-centre.md §5
	}
}
