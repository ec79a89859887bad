/*
 * Holds one reply message with the same thirteen String properties as GZCommentTwo. These are the
 * replier's card number, id, avatar and nickname, the replied-to side's card number, id and
 * nickname, and the reply id, text, time, type, level and fxb. Unlike GZCommentTwo it does not
 * implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.cyvaza.readingshare.bean;

public class SPMessageBeanTwo {

	// 卡号
    private String cardNo;
    
    /**
     * Follows the reviewed- prefix of reviewedMemberId and reviewedNickName, so it names the card
     * of the person being replied to.
     */
    private String reviewedCardNo;
    
    // 评论等级
    private String levelType;

    // 评论类型
    private String commentType;
    
    private String commentReplyId;
    
    private String fxb;
    
    private String memberId;
    
    private String avatar;
    
    private String nickName;
    
    // 回复内容
    private String comment;
    
    /**
     * Kept as a raw String; no time format is checked or converted.
     */
    private String replyTime;
    
    private String reviewedMemberId;
    
    private String reviewedNickName;

	/**
	 * Accessors store and return values unchanged, and any property never set reads as null.
	 */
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

	public String getCommentReplyId() {
		return commentReplyId;
	}

	public void setCommentReplyId(String commentReplyId) {
		this.commentReplyId = commentReplyId;
	}

	public String getFxb() {
		return fxb;
	}

	public void setFxb(String fxb) {
		this.fxb = fxb;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getReviewedNickName() {
		return reviewedNickName;
	}

	public void setReviewedNickName(String reviewedNickName) {
		this.reviewedNickName = reviewedNickName;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

}
