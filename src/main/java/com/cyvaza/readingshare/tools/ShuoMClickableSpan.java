/*
 * Makes a nickname inside text clickable. It draws the nickname in one fixed colour and, when
 * clicked, opens GoodPeopleDetailActivity with the user's profile fields passed in a Bundle. Every
 * value is captured in the constructor, and onClick only reads those values.
 */
package com.cyvaza.readingshare.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyvaza.readingshare.gz.GoodPeopleDetailActivity;

public class ShuoMClickableSpan extends ClickableSpan {
	Activity context;
	String nickName;
	private String friendId;// 用户Id
	private String avatar;// 用户头像
	private String fxb;// 用户阅享币
	private String levelType;// 用户等级
	private String cardNo;// 借阅证
	private String type;// 判断是否是私聊消息用的

	public ShuoMClickableSpan(String nickName, String friendId,
			String avatar, String fxb, String levelType, Activity context,
			String cardNo, String type) {
		this.nickName = nickName;
		this.context = context;
		this.friendId = friendId;
		this.avatar = avatar;
		this.fxb = fxb;
		this.levelType = levelType;
		this.nickName = nickName;
		this.cardNo = cardNo;
		this.type = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {// 设置昵称文字颜色
		// Does not call super, so ClickableSpan's default link colour and underline are not
		// applied; only this colour is set.
		ds.setColor(Color.parseColor("#18B4ED"));
	}

	@Override
	public void onClick(View widget) {// 重写父类点击事件

		// type must not be null. The value "SPMessage" makes the span do nothing on click, so the
		// nickname is coloured but inert.
		if (type.equals("SPMessage")) {
			return;
		} else {
			// The keys are case-sensitive strings, and the receiving screen must read the same
			// names.
			Bundle bundle = new Bundle();
			bundle.putString("FriendId", friendId);
			bundle.putString("Avatar", avatar);
			bundle.putString("Fxb", fxb);
			bundle.putString("LevelType", levelType);
			bundle.putString("NickName", nickName);
			bundle.putString("cardNo", cardNo);
			Tools.start_activity(context, GoodPeopleDetailActivity.class, bundle);
		}
	}
}
