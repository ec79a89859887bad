/*
 * Groups a book type, by id and name, with its list of ClassiFication entries. The list is held by
 * reference and returned as stored, and is null until set.
 */
package com.cyvaza.readingshare.bean;

import java.util.List;

public class WdClassiFication {
	private String bookTypeId;
	private List<ClassiFication> mClassiFication;
	private String typeName;
	public String getBookTypeId() {
		return bookTypeId;
	}
	public void setBookTypeId(String bookTypeId) {
		this.bookTypeId = bookTypeId;
	}
	public List<ClassiFication> getmClassiFication() {
		return mClassiFication;
	}
	public void setmClassiFication(List<ClassiFication> mClassiFication) {
		this.mClassiFication = mClassiFication;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
