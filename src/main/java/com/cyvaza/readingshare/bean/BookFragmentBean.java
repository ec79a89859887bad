/*
 * String-only holder for one book row, combining bibliographic fields with counters such as
 * readCount and shareNum. Every value, counts included, is stored as text and returned unchanged.
 */
package com.cyvaza.readingshare.bean;

public class BookFragmentBean {
	private String author;
	private String bookName;
	private String bookPic;
	private String hasRead;
	/**
	 * Text, not a number; callers parse it if they need arithmetic.
	 */
	private String incomeFxb;
	private String isbn;
	private String press;
	private String price;
	/**
	 * readCount and shareNum are strings and may be null until set.
	 */
	private String readCount;
	private String shareNum;
	/**
	 * Stored as text; the allowed values are not enforced here.
	 */
	private String shareType;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookPic() {
		return bookPic;
	}
	public void setBookPic(String bookPic) {
		this.bookPic = bookPic;
	}
	public String getHasRead() {
		return hasRead;
	}
	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}
	public String getIncomeFxb() {
		return incomeFxb;
	}
	public void setIncomeFxb(String incomeFxb) {
		this.incomeFxb = incomeFxb;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getPress() {
		return press;
	}
	public void setPress(String press) {
		this.press = press;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getReadCount() {
		return readCount;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
	public String getShareNum() {
		return shareNum;
	}
	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}
	public String getShareType() {
		return shareType;
	}
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
}
