/*
 * A mutable pair of source and destination strings, both starting empty.
 */
package com.cyvaza.readingshare.bean;

public class Path {
	public String src = "";
	public String dst = "";
}
