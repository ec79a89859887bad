/*
 * Fills conversation-list rows from MessageListBean entries: avatar, display name, a shortened
 * timestamp, the last message and an unread-count badge. The entry's msgType selects between a
 * person, named by nickname with 匿名 as fallback, and a system entry labelled 系统消息, each with its
 * own placeholder drawable. Avatars whose URL has a host are fetched through the shared Volley
 * ImageLoader; others show the drawable as background.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.MessageListBean;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

/**
 * 消息列表的适配
 */
public class MessageListAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<MessageListBean> list;
	private LayoutInflater layoutInflater;

	public MessageListAdapter(Activity activity, List<MessageListBean> list) {
		this.activity = activity;
		this.list = list;
		layoutInflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the bean; callers index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 不复用convertView，每次重新创建
		if (true) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_message_listitem, null);
			convertView.setBackgroundResource(R.drawable.listselector_white);
			viewHolder.message_head_item = (CircularImage) convertView
					.findViewById(R.id.message_head_item);
			viewHolder.message_nickName_item = (TextView) convertView
					.findViewById(R.id.message_nickName_item);
			viewHolder.message_time_item = (TextView) convertView
					.findViewById(R.id.message_time_item);
			viewHolder.message_content_item = (TextView) convertView
					.findViewById(R.id.message_content_item);
			viewHolder.message_msgNums_item = (TextView) convertView
					.findViewById(R.id.message_msgNums_item);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		// Type 1 is a person and type 2 a system message; any other value leaves the avatar and
		// name as inflated while the time, content and badge are still filled.
		if (list.get(position).getMsgType().equals("1")) {//好友
			// getAvatar must not be null for Uri.parse; a URL without a host skips the network and
			// shows hy_mr_picture directly.
			if (Uri.parse(list.get(position).getAvatar()).getHost() == null) {
				viewHolder.message_head_item.setBackgroundResource(R.drawable.hy_mr_picture);
			} else {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						viewHolder.message_head_item, R.drawable.hy_mr_picture,
						R.drawable.hy_mr_picture);
				MySingleton
						.getInstance(activity.getApplicationContext())
						.getImageLoader()
						.get(list.get(position).getAvatar(),listener);
			}
			
			// getNickName must not be null since equals is called on it; an empty nickname shows
			// 匿名 instead.
			if (!list.get(position).getNickName().equals("")) {
				viewHolder.message_nickName_item
				.setText(list.get(position).getNickName());//昵称
			} else {
				viewHolder.message_nickName_item
				.setText("匿名");//昵称
			}
			
		} else if (list.get(position).getMsgType().equals("2")) {// 系统消息
			
			if (Uri.parse(list.get(position).getAvatar()).getHost() == null) {
				viewHolder.message_head_item.setBackgroundResource(R.drawable.xtxx);
			} else {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						viewHolder.message_head_item, R.drawable.xtxx,
						R.drawable.xtxx);
				MySingleton
						.getInstance(activity.getApplicationContext())
						.getImageLoader()
						.get(list.get(position).getAvatar(),listener);
			}
			
			viewHolder.message_nickName_item
			.setText("系统消息");//昵称
			
		}
		// Keeps only the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss shows
		// down to the minute; a string shorter than 16 makes substring throw
		// StringIndexOutOfBoundsException.
		viewHolder.message_time_item.setText(list.get(position)
				.getCreateTime().substring(0,16));//时间
		viewHolder.message_content_item.setText(list.get(position)
				.getLastMsg());//消息内容
		
		// The badge shows only when status is "1" and the count string is not exactly "0"; the
		// check compares text, so "00" would still show. INVISIBLE keeps the badge's space, so the
		// row layout does not shift.
		if (list.get(position).getStatus().equals("1")) {//消息条数
			if (list.get(position).getMessageNums().equals("0")) {
				viewHolder.message_msgNums_item.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.message_msgNums_item.setText(list.get(position).getMessageNums());
				viewHolder.message_msgNums_item.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.message_msgNums_item.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}

	private class ViewHolder {
		// 显示头像的ImageView
		private CircularImage message_head_item;
		// 显示名字的TextView
		private TextView message_nickName_item;
		// 显示时间的TextView
		private TextView message_time_item;
		// 显示消息内容的TextView
		private TextView message_content_item;
		// 显示消息数目的TextView
		private TextView message_msgNums_item;

	}

}
