/*
 * Holds one book's details and flags as a mutable bean, with every value kept as a String and no
 * parsing or checks. Callers fill it through setters and read it back through getters. It carries
 * the same eleven properties as StockBookBean. Unset fields stay null, so readers must handle null
 * for any property not yet set.
 */
package com.cyvaza.readingshare.bean;

public class ClassiFication {
	/**
	 * Capitalised unlike the other fields, yet getHasDonate and setHasDonate still expose it as
	 * the property hasDonate. The setter assigns without this. because its parameter name differs
	 * from the field in case.
	 */
	private String HasDonate;
	private String author;
	private String bookName;
	private String bookPic;
	private String canDaonteNum;
	private String hasRead;
	private String hasSubscribe;
	private String isbn;
	private String press;
	private String price;
	private String readCount;
	public String getCanDaonteNum() {
		return canDaonteNum;
	}
	public void setCanDaonteNum(String canDaonteNum) {
		this.canDaonteNum = canDaonteNum;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getHasSubscribe() {
		return hasSubscribe;
	}
	public void setHasSubscribe(String hasSubscribe) {
		this.hasSubscribe = hasSubscribe;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getHasRead() {
		return hasRead;
	}
	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}
	public String getBookPic() {
		return bookPic;
	}
	public void setBookPic(String bookPic) {
		this.bookPic = bookPic;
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
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getHasDonate() {
		return HasDonate;
	}
	public void setHasDonate(String hasDonate) {
		HasDonate = hasDonate;
	}

}
