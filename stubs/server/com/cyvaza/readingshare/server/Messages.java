package com.cyvaza.readingshare.server;

import java.util.Map;

/** Part of the replacement of the app's backend (see ReplacementServer): area F, messages, book reviews and the cart. */
public class Messages {

	static void register(Map<String, Endpoint> endpoints) {
		// endpoints of ../shared/gaps/F-messages-cart-pay.md §5
	}
}
