/*
 * Data holder whose ten fields are all strings, default null and stored without parsing. Values
 * such as cumulationFxb or hasAdd must be interpreted by the caller.
 */
package com.cyvaza.readingshare.bean;

public class AddFriendListBean {
	private String avatar;
	private String cardNo;
	private String cumulationFxb;
	private String friendId;
	/**
	 * Stored as text, not a boolean, and returned exactly as set.
	 */
	private String hasAdd;
	private String levelType;
	private String mobile;
	/**
	 * nickName and realName are independent fields; nothing here fills one from the other.
	 */
	private String nickName;
	private String realName;
	private String userName;
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCumulationFxb() {
		return cumulationFxb;
	}
	public void setCumulationFxb(String cumulationFxb) {
		this.cumulationFxb = cumulationFxb;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getHasAdd() {
		return hasAdd;
	}
	public void setHasAdd(String hasAdd) {
		this.hasAdd = hasAdd;
	}
	public String getLevelType() {
		return levelType;
	}
	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
