/*
 * Holds one chat message as String fields filled through setters: the message text, URL, id, type,
 * status and time, the fields prefixed msgFrom and msgTo with their Fxb totals and level types,
 * two card numbers, and an avatar address and nick name. Every value is stored exactly as given,
 * with no parsing or checking. Numeric-looking fields such as the level types therefore come back
 * as text, and any field is null until its setter runs.
 */
package com.cyvaza.readingshare.bean;

public class MessageDetailsBean {
	private String cardNo;
	private String createTime;
	private String headImgUrl;
	private String msg;
	private String msgFrom;
	/**
	 * A cumulative Fxb total kept as text; a caller that adds to it or compares it must parse it
	 * and decide what null means.
	 */
	private String msgFromCumulationFxb;
	private String msgFromLevelType;
	private String msgId;
	private String msgTo;
	private String msgToCumulationFxb;
	private String msgToLevelType;
	private String msgType;
	private String msgUrl;
	private String nickName;
	/**
	 * otherCardNo sits beside cardNo as a separate value; nothing in this class links or checks
	 * the two against each other.
	 */
	private String otherCardNo;
	private String status;
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsgFrom() {
		return msgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
	public String getMsgFromCumulationFxb() {
		return msgFromCumulationFxb;
	}
	public void setMsgFromCumulationFxb(String msgFromCumulationFxb) {
		this.msgFromCumulationFxb = msgFromCumulationFxb;
	}
	public String getMsgFromLevelType() {
		return msgFromLevelType;
	}
	public void setMsgFromLevelType(String msgFromLevelType) {
		this.msgFromLevelType = msgFromLevelType;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getMsgTo() {
		return msgTo;
	}
	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}
	public void setMsgToCumulationFxb(String msgToCumulationFxb) {
		this.msgToCumulationFxb = msgToCumulationFxb;
	}
	public void setMsgToLevelType(String msgToLevelType) {
		this.msgToLevelType = msgToLevelType;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setOtherCardNo(String otherCardNo) {
		this.otherCardNo = otherCardNo;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
