package com.cyvaza.readingshare.server;

import java.util.Map;

/** Part of the replacement of the app's backend (see ReplacementServer): area E, the stores. */
public class Stores {

	static void register(Map<String, Endpoint> endpoints) {
		// endpoints of ../shared/gaps/E-stores.md §5
	}
}
