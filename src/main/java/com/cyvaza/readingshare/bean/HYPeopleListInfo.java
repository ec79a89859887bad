/*
 * String-only holder for one HYPeopleListInfo row, with avatar, card, level and nickname fields.
 * Values are stored and returned unchanged.
 */
package com.cyvaza.readingshare.bean;

public class HYPeopleListInfo {
	private String avatar;
	private String cardNo;
	/**
	 * cumulationFxb and fxb are kept as text, so comparing them numerically requires parsing.
	 */
	private String cumulationFxb;
	private String friendId;
	private String fxb;
	/**
	 * levelName and levelType are independent; nothing here derives one from the other.
	 */
	private String levelName;
	private String levelType;
	private String nickName;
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
	public void setFxb(String fxb) {
		this.fxb = fxb;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getLevelType() {
		return levelType;
	}
	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
