/*
 * Holder for one comment row: who wrote it, the book it concerns, its text and time, and a list of
 * GZCommentTwo entries. All scalar fields are strings stored without parsing, and the list is kept
 * by reference.
 */
package com.cyvaza.readingshare.bean;

import java.util.List;

public class GZPeopleListViewBean {
	private String avatar;
	private String bookName;
	private String bookPic;
	private String cardNo;
	/**
	 * comment and commentId are independent strings; nothing links or validates them.
	 */
	private String comment;
	private String commentId;
	/**
	 * Text; no date parsing happens here.
	 */
	private String commentTime;
	private String fxb;
	private String hasRead;
	private String isbn;
	private String isCkqw;
	/**
	 * isLike and isCkqw are strings, not booleans, returned exactly as set.
	 */
	private String isLike;
	private String levelType;
	/**
	 * Kept by reference, not copied, and null until set. The accessors use the names
	 * getmCommentTwos and setmCommentTwos.
	 */
	private List<GZCommentTwo> mCommentTwos;
	private String memberId;
	private String nickName;
	/**
	 * Text, not a count; incrementing it requires parsing by the caller.
	 */
	private String praisNumber;
	private String userName;
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookPic() {
		return bookPic;
	}
	public void setBookPic(String bookPic) {
		this.bookPic = bookPic;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public String getFxb() {
		return fxb;
	}
	public void setFxb(String fxb) {
		this.fxb = fxb;
	}
	public String getHasRead() {
		return hasRead;
	}
	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}
	public String getIsbn() {
		return isbn;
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
	public String getIsLike() {
		return isLike;
	}
	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}
	public String getLevelType() {
		return levelType;
	}
	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}
	public List<GZCommentTwo> getmCommentTwos() {
		return mCommentTwos;
	}
	public void setmCommentTwos(List<GZCommentTwo> mCommentTwos) {
		this.mCommentTwos = mCommentTwos;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPraisNumber() {
		return praisNumber;
	}
	public void setPraisNumber(String praisNumber) {
		this.praisNumber = praisNumber;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
