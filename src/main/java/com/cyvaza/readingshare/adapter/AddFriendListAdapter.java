/*
 * Builds one row for each AddFriendListBean in a list of people the viewer can befriend. Each row
 * shows an avatar, a nickname, an optional real name, a star level and an add button. getView
 * inflates a new row on every call and fills it from the bean at that position. The add button
 * stores the row position as its tag. The caller's MyClickListener subclass reads that tag back,
 * so myOnClick gets an index into the same list this adapter shows.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.AddFriendListBean;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

public class AddFriendListAdapter extends BaseAdapter {
	private Activity activity;
	private List<AddFriendListBean> list;
	private LayoutInflater layoutInflater;

	private MyClickListener mListener;
	/**
	 * getView reads this only as "1" or "2". Any other value leaves the real-name view as the
	 * layout inflates it.
	 */
	private String chooseType;
	/**
	 * Compared with each bean's friend id so that the viewer's own row gets no add button.
	 */
	private String userId;
	public AddFriendListAdapter(Activity mActivity,
			List<AddFriendListBean> list_AddFriendListBeans,
			MyClickListener mListener,
			String chooseType, String userId) {
		this.activity = mActivity;
		this.list = list_AddFriendListBeans;
		this.layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.chooseType = chooseType;
		this.userId = userId;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the bean. A caller that needs the bean must look it up in the
		// list it passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are always inflated anew; convertView is not recycled
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.addfriendlist_listview_item, null);
			convertView.setBackgroundResource(R.drawable.listselector_white);
			
			holder.addfriend_item_img = (CircularImage) convertView
					.findViewById(R.id.addfriend_item_img);
			holder.addfriend_item_nickname = (TextView) convertView
					.findViewById(R.id.addfriend_item_nickname);
			holder.addfriend_item_star = (ImageView) convertView
					.findViewById(R.id.addfriend_item_star);
			holder.addfriend_item_add_btn = (TextView) convertView
					.findViewById(R.id.addfriend_item_add_btn);
			holder.addfriend_item_realname = (TextView) convertView
					.findViewById(R.id.addfriend_item_realname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An avatar string with no host, such as a bare file name like avatar.png, gets the
		// default picture at once. Only a string with a host goes through the shared ImageLoader,
		// whose listener shows the same default while loading and on error.
		if (Uri.parse(list.get(position).getAvatar()).getHost() == null) {
			holder.addfriend_item_img
					.setBackgroundResource(R.drawable.hy_mr_picture);
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.addfriend_item_img, R.drawable.hy_mr_picture,
					R.drawable.hy_mr_picture);
			MySingleton.getInstance(activity.getApplicationContext())
					.getImageLoader()
					.get(list.get(position).getAvatar(), listener);
		}

		holder.addfriend_item_nickname.setText(list.get(position)
				.getNickName());

		// Mode "2" shows the real name in ASCII brackets after the nickname, so a real name R
		// reads "(R)". Mode "1" removes the view from the layout entirely.
		if (chooseType.equals("2")) {
			holder.addfriend_item_realname
					.setVisibility(View.VISIBLE);
			holder.addfriend_item_realname.setText("("
					+ list.get(position).getRealName() + ")");
		} else if (chooseType.equals("1")) {
			holder.addfriend_item_realname
					.setVisibility(View.GONE);
		}

		// 进行星级显示
		if (list.get(position).getLevelType().equals("0")
				|| list.get(position).getLevelType().equals("")) {
			// A level of "0" or an empty level hides the star. Levels "1" to "5" pick the matching
			// drawable, and any other value leaves the star image the layout gives it.
			holder.addfriend_item_star.setVisibility(View.GONE);
		} else if (list.get(position).getLevelType().equals("1")) {
			holder.addfriend_item_star.setBackgroundResource(R.drawable.star_one);
		} else if (list.get(position).getLevelType().equals("2")) {
			holder.addfriend_item_star.setBackgroundResource(R.drawable.star_two);
		} else if (list.get(position).getLevelType().equals("3")) {
			holder.addfriend_item_star.setBackgroundResource(R.drawable.star_three);
		} else if (list.get(position).getLevelType().equals("4")) {
			holder.addfriend_item_star.setBackgroundResource(R.drawable.star_four);
		}else if (list.get(position).getLevelType().equals("5")) {
			holder.addfriend_item_star.setBackgroundResource(R.drawable.star_five);
		}

		// The viewer's own row gets no add button. Every other row shows the button, and its state
		// depends on hasAdd.
		if(list.get(position).getFriendId().equals(userId)){
			holder.addfriend_item_add_btn.setVisibility(View.GONE);
		}else{
			holder.addfriend_item_add_btn.setVisibility(View.VISIBLE);
			// "0" means not yet added, so the button gets the click listener. "1" relabels it 已添加
			// in the reading_button colour with no listener, so taps do nothing. Any other value
			// leaves the layout's label with no listener.
			if(list.get(position).getHasAdd().equals("0")){
				
				holder.addfriend_item_add_btn.setOnClickListener(mListener);
				// MyClickListener.onClick casts this tag back to Integer. Any view given mListener
				// must also get an Integer tag, or the click fails.
				holder.addfriend_item_add_btn.setTag(Integer.valueOf(position));
				
			}else if(list.get(position).getHasAdd().equals("1")){
				holder.addfriend_item_add_btn.setText("已添加");
				holder.addfriend_item_add_btn.setTextColor(activity.getResources().getColor(R.color.reading_button));
			}
		}
		return convertView;
	}

	/**
	 * Turns a plain click into myOnClick(position, view) by unboxing the clicked view's tag. It
	 * therefore works only on views whose tag is an Integer.
	 */
	public abstract static class MyClickListener implements
			View.OnClickListener {
		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

	}

	/**
	 * Holds the row's child views after a single lookup per inflation. It is stored as the row's
	 * tag, but since every row is freshly inflated it is only used within the same getView call.
	 */
	public class ViewHolder {
		private CircularImage addfriend_item_img;
		private TextView addfriend_item_nickname;
		private ImageView addfriend_item_star;
		private TextView addfriend_item_realname;
		public TextView addfriend_item_add_btn;

	}

}
