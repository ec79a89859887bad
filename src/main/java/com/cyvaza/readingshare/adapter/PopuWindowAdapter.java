/*
 * Supplies rows for a store list. Each row is a map, and its storeName entry is shown as text,
 * with row views reused through a ViewHolder.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

import java.util.List;
import java.util.Map;

/**
 * 选择门店的PopupWindow列表，每行显示门店名称 storeName
 */
public class PopuWindowAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;

	public PopuWindowAdapter(Context context, List<Map<String, Object>> list_store) {
		// The list is kept by reference and must not be null, because getCount calls size on it.
		this.list = list_store;
		layoutInflater = LayoutInflater.from(context);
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
		// The id is the position, so ids are not stable across reordering.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the view lookup happen only for new rows; recycled rows reuse the tagged
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.popuwindow_listview_item, null);
			holder.store_name = (TextView) convertView.findViewById(R.id.popuwindow_item_storename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every map must contain a non-null storeName, since toString is called on it directly.
		// Any value type works, because only its toString is displayed.
		holder.store_name.setText(list.get(position).get("storeName").toString());
		return convertView;
	}

	private class ViewHolder {
		private TextView store_name;
	}
}
