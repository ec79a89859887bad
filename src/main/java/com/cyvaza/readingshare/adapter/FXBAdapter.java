/*
 * Shows a list of FXBListInfo records, one row each with a date, info text and an amount. getView
 * inflates a row and formats the amount by bill type. Type "1" is shown with two decimals in the
 * reading_zhuse color, and type "2" is shown as given in red.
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
import com.cyvaza.readingshare.bean.FXBListInfo;

import java.util.List;

/**
 * 查询分享宝
 * 
 * @ClassName: FXBAdapter
 */
@SuppressLint("ResourceAsColor") public class FXBAdapter extends BaseAdapter {

	private Activity activity;
	private List<FXBListInfo> list;
	private LayoutInflater layoutInflater;
	public FXBAdapter(Activity fxbActivity,List<FXBListInfo> list_fxb)
	{
		activity=fxbActivity;
		list=list_fxb;
		layoutInflater=LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		// The row count equals the list size, so the list must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the FXBListInfo element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder v;
		// 每次都重新加载一行布局,不复用convertView
		if (0 == 0) {
			v = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.fxb_listview_item, null);
			v.fxb_dataTime = (TextView) convertView.findViewById(R.id.fxb_datatime);
			v.fxb_bookName=(TextView) convertView.findViewById(R.id.fxb_bookname);
			v.fxb_numbers=(TextView) convertView.findViewById(R.id.fxb_numbers);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.fxb_dataTime.setText(list.get(position).getBillDate());
		v.fxb_bookName.setText(list.get(position).getBillInfo());
		// Bill types other than "1" and "2" leave the amount text and color at the layout
		// defaults. For type "1", a count of "12.5" goes through Double.valueOf and "%.2f" to
		// become "12.50". A count that is not a number throws NumberFormatException.
		if(list.get(position).getBillType().equals("1"))
		{
			v.fxb_numbers.setText(String.format("%.2f", Double.valueOf(list.get(position).getCount())));
			v.fxb_numbers.setTextColor(activity.getResources().getColor(R.color.reading_zhuse));
		}
		else if(list.get(position).getBillType().equals("2"))
		{
			// The raw count string is shown with no number formatting.
			v.fxb_numbers.setText(list.get(position).getCount());
			v.fxb_numbers.setTextColor(activity.getResources().getColor(R.color.red));
		}
		
		
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView fxb_dataTime;
		private TextView fxb_bookName;
		private TextView fxb_numbers;
		
	}

}
