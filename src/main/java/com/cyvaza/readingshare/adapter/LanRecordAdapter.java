/*
 * Binds a list of LanRecodeListInfo borrowing records to list rows, one freshly inflated row per
 * call, showing cover, title, press and author, borrow and due dates, price and a review link. The
 * reference time is fixed at construction: it is kept as a Date and as the string
 * Tools.ConverToString makes from it, and getView checks each due date against both to pick its
 * color. Taps on the review link go to the LanRecordClickListener passed in, which gets the row
 * position through the view tag.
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
import com.cyvaza.readingshare.bean.LanRecodeListInfo;
import com.cyvaza.readingshare.tools.ScoreTextView;
import com.cyvaza.readingshare.tools.Tools;

import java.util.Date;
import java.util.List;

public class LanRecordAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<LanRecodeListInfo> list;
	private LayoutInflater layoutInflater;
	/**
	 * Reference time for the due-date color check; only the constructor sets it, so colors follow
	 * the time given when the adapter was built.
	 */
	private Date data_mCurrentTime;
	/**
	 * String form of data_mCurrentTime, compared by exact equality with each due-date string to
	 * catch a due date that falls on it.
	 */
	private String Str_mCurrentTime;
	/**
	 * One listener shared by the review link of every row; rows tell themselves apart only by the
	 * position stored in the tag.
	 */
	private LanRecordClickListener mListener;

	public LanRecordAdapter(Activity activity,
			List<LanRecodeListInfo> list_lanRecord, Date mCurrentTime,LanRecordClickListener li) {
		this.activity = activity;
		// The list is kept by reference, so getCount and getView see later changes made to it.
		this.list = list_lanRecord;
		layoutInflater = LayoutInflater.from(activity);
		data_mCurrentTime = mCurrentTime;
		Str_mCurrentTime = Tools.ConverToString(data_mCurrentTime);
		this.mListener=li;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the record; callers must look the record up in their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 不复用convertView，每次重新创建
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.lanrecord_listview_item, null);
			// 书图片
			holder.lanrecord_listview_item_img = (ImageView) convertView
					.findViewById(R.id.lanrecord_listview_item_img);
			// 书名
			holder.lanrecord_listview_bookname = (TextView) convertView
					.findViewById(R.id.lanrecord_listview_bookname);
			// 出版社与作者
			holder.lanrecord_listview_auth = (TextView) convertView
					.findViewById(R.id.lanrecord_listview_auth);
			// 借书日期
			holder.lanrecord_listview_borrowDate = (TextView) convertView
					.findViewById(R.id.lanrecord_listview_borrowDate);
			// 应还日期
			holder.lanrecord_listview_latestReturnDate = (TextView) convertView
					.findViewById(R.id.lanrecord_listview_latestReturnDate);
			// 价格
			holder.lanrecord_listview_price = (ScoreTextView) convertView
					.findViewById(R.id.lanrecord_listview_price);
			//书评
			holder.lanrecord_shuping=(TextView) convertView
					.findViewById(R.id.lanrecord_shuping);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.lanrecord_listview_bookname.setText("《"+list.get(position).getBookName()+"》");
		if(!list.get(position).getPress().equals("")){
			holder.lanrecord_listview_auth.setText(list.get(position).getPress()+"　　作者:"+list.get(position).getAutor());
		}else{
			//没有出版社不加两个空格
			holder.lanrecord_listview_auth.setText("作者:"+list.get(position).getAutor());
		}
		holder.lanrecord_listview_borrowDate.setText("借书日期:"+list.get(position).getBorrowDate());
		holder.lanrecord_listview_latestReturnDate.setText("应还日期:"+list.get(position).getLatestReturnDate());
		// An exact string match with the reference date keeps the muted color; otherwise
		// compareToCurrentTime decides, false giving red and true the muted color. The string
		// check runs first, so a due date equal to the reference string is never shown red,
		// whatever compareToCurrentTime returns for it.
		if(list.get(position).getLatestReturnDate().equals(Str_mCurrentTime)){
			//相等
			holder.lanrecord_listview_latestReturnDate.setTextColor(activity.getResources().getColor(R.color.reading_zt_fuzhu));
		}else if(!Tools.compareToCurrentTime(list.get(position).getLatestReturnDate(), data_mCurrentTime)){
			//当前时间小，要红色
			holder.lanrecord_listview_latestReturnDate.setTextColor(activity.getResources().getColor(R.color.red));
		}else if(Tools.compareToCurrentTime(list.get(position).getLatestReturnDate(), data_mCurrentTime)){
			//当前时间大，还未逾期
			holder.lanrecord_listview_latestReturnDate.setTextColor(activity.getResources().getColor(R.color.reading_zt_fuzhu));
		}
		holder.lanrecord_listview_price.setText("￥"+list.get(position).getPrice());
		
		// book_img is both the loading and the error image; the listener is used only when the URL
		// has a host.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(  
		        holder.lanrecord_listview_item_img, R.drawable.book_img, R.drawable.book_img);  
		// A URL with no host, such as a bare path, skips Volley and shows the placeholder as
		// background instead.
		if (Uri.parse(list.get(position).getBookPic()).getHost() == null) {
			holder.lanrecord_listview_item_img.setBackgroundResource(R.drawable.book_img);
		} else {
			MySingleton.getInstance(activity.getApplicationContext())  
			.getImageLoader().get(list.get(position).getBookPic(), listener);
		}
		
		//书评
		holder.lanrecord_shuping.setOnClickListener(mListener);
		// The tag carries the position to LanRecordClickListener.onClick, which casts it back to
		// Integer; any other tag type there would throw ClassCastException.
		holder.lanrecord_shuping.setTag(position);
		
		return convertView;
	}

	private class ViewHolder {
		// 书图片
		private ImageView lanrecord_listview_item_img;
		// 书名
		private TextView lanrecord_listview_bookname;
		// 出版社与作者
		private TextView lanrecord_listview_auth;
		// 借出日期
		private TextView lanrecord_listview_borrowDate;
		// 应还日期
		private TextView lanrecord_listview_latestReturnDate;
		// 价格
		private ScoreTextView lanrecord_listview_price;
		//书评
		private TextView lanrecord_shuping;
	}
	
	/**
	 * Turns a plain click into a position-aware callback: subclasses implement myOnClick and
	 * receive the row position read from the clicked view's tag.
	 */
	public static abstract class LanRecordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
