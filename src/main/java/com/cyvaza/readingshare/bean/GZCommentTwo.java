/*
 * Holds one reply in a comment thread as a serializable bean: who replied (memberId, avatar,
 * nickName, cardNo), to whom (reviewedMemberId, reviewedNickName, reviewedCardNo), the reply text
 * and time, and its type and level. Every field is a String that setters store and getters return
 * unchanged, and unset fields stay null. SPMessageBeanTwo declares the same thirteen property
 * names, so values can be copied between the two field by field.
 */
package com.cyvaza.readingshare.bean;

import java.io.Serializable;

/**
 * Serializable lets instances be written with Java object serialization, and every field is a
 * String, which is itself serializable.
 */
public class GZCommentTwo implements Serializable{
	private String cardNo;

	/**
	 * Pairs with cardNo the way reviewedMemberId pairs with memberId, so it names the card on the
	 * replied-to side.
	 */
	private String reviewedCardNo;

    // 评论类型
    private String commentType;

    // 评论等级
    private String levelType;

    private String fxb;

    // 回复id
    private String commentReplyId;

    // 回复人ID
    private String memberId;

    // 回复人头像
    private String avatar;

    // 回复人昵称
    private String nickName;

    // 回复内容
    private String comment;

    /**
     * Stored as given; no date format is parsed or enforced here.
     */
    private String replyTime;

    // 被回复人ID
    private String reviewedMemberId;

    // 被回复人昵称
    private String reviewedNickName;
	
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getReviewedCardNo() {
		return reviewedCardNo;
	}

	public void setReviewedCardNo(String reviewedCardNo) {
		this.reviewedCardNo = reviewedCardNo;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	public String getFxb() {
		return fxb;
	}

	public void setFxb(String fxb) {
		this.fxb = fxb;
	}

	public String getCommentReplyId() {
		return commentReplyId;
	}

	public void setCommentReplyId(String commentReplyId) {
		this.commentReplyId = commentReplyId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReviewedMemberId() {
		return reviewedMemberId;
	}

	public void setReviewedMemberId(String reviewedMemberId) {
		this.reviewedMemberId = reviewedMemberId;
	}

	public String getReviewedNickName() {
		return reviewedNickName;
	}

	public void setReviewedNickName(String reviewedNickName) {
		this.reviewedNickName = reviewedNickName;
	}
	
}
