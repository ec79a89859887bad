/*
 * Holds an array of URL strings in one public field.
 */
package com.cyvaza.readingshare.tools.dialogimage;

public class MyBean {

	public String[] urls;
}
