/*
 * Feeds a ListView with book rows built from a list of QueryListViewInfo, one row per element.
 * getView inflates the row layout, fills in the title, author, press and read count, and uses the
 * code string given at construction to decide which of the three action labels are visible. The
 * adapter is also the click listener for those labels. onClick tells the labels apart by view id
 * and shows a short Toast for each. The list is held by reference, so the host must call
 * notifyDataSetChanged after changing it.
 */
package com.cyvaza.readingshare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.QueryListViewInfo;

import java.util.List;

/**
 * 书籍Adapter
 * @ClassName: BookListAdapter 
 */
public class BookListAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	private Activity activity;
	private List<QueryListViewInfo> list;
	private LayoutInflater layoutInflater;
	/**
	 * Fixed for the adapter's lifetime. getView compares it with "1", "2" and "3". Any other value
	 * leaves all three action labels as the layout declares them, and a null value makes getView
	 * throw on equals.
	 */
	private String codes;
	public BookListAdapter(Activity mActivity,List<QueryListViewInfo> mlist,String code)
	{
		activity=mActivity;
		list=mlist;
		codes=code;
		layoutInflater=LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		// The row count follows the list size, so the list must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the QueryListViewInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		// 每次都重新加载一行布局,不复用convertView
		if (0 == 0) {
			v = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.query_listview_item, null);
			v.book_listview_item_img = (ImageView) convertView.findViewById(R.id.book_listview_item_img);
			v.book_listview_bookname = (TextView) convertView.findViewById(R.id.book_listview_bookname);
			v.book_listview_auth = (TextView) convertView.findViewById(R.id.book_listview_auth);
			v.book_listview_press = (TextView) convertView.findViewById(R.id.book_listview_press);
			v.book_listview_readCount = (TextView) convertView.findViewById(R.id.book_listview_readCount);
			v.book_buyshare=(TextView) convertView.findViewById(R.id.book_buyshare);
			// Every row registers this same adapter as the listener, so one onClick serves all
			// rows and never learns which row was tapped.
			v.book_buyshare.setOnClickListener(this);
			v.book_pinlun=(TextView) convertView.findViewById(R.id.book_pinlun);
			v.book_pinlun.setOnClickListener(this);
			v.book_add=(TextView) convertView.findViewById(R.id.book_add);
			v.book_add.setOnClickListener(this);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		// codes 决定显示哪些操作按钮
		if(codes.equals("1"))
		{
			v.book_buyshare.setVisibility(View.VISIBLE);
			v.book_pinlun.setVisibility(View.INVISIBLE);
			v.book_add.setVisibility(View.INVISIBLE);
		}
		else if(codes.equals("2"))
		{
			v.book_buyshare.setVisibility(View.INVISIBLE);
			v.book_pinlun.setVisibility(View.VISIBLE);
			v.book_add.setVisibility(View.VISIBLE);
		}
		else if(codes.equals("3"))
		{
			v.book_buyshare.setVisibility(View.INVISIBLE);
			v.book_pinlun.setVisibility(View.VISIBLE);
			v.book_add.setVisibility(View.INVISIBLE);
		}
	
		// Each field calls list.get(position) again, so the row shows the element's values as they
		// are at bind time.
		v.book_listview_bookname.setText(list.get(position).getBookName());
		v.book_listview_auth.setText("作者:"+list.get(position).getAuthor());
		v.book_listview_press.setText(list.get(position).getPress());
		v.book_listview_readCount.setText(list.get(position).getReadCount());
		
		return convertView;
	}
	private class ViewHolder {
		private ImageView book_listview_item_img;
		private TextView book_listview_bookname;
		private TextView book_listview_auth;
		private TextView book_listview_press;
		private TextView book_listview_readCount;
		private TextView book_buyshare;
		private TextView book_pinlun;
		private TextView book_add;
	}
	@Override
	public void onClick(View v) {
		// Every row uses the same ids, so the message is the same whichever row's label was
		// tapped.
		switch (v.getId()) {
		
			case R.id.book_buyshare:
				Toast.makeText(activity, "你点击了认购分享", Toast.LENGTH_SHORT).show();
				break;
			case R.id.book_pinlun:
				Toast.makeText(activity, "你点击了书评", Toast.LENGTH_SHORT).show();
				break;
			case R.id.book_add:
				Toast.makeText(activity, "你点击了添加分类", Toast.LENGTH_SHORT).show();
				break;
				

		default:
			break;
		}
		
	}

}
