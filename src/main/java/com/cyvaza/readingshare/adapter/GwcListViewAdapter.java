/*
 * Binds shopping-cart rows from GwcListInfoBean elements: shop name, cover image, book details,
 * price, quantity, a checkbox and plus/minus buttons. Cover images load through the shared Volley
 * ImageLoader from MySingleton when the picture string parses to a URI with a host. Clicks and
 * checkbox changes are not handled here. Each control is tagged with its row position and wired to
 * a MyClickListener supplied by the caller, whose subclass receives that position through
 * myOnClick and myOnCheckClick. Quantity limits from the bean decide which buttons are disabled.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.GwcListInfoBean;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车
 * 
 * @ClassName: GwcListViewAdapter
 */
public class GwcListViewAdapter extends BaseAdapter {

	private Activity activity;
	private List<GwcListInfoBean> list;
	private MyClickListener mListener;
	private LayoutInflater layoutInflater;
	/**
	 * A scratch value that each discounted row overwrites in getView. It holds only the last
	 * computed price and is read nowhere else.
	 */
	private double price_rj=0.0;
	
	
	public GwcListViewAdapter(Activity shoppingActivity,
			List<GwcListInfoBean> list_gwc,MyClickListener listener) {
		this.activity = shoppingActivity;
		this.list = list_gwc;
		layoutInflater = LayoutInflater.from(activity);
		this.mListener = listener;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder v;
		// 每次都重新加载一行布局,不复用convertView
		if (0 == 0) {
			v = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.gwc_listview_item,
					null);
			v.gwc_listview_storeName=(TextView) convertView.findViewById(R.id.gwc_listview_storeName);
			v.gwc_listview_item_img = (ImageView) convertView
					.findViewById(R.id.gwc_listview_item_img);
			v.gwc_listview_bookname = (TextView) convertView
					.findViewById(R.id.gwc_listview_bookname);
			v.gwc_listview_auth = (TextView) convertView
					.findViewById(R.id.gwc_listview_auth);
			v.gwc_listview_press = (TextView) convertView
					.findViewById(R.id.gwc_listview_press);
			v.gwc_listview_price = (TextView) convertView
					.findViewById(R.id.gwc_listview_price);
			v.gwc_listview_number = (TextView) convertView
					.findViewById(R.id.gwc_listview_number);
			v.gwc_listview_fxb = (TextView) convertView
					.findViewById(R.id.gwc_listview_fxb);
			v.gwc_listview_jiah_img = (ImageView) convertView
					.findViewById(R.id.gwc_listview_jiah_img);
			v.gwc_listview_jianh_img = (ImageView) convertView
					.findViewById(R.id.gwc_listview_jianh_img);
			v.gwc_listview_item_checkbox = (CheckBox) convertView
					.findViewById(R.id.gwc_listview_item_checkbox);
			v.gwc_listview_rj_price=(TextView) convertView.findViewById(R.id.gwc_listview_rj_price);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.gwc_listview_storeName.setText(list.get(position).getWdName());
		Uri url = Uri.parse(list.get(position).getBookPic());
		// A string with no host, such as an empty string or a relative path, gets the bundled
		// book_img. Otherwise the shared ImageLoader fetches it, with book_img as both the
		// placeholder and the error image.
		if (url.getHost() == null) {
			v.gwc_listview_item_img.setBackgroundResource(R.drawable.book_img);
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					v.gwc_listview_item_img, R.drawable.book_img,
					R.drawable.book_img);
			MySingleton.getInstance(activity.getApplicationContext())
					.getImageLoader()
					.get(list.get(position).getBookPic(), listener);
		}

		// DeteleType "2" shows the checkbox and "1" hides it with GONE, which frees its space.
		// DeteleCheck "1" and "2" map to unchecked and checked in the same way. Other values keep
		// the layout defaults.
		if (list.get(position).getDeteleType().equals("2")) {
			v.gwc_listview_item_checkbox.setVisibility(View.VISIBLE);
		} else if (list.get(position).getDeteleType().equals("1")) {
			v.gwc_listview_item_checkbox.setVisibility(View.GONE);
		}
		if (list.get(position).getDeteleCheck().equals("1")) {
			v.gwc_listview_item_checkbox.setChecked(false);
		} else if (list.get(position).getDeteleCheck().equals("2")) {
			v.gwc_listview_item_checkbox.setChecked(true);
		}
		// The listener is attached only after setChecked, so setting the bound state on this
		// freshly inflated checkbox does not call myOnCheckClick.
		v.gwc_listview_item_checkbox.setOnCheckedChangeListener(mListener);
		// MyClickListener casts this tag to Integer to recover the row, and the autoboxed position
		// makes that cast succeed.
		v.gwc_listview_item_checkbox.setTag(position);
		v.gwc_listview_bookname.setText(list.get(position).getBookName());
		v.gwc_listview_auth.setText("作者:" + list.get(position).getAuthor());
		v.gwc_listview_press.setText(list.get(position).getPress());
		 //这里保留两位小数 并加上人民币符号
		if(list.get(position).getRjPayPercent().equals("")||list.get(position).getRjPayPercent().equals("0"))
		{
			v.gwc_listview_price.setText("￥"+list.get(position).getPrice());
			v.gwc_listview_rj_price.setVisibility(View.GONE);
		}
		else
		{
			// The discounted price is price × percent / 100. For example, price "40" with percent
			// "80" gives 32.0, which is rounded half-up to two places and shown as "￥32.0" because
			// doubleValue drops the trailing zero. The original price is shown struck through.
			// Percent must parse as an integer and price as a number, or this throws
			// NumberFormatException.
			price_rj=Double.valueOf(list.get(position).getPrice())*Integer.valueOf(list.get(position).getRjPayPercent())/100.0;
			double price_str=new BigDecimal(price_rj).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			v.gwc_listview_price.setText("￥"+String.valueOf(price_str));
			v.gwc_listview_rj_price.setText("￥"+list.get(position).getPrice());
			v.gwc_listview_rj_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		 
		v.gwc_listview_number.setText(list.get(position).getNumbers());
		// For example, FxbNumber "5" with ComeFxb "10" renders as "5(10%)".
		v.gwc_listview_fxb.setText(list.get(position).getFxbNumber() + "("
				+ list.get(position).getComeFxb() + "%" + ")");
		v.gwc_listview_jiah_img.setOnClickListener(mListener);
		// Both buttons share the caller's listener, and the position tag is what tells myOnClick
		// which row and which button fired.
		v.gwc_listview_jiah_img.setTag(position);
		v.gwc_listview_jianh_img.setOnClickListener(mListener);
		v.gwc_listview_jianh_img.setTag(position);
		// "-1" skips every limit, so both buttons stay enabled. Only the first matching branch
		// applies, and the comparisons are textual: with limit "1" or "0" both buttons grey out,
		// whatever the quantity.
		if(!list.get(position).getCanDaonteNum().equals("-1"))
		{
			//可购数量是1时 加减按钮都灰色
			if(list.get(position).getCanDaonteNum().equals("1"))
			{
				// These branches only ever disable. The buttons otherwise keep the state given by
				// the freshly inflated layout, so nothing needs to re-enable them here.
				v.gwc_listview_jiah_img.setEnabled(false);
				v.gwc_listview_jiah_img
				.setBackgroundResource(R.drawable.jiah_img_hui);
				v.gwc_listview_jianh_img.setEnabled(false);
				v.gwc_listview_jianh_img
				.setBackgroundResource(R.drawable.jianh_img_hui);
			}
			//在数量是1的时候减按钮灰色
			else if(list.get(position).getNumbers().equals("1") && !list.get(position).getCanDaonteNum().equals("0"))
			{
				// Example: quantity "1" with limit "5" disables only minus. Quantity "3" with
				// limit "3" skips this branch and the next one disables only plus.
				v.gwc_listview_jianh_img.setEnabled(false);
				v.gwc_listview_jianh_img
				.setBackgroundResource(R.drawable.jianh_img_hui);
				
			}
			//在数量一样的时候加按钮都成灰色
			else if(list.get(position).getNumbers().equals(list.get(position).getCanDaonteNum()))
			{
				v.gwc_listview_jiah_img.setEnabled(false);
				v.gwc_listview_jiah_img
				.setBackgroundResource(R.drawable.jiah_img_hui);
				
			}
			//如果先查询是0 则不能买
			else if(list.get(position).getCanDaonteNum().equals("0"))
			{
				v.gwc_listview_jiah_img.setEnabled(false);
				v.gwc_listview_jiah_img
				.setBackgroundResource(R.drawable.jiah_img_hui);
				v.gwc_listview_jianh_img.setEnabled(false);
				v.gwc_listview_jianh_img
				.setBackgroundResource(R.drawable.jianh_img_hui);
			}
			
		}
		
		
		return convertView;
	}

	public class ViewHolder {
		private TextView gwc_listview_storeName;
		private ImageView gwc_listview_item_img;
		private TextView gwc_listview_bookname;
		private TextView gwc_listview_auth;
		private TextView gwc_listview_press;
		private TextView gwc_listview_price;
		public TextView gwc_listview_number;
		public TextView gwc_listview_fxb;
		public ImageView gwc_listview_jiah_img;
		public ImageView gwc_listview_jianh_img;
		private CheckBox gwc_listview_item_checkbox;
		private TextView gwc_listview_rj_price;
		
	}

	/**
	 * Bridges both Android callbacks to position-aware methods. Each reads the Integer tag set in
	 * getView and forwards it, so subclasses get the row index without searching for it. A view
	 * that has this listener but no Integer tag fails the cast.
	 */
	public static abstract class MyClickListener implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			myOnCheckClick((Integer) buttonView.getTag(), buttonView, isChecked);
		}

		public abstract void myOnClick(int position, View v);

		public abstract void myOnCheckClick(int position, View buttonView,
				boolean isChecked);

	}

}
