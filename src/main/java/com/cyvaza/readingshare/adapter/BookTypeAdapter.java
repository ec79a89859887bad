/*
 * Feeds a grid of book categories, one cell per BookTypeByUserIDInfo showing its type name. Cell
 * views are recycled through a ViewHolder.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.BookTypeByUserIDInfo;

import java.util.List;

/**
 * 移动分类对话框中的分类表格，每格显示分类名称
 */
public class BookTypeAdapter extends BaseAdapter {

	private List<BookTypeByUserIDInfo> list;
	private LayoutInflater layoutInflater;

	public BookTypeAdapter(List<BookTypeByUserIDInfo> list_type, Activity activity) {
		// The list is kept by reference. Changes to it appear only after notifyDataSetChanged, and
		// a null list fails in getCount.
		this.list = list_type;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries its ViewHolder as a tag, so findViewById runs only once
		// per inflated cell.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout_* attributes on the item's root are
			// ignored; the lint warning for this is suppressed.
			convertView = layoutInflater.inflate(R.layout.booktype_gridview_item, null);
			holder.booktype_name = (TextView) convertView.findViewById(R.id.booktype_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.booktype_name.setText(list.get(position).getTypeName());
		return convertView;
	}

	private class ViewHolder {
		private TextView booktype_name;
	}
}
