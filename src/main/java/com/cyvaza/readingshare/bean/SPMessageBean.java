/*
 * Holds one comment entry (text, time, id, ISBN, member id and the isCkqw flag) with a nested list
 * of SPMessageBeanTwo items. The list is stored and returned as the same reference, so changes a
 * caller makes to it show through this bean, and it is null until setmSPMessageBeanTwo runs.
 */
package com.cyvaza.readingshare.bean;

import java.util.List;

public class SPMessageBean {
	private String comment;
	private String createTime;
	private String id;
	private String isbn;
	private String isCkqw;
	private String memberId;
	private List<SPMessageBeanTwo> mSPMessageBeanTwo;
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getIsCkqw() {
		return isCkqw;
	}
	public void setIsCkqw(String isCkqw) {
		this.isCkqw = isCkqw;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public List<SPMessageBeanTwo> getmSPMessageBeanTwo() {
		return mSPMessageBeanTwo;
	}
	public void setmSPMessageBeanTwo(List<SPMessageBeanTwo> mSPMessageBeanTwo) {
		this.mSPMessageBeanTwo = mSPMessageBeanTwo;
	}
}
