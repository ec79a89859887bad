/*
 * String-only holder for one member's details, covering contact fields, avatar, codes and
 * counters. Every value is stored without parsing or validation, and defaults to null.
 */
package com.cyvaza.readingshare.bean;

public class HuiYuanDetailsBean {
	private String avatar;
	private String barCode;
	/**
	 * Text; no date parsing or format checks happen here.
	 */
	private String birthday;
	private String cardNo;
	private String city;
	private String cumulationFxb;
	/**
	 * Email, mobile and qq are stored as given, with no format checks.
	 */
	private String email;
	private String fxb;
	private String job;
	private String knowWay;
	private String levelType;
	/**
	 * Stored as one string; any splitting into several types is left to callers.
	 */
	private String likeBookType;
	private String mobile;
	private String nickName;
	private String qq;
	private String qrCode;
	/**
	 * Text, not an enum; callers interpret its values.
	 */
	private String sex;
	private String userId;
	private String userName;
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCumulationFxb(String cumulationFxb) {
		this.cumulationFxb = cumulationFxb;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFxb(String fxb) {
		this.fxb = fxb;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getKnowWay() {
		return knowWay;
	}
	public void setKnowWay(String knowWay) {
		this.knowWay = knowWay;
	}
	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}
	public String getLikeBookType() {
		return likeBookType;
	}
	public void setLikeBookType(String likeBookType) {
		this.likeBookType = likeBookType;
	}
	public String getMobile() {
		return mobile;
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
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
