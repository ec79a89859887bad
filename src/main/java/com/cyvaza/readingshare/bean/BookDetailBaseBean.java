/*
 * String-only holder for the details of one book. Numeric and date values such as price, pageNum
 * and publishingTime are kept as text with no parsing or validation, so all formatting and
 * arithmetic is left to callers.
 */
package com.cyvaza.readingshare.bean;

public class BookDetailBaseBean {
	private String author;
	private String authorInfo;
	private String binding;
	private String bookName;
	private String bookPic;
	private String brief;
	/**
	 * Stored as text; the meaning of its values is not defined here.
	 */
	private String hasRead;
	private String hasSubscribe;
	private String isbn;
	/**
	 * Text, not a number; a caller doing arithmetic must parse it and handle null.
	 */
	private String pageNum;
	private String press;
	/**
	 * Kept as the string it was given, so decimal formatting is preserved but nothing is checked.
	 */
	private String price;
	/**
	 * No date parsing happens here; the string is returned unchanged.
	 */
	private String publishingTime;
	private String translator;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthorInfo() {
		return authorInfo;
	}
	public void setAuthorInfo(String authorInfo) {
		this.authorInfo = authorInfo;
	}
	public String getBinding() {
		return binding;
	}
	public void setBinding(String binding) {
		this.binding = binding;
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
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getHasRead() {
		return hasRead;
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
	public String getPageNum() {
		return pageNum;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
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
	public String getPublishingTime() {
		return publishingTime;
	}
	public void setPublishingTime(String publishingTime) {
		this.publishingTime = publishingTime;
	}
	public String getTranslator() {
		return translator;
	}
	public void setTranslator(String translator) {
		this.translator = translator;
	}
}
