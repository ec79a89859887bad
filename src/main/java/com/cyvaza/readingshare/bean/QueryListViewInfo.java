/*
 * Carries one book row of a query list: name, author, press, ISBN, picture address and read count,
 * plus three has* flags. All values are Strings stored and returned unchanged, so the flags are
 * text rather than booleans and read counts must be parsed before any arithmetic.
 */
package com.cyvaza.readingshare.bean;

public class QueryListViewInfo {
	private String author;
	private String bookName;
	private String bookPic;
	private String hasDonate;
	private String hasRead;
	private String hasSubscribe;
	private String isbn;
	private String press;
	private String readCount;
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
	public void setHasDonate(String hasDonate) {
		this.hasDonate = hasDonate;
	}
	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}
	public void setHasSubscribe(String hasSubscribe) {
		this.hasSubscribe = hasSubscribe;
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
	public String getReadCount() {
		return readCount;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
}
