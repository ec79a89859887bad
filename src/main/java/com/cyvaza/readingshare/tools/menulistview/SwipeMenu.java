package com.cyvaza.readingshare.tools.menulistview;

/**
 * SwipeMenuCreator.create的参数类型
 */
public class SwipeMenu {
}
