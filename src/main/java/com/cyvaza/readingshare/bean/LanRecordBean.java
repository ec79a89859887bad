/*
 * Holds borrowing figures as String properties that getters and setters pass through unchanged.
 */
package com.cyvaza.readingshare.bean;

public class LanRecordBean {
	/**
	 * These three default to "0", so a fresh bean reports zero counts and days until a setter
	 * overwrites them. accumulationDays and accumulationBooks stay null until set, so parsing
	 * those two as numbers needs a null check first.
	 */
	private String borrowNum = "0";
	private String canBorrowNum = "0";
	private String canBorrowDays = "0";
	private String accumulationDays;
	private String accumulationBooks;
	public String getAccumulationDays() {
		return accumulationDays;
	}
	public void setAccumulationDays(String accumulationDays) {
		this.accumulationDays = accumulationDays;
	}
	public String getAccumulationBooks() {
		return accumulationBooks;
	}
	public void setAccumulationBooks(String accumulationBooks) {
		this.accumulationBooks = accumulationBooks;
	}
	public String getBorrowNum() {
		return borrowNum;
	}
	public void setBorrowNum(String borrowNum) {
		this.borrowNum = borrowNum;
	}
	public String getCanBorrowNum() {
		return canBorrowNum;
	}
	public void setCanBorrowNum(String canBorrowNum) {
		this.canBorrowNum = canBorrowNum;
	}
	public String getCanBorrowDays() {
		return canBorrowDays;
	}
	public void setCanBorrowDays(String canBorrowDays) {
		this.canBorrowDays = canBorrowDays;
	}	
}
