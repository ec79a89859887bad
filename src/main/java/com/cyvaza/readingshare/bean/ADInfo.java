/*
 * Holds a content string and a url string, set and read as given.
 */
package com.cyvaza.readingshare.bean;

public class ADInfo {
	private String content;
	private String url;
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
