package com.cyvaza.readingshare.server;

import java.util.Map;

/** Part of the replacement of the app's backend (see ReplacementServer): areas C1 and C2, the follow tab and friends. */
public class Follows {

	static void register(Map<String, Endpoint> endpoints) {
		// endpoints of ../shared/gaps/C1-follow-tab.md and C2-friends.md §5
	}
}
