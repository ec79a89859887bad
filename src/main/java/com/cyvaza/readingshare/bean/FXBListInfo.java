/*
 * Carries one entry's bill fields plus a date, a book name and fxbNumbers, all as Strings with no
 * conversion or validation between setter and getter.
 */
package com.cyvaza.readingshare.bean;

public class FXBListInfo {

	private String billDate;

	private String billType;

	private String count;

	private String billInfo;

	private String cumulationFxb;
	/**
	 * These last three start as empty strings, while the five fields above start as null. So
	 * getDateTime, getBookName and getFxbNumbers return "" rather than null until they are set,
	 * and a null check only ever catches the earlier five.
	 */
	private String  dateTime = "";
	private String  bookName = "";
	private String  fxbNumbers = "";


	public String getCumulationFxb() {
		return cumulationFxb;
	}

	public void setCumulationFxb(String cumulationFxb) {
		this.cumulationFxb = cumulationFxb;
	}

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getBillInfo() {
		return billInfo;
	}

	public void setBillInfo(String billInfo) {
		this.billInfo = billInfo;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getFxbNumbers() {
		return fxbNumbers;
	}

	public void setFxbNumbers(String fxbNumbers) {
		this.fxbNumbers = fxbNumbers;
	}
}
