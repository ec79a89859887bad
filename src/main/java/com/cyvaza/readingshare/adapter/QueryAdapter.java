/*
 * Turns QueryListViewInfo search results into list rows showing cover, title, author, press and
 * read count. Each getView call inflates a new row with the white selector background. It loads
 * the cover through the shared Volley ImageLoader when the URL has a host, and otherwise shows the
 * book_img drawable.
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
import com.cyvaza.readingshare.bean.QueryListViewInfo;

import java.util.List;

/** 查询结果Adapter 
 */
public class QueryAdapter extends BaseAdapter {

	private Activity activity;
	private List<QueryListViewInfo> list;
	private LayoutInflater layoutInflater;

	public QueryAdapter(Activity queryActivity,
			List<QueryListViewInfo> list_query) {
		this.activity = queryActivity;
		// The list is kept by reference, so getCount and getView see later changes to it.
		this.list = list_query;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the result bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 不复用convertView，每次重新创建
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.query_listview_item,null);
			convertView.setBackgroundResource(R.drawable.listselector_white);
			// 书图片
			holder.query_listview_item_img = (ImageView) convertView
					.findViewById(R.id.query_listview_item_img);
			// 书名
			holder.query_listview_bookname = (TextView) convertView
					.findViewById(R.id.query_listview_bookname);
			// 作者
			holder.query_listview_auth = (TextView) convertView
					.findViewById(R.id.query_listview_auth);
			// 出版社
			holder.query_listview_press = (TextView) convertView
					.findViewById(R.id.query_listview_press);
			// 阅读量
			holder.query_listview_readCount = (TextView) convertView
					.findViewById(R.id.query_listview_readCount);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载书图片
		if (Uri.parse(list.get(position).getBookPic()).getHost() == null) {
			holder.query_listview_item_img.setBackgroundResource(R.drawable.book_img);
		} else {
			// book_img serves as both the loading and the error image.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.query_listview_item_img, R.drawable.book_img,
					R.drawable.book_img);
			MySingleton
					.getInstance(activity.getApplicationContext())
					.getImageLoader()
					.get(list.get(position).getBookPic(), listener);
		}

		// 书名
		holder.query_listview_bookname.setText(list.get(position).getBookName());
		// 作者
		holder.query_listview_auth.setText("作者:"+list.get(position).getAuthor());
		// 出版社
		holder.query_listview_press.setText(list.get(position).getPress());
		// 阅读量
		holder.query_listview_readCount.setText(list.get(position).getReadCount());

		return convertView;
	}

	/**
	 * Views of one freshly inflated result row, filled once per getView call.
	 */
	private class ViewHolder {
		// 书图片
		private ImageView query_listview_item_img;
		// 书名
		private TextView query_listview_bookname;
		// 作者
		private TextView query_listview_auth;
		// 出版社
		private TextView query_listview_press;
		// 阅读量
		private TextView query_listview_readCount;
	}
}
