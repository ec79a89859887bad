package com.cyvaza.readingshare.server;

import java.util.Map;

/** Part of the replacement of the app's backend (see ReplacementServer): area B2, book detail and search. */
public class BookDetails {

	static void register(Map<String, Endpoint> endpoints) {
		// endpoints of ../shared/gaps/B2-bookdetail-search.md §5
	}
}
