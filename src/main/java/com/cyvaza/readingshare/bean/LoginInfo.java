/*
 * String-only holder for login results: identifiers, codes, counters and levelType. Nothing is
 * parsed, so numeric values stay as text.
 */
package com.cyvaza.readingshare.bean;

public class LoginInfo {
	private String barCode;
	private String fxb;
	private String levelType;
	private String mobile;
	/**
	 * A count kept as text; callers parse it if they need to compare or add.
	 */
	private String msgNumber;
	private String nickName;
	private String qrCode;
	/**
	 * The field and accessors use the name umulationFxb; code mapping data into this class must
	 * use that spelling.
	 */
	private String umulationFxb;
	private String userId;
	private String userName;
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getFxb() {
		return fxb;
	}
	public void setFxb(String fxb) {
		this.fxb = fxb;
	}
	public String getLevelType() {
		return levelType;
	}
	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMsgNumber() {
		return msgNumber;
	}
	public void setMsgNumber(String msgNumber) {
		this.msgNumber = msgNumber;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	public String getUmulationFxb() {
		return umulationFxb;
	}
	public void setUmulationFxb(String umulationFxb) {
		this.umulationFxb = umulationFxb;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
