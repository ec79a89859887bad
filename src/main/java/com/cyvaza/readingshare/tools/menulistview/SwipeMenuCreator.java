/*
 * Callback contract that fills a given SwipeMenu through one create call.
 */
package com.cyvaza.readingshare.tools.menulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
