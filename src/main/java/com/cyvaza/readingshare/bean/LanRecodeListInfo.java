/*
 * String-only holder for one LanRecodeListInfo record, with book fields plus borrowDate and
 * latestReturnDate. Values are stored as given.
 */
package com.cyvaza.readingshare.bean;

public class LanRecodeListInfo {
	/**
	 * The field and its accessors are named autor, not author, so code copying from other beans
	 * must map the name.
	 */
	private String autor;
	private String bookName;
	private String bookPic;
	/**
	 * borrowDate and latestReturnDate are text; comparing them as dates requires parsing by the
	 * caller.
	 */
	private String borrowDate;
	private String isbn;
	private String latestReturnDate;
	private String press;
	private String price;
	/**
	 * A count held as text and returned unchanged.
	 */
	private String readCount;
	public String getAutor() {
		return autor;
	}
	public void setAutor(String autor) {
		this.autor = autor;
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
	public String getBorrowDate() {
		return borrowDate;
	}
	public void setBorrowDate(String borrowDate) {
		this.borrowDate = borrowDate;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getLatestReturnDate() {
		return latestReturnDate;
	}
	public void setLatestReturnDate(String latestReturnDate) {
		this.latestReturnDate = latestReturnDate;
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
}
