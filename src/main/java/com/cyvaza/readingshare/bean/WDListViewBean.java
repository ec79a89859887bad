/*
 * Describes one store entry for a list: name, id, type, address, contact, phone, hours, picture,
 * brife text, distance, the isAttention flag, coordinates as lat and lgt, and the jf and pay
 * percentages. Every field is a String stored exactly as set, with no range or format check, and
 * is null until its setter runs.
 */
package com.cyvaza.readingshare.bean;

public class WDListViewBean {
	private String address;
	private String brife;
	private String distance;
	private String isAttention;
	private String jfPercent;
	/**
	 * lat and lgt are two independent strings; nothing here keeps them consistent or checks that
	 * they parse.
	 */
	private String lat;
	private String lgt;
	private String linkman;
	private String memberId;
	/**
	 * A percentage kept as text; code that computes with it must parse it and decide how to treat
	 * null, empty or "0".
	 */
	private String payPercent;
	private String phone;
	private String picUrl;
	private String storeId;
	private String storeName;
	private String storeType;
	private String workingHours;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBrife() {
		return brife;
	}
	public void setBrife(String brife) {
		this.brife = brife;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getIsAttention() {
		return isAttention;
	}
	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}
	public void setJfPercent(String jfPercent) {
		this.jfPercent = jfPercent;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLgt(String lgt) {
		this.lgt = lgt;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getPayPercent() {
		return payPercent;
	}
	public void setPayPercent(String payPercent) {
		this.payPercent = payPercent;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStoreType() {
		return storeType;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	public String getWorkingHours() {
		return workingHours;
	}
	public void setWorkingHours(String workingHours) {
		this.workingHours = workingHours;
	}
}
