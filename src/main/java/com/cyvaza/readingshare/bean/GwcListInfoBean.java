/*
 * String-only holder for one GwcListInfoBean entry, made Serializable so it can be passed where
 * Java serialization is used. All fields, including quantities and prices, are stored as text.
 */
package com.cyvaza.readingshare.bean;

import java.io.Serializable;

public class GwcListInfoBean implements Serializable {
	/**
	 * An explicit id stops serialization from computing one from the class shape, so adding a
	 * field does not by itself make old serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String author;
	private String bookName;
	private String bookPic;
	private String canDaonteNum;
	private String comeFxb;
	/**
	 * deteleCheck and deteleType are strings, not flags; their values are not checked here.
	 */
	private String deteleCheck;
	private String deteleType;
	private String fxbNumber;
	private String isbn;
	/**
	 * numbers, canDaonteNum and fxbNumber are text; any arithmetic needs parsing and null handling
	 * by the caller.
	 */
	private String numbers;
	private String press;
	/**
	 * Kept as text, so decimal formatting is preserved but not validated.
	 */
	private String price;
	/**
	 * Stored as the given string; no percentage parsing happens here.
	 */
	private String rjPayPercent;
	private String wdId;
	private String wdName;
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
	public String getCanDaonteNum() {
		return canDaonteNum;
	}
	public void setCanDaonteNum(String canDaonteNum) {
		this.canDaonteNum = canDaonteNum;
	}
	public String getComeFxb() {
		return comeFxb;
	}
	public void setComeFxb(String comeFxb) {
		this.comeFxb = comeFxb;
	}
	public String getDeteleCheck() {
		return deteleCheck;
	}
	public void setDeteleCheck(String deteleCheck) {
		this.deteleCheck = deteleCheck;
	}
	public String getDeteleType() {
		return deteleType;
	}
	public void setDeteleType(String deteleType) {
		this.deteleType = deteleType;
	}
	public String getFxbNumber() {
		return fxbNumber;
	}
	public void setFxbNumber(String fxbNumber) {
		this.fxbNumber = fxbNumber;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getNumbers() {
		return numbers;
	}
	public void setNumbers(String numbers) {
		this.numbers = numbers;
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
	public String getRjPayPercent() {
		return rjPayPercent;
	}
	public void setRjPayPercent(String rjPayPercent) {
		this.rjPayPercent = rjPayPercent;
	}
	public String getWdId() {
		return wdId;
	}
	public void setWdId(String wdId) {
		this.wdId = wdId;
	}
	public String getWdName() {
		return wdName;
	}
	public void setWdName(String wdName) {
		this.wdName = wdName;
	}
}
