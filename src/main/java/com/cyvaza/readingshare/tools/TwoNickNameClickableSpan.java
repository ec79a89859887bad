/*
 * Makes a nickname inside text clickable. It draws the nickname in blue and, when clicked, opens
 * GoodPeopleDetailActivity with the user's id, avatar, coins, level and nickname in a Bundle.
 */
package com.cyvaza.readingshare.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyvaza.readingshare.gz.GoodPeopleDetailActivity;

public class TwoNickNameClickableSpan extends ClickableSpan {
	Activity context;
	String nickName;
	private String friendId;// 用户Id
	private String avatar;// 用户头像
	private String fxb;// 用户阅享币
	private String levelType;// 用户等级

	public TwoNickNameClickableSpan(String nickName, String friendId,
			String avatar, String fxb, String levelType, Activity context) {
		this.nickName = nickName;
		this.context = context;
		this.friendId = friendId;
		this.avatar = avatar;
		this.fxb = fxb;
		this.levelType = levelType;
		this.nickName = nickName;
	}

	@Override
	public void updateDrawState(TextPaint ds) {// 设置昵称文字颜色
		// Skipping super leaves the text without the default underline.
		ds.setColor(Color.BLUE);
	}

	@Override
	public void onClick(View widget) {// 重写父类点击事件
		// Unlike ShuoMClickableSpan, no "cardNo" is put in the Bundle, and no click is suppressed.
		Bundle bundle = new Bundle();
		bundle.putString("FriendId", friendId);
		bundle.putString("Avatar", avatar);
		bundle.putString("Fxb", fxb);
		bundle.putString("LevelType", levelType);
		bundle.putString("NickName", nickName);
		Tools.start_activity(context, GoodPeopleDetailActivity.class, bundle);
	}
}
