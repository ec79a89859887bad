/*
 * Renders a conversation thread as list rows, where each row holds a left and a right message
 * layout and only one of them is made visible. Whether a message was received or sent is decided
 * by comparing the user_id given at construction with the message's recipient and sender ids.
 * msgType then picks the avatar placeholder and whether tapping the avatar opens
 * GoodPeopleDetailActivity. Avatars whose URL has a host load through the shared Volley
 * ImageLoader from MySingleton; others show a local drawable.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.MessageDetailsBean;
import com.cyvaza.readingshare.gz.GoodPeopleDetailActivity;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

/**
 * 消息详情页
 */

public class MessageDetailsAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<MessageDetailsBean> list;
	private LayoutInflater layoutInflater;
	/**
	 * Id of the current user; the constructor overwrites the empty default, and getView calls
	 * equals on it, so it must not be null.
	 */
	private String user_id = "";
	
	public MessageDetailsAdapter(Activity activity, List<MessageDetailsBean> list, String user_id){
		this.activity = activity;
		this.list = list;
		this.user_id = user_id;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean; callers read the bean from their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// 不复用convertView，每次重新创建
		if (true) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_message_detailsitem, null);
			viewHolder.message_details_sendPerson_img = (CircularImage) convertView
					.findViewById(R.id.message_details_sendPerson_img);
			viewHolder.message_details_receiverPerson_img = (CircularImage) convertView
					.findViewById(R.id.message_details_receiverPerson_img);
			viewHolder.message_details_sendPerson_content = (TextView) convertView
					.findViewById(R.id.message_details_sendPerson_content);
			viewHolder.message_details_receiverPerson_content = (TextView) convertView
					.findViewById(R.id.message_details_receiverPerson_content);
			viewHolder.send_time = (TextView) convertView
					.findViewById(R.id.send_time);
			viewHolder.receiver_time = (TextView) convertView
					.findViewById(R.id.receiver_time);
			viewHolder.send_linlayout = convertView.findViewById(R.id.send_linlayout);
			viewHolder.receiver_linlayout = convertView.findViewById(R.id.receiver_linlayout);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Received branch: the user is the recipient, so send_linlayout is shown and
		// receiver_linlayout hidden. A message whose ids match neither branch fills nothing and
		// leaves both layouts as inflated.
		if (user_id.equals(list.get(position).getMsgTo())) {//收到的消息
			viewHolder.send_linlayout.setVisibility(View.VISIBLE);
			viewHolder.receiver_linlayout.setVisibility(View.GONE);
			
			// Type 1 is a person: the avatar falls back to hy_mr_picture and can be tapped. Type 2
			// uses the xtxx drawable and gets no click handler. Any other type leaves the avatar
			// untouched but still shows text and time.
			if (list.get(position).getMsgType().equals("1")) {
				// A URL without a host bypasses Volley and sets the placeholder as background; the
				// same drawable is Volley's loading and error image.
				if (Uri.parse(list.get(position).getHeadImgUrl()).getHost() == null) {
					viewHolder.message_details_sendPerson_img.setBackgroundResource(R.drawable.hy_mr_picture);
				} else {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							viewHolder.message_details_sendPerson_img, R.drawable.hy_mr_picture,
							R.drawable.hy_mr_picture);
					MySingleton
							.getInstance(activity.getApplicationContext())
							.getImageLoader()
							.get(list.get(position).getHeadImgUrl(),listener);
				}
				
				// position is final so this listener can capture it; the list is read again at tap
				// time, so if the list changed after binding, the entry now at that index is used.
				viewHolder.message_details_sendPerson_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 点击查看发送者的信息
						Bundle bundle = new Bundle();
						// Packs the sender's id, avatar, Fxb count, level type, nickname and card
						// number under string keys, then hands the bundle to Tools.start_activity
						// with the target class.
						bundle.putString("FriendId", list.get(position).getMsgFrom());
						bundle.putString("Avatar", list.get(position).getHeadImgUrl());
						bundle.putString("Fxb", list.get(position).getMsgFromCumulationFxb());
						bundle.putString("LevelType",
								list.get(position).getMsgFromLevelType());
						bundle.putString("NickName", list.get(position).getNickName());
						bundle.putString("cardNo", list.get(position).getCardNo());
						Tools.start_activity(activity,GoodPeopleDetailActivity.class,
								bundle);
					}
				});
				
				
			} else if (list.get(position).getMsgType().equals("2")) {
				if (Uri.parse(list.get(position).getHeadImgUrl()).getHost() == null) {
					viewHolder.message_details_sendPerson_img.setBackgroundResource(R.drawable.xtxx);
				} else {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							viewHolder.message_details_sendPerson_img, R.drawable.xtxx,
							R.drawable.xtxx);
					MySingleton
							.getInstance(activity.getApplicationContext())
							.getImageLoader()
							.get(list.get(position).getHeadImgUrl(),listener);
				}
			}
			
			// Text and time are filled after the avatar logic, for every msgType in this branch.
			viewHolder.message_details_sendPerson_content
			.setText(list.get(position).getMsg());
			viewHolder.send_time
			.setText(list.get(position).getCreateTime());
			
		} else if (user_id.equals(list.get(position).getMsgFrom())) {//发出的消息
			viewHolder.send_linlayout.setVisibility(View.GONE);
			// Sent messages fill the receiver_* views, the side made visible here.
			viewHolder.receiver_linlayout.setVisibility(View.VISIBLE);
			
			if (list.get(position).getMsgType().equals("1")) {
				if (Uri.parse(list.get(position).getHeadImgUrl()).getHost() == null) {
					viewHolder.message_details_receiverPerson_img.setBackgroundResource(R.drawable.hy_mr_picture);
				} else {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							viewHolder.message_details_receiverPerson_img, R.drawable.hy_mr_picture,
							R.drawable.hy_mr_picture);
					MySingleton
							.getInstance(activity.getApplicationContext())
							.getImageLoader()
							.get(list.get(position).getHeadImgUrl(),listener);
				}
				
				// Builds the same profile bundle as the received side, from this message's sender
				// fields, and opens the same activity.
				viewHolder.message_details_receiverPerson_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 点击查看发送者的信息
						Bundle bundle = new Bundle();
						bundle.putString("FriendId", list.get(position).getMsgFrom());
						bundle.putString("Avatar", list.get(position).getHeadImgUrl());
						bundle.putString("Fxb", list.get(position).getMsgFromCumulationFxb());
						bundle.putString("LevelType",
								list.get(position).getMsgFromLevelType());
						bundle.putString("NickName", list.get(position).getNickName());
						bundle.putString("cardNo", list.get(position).getCardNo());
						Tools.start_activity(activity,GoodPeopleDetailActivity.class,
								bundle);
					}
				});
				
				
			} else if (list.get(position).getMsgType().equals("2")) {
				if (Uri.parse(list.get(position).getHeadImgUrl()).getHost() == null) {
					viewHolder.message_details_receiverPerson_img.setBackgroundResource(R.drawable.xtxx);
				} else {
					ImageLoader.ImageListener listener_receiver = ImageLoader.getImageListener(
							viewHolder.message_details_receiverPerson_img, R.drawable.xtxx,
							R.drawable.xtxx);
					MySingleton
							.getInstance(activity.getApplicationContext())
							.getImageLoader()
							.get(list.get(position).getHeadImgUrl(),listener_receiver);
				}
			}
			
			// Message text and creation time go into the visible side only; the hidden side keeps
			// its inflated contents.
			viewHolder.message_details_receiverPerson_content
			.setText(list.get(position).getMsg());
			viewHolder.receiver_time
			.setText(list.get(position).getCreateTime());
		}
		
		
		return convertView;
	}

	/**
	 * Holds the views found in one freshly inflated row; getView creates a new holder on each
	 * call.
	 */
	private class ViewHolder {
		// 显示头像的ImageView
		private CircularImage message_details_sendPerson_img;
		private CircularImage message_details_receiverPerson_img;
		// 显示消息内容的TextView
		private TextView message_details_sendPerson_content;
		private TextView message_details_receiverPerson_content;
		private TextView send_time;
		private TextView receiver_time;
		/**
		 * Containers for the two sides; getView shows exactly one of them when the user matches
		 * the sender or recipient.
		 */
		private View send_linlayout;
		private View receiver_linlayout;
	}

}
