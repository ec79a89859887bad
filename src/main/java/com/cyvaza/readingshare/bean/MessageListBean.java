/*
 * Holds one row of a message list as String fields: the other party with its avatar and nick name,
 * the last message text, a message count, and the type, status and time. Setters store values
 * unchanged and getters return them as stored.
 */
package com.cyvaza.readingshare.bean;

public class MessageListBean {
	private String avatar;
	private String createTime;
	private String lastMsg;
	/**
	 * The count is kept as text, null until set; code that sums or compares it must parse it
	 * first.
	 */
	private String messageNums;
	private String msgId;
	private String msgType;
	private String msgUrl;
	private String nickName;
	private String otherParty;
	private String status;
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLastMsg() {
		return lastMsg;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	public String getMessageNums() {
		return messageNums;
	}
	public void setMessageNums(String messageNums) {
		this.messageNums = messageNums;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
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
	public String getOtherParty() {
		return otherParty;
	}
	public void setOtherParty(String otherParty) {
		this.otherParty = otherParty;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
