package com.cyvaza.readingshare.server;

import java.util.Map;

/** Part of the replacement of the app's backend (see ReplacementServer): area B1, the book tab. */
public class BookShelf {

	static void register(Map<String, Endpoint> endpoints) {
		// endpoints of ../shared/gaps/B1-book-tab.md §5
	}
}
