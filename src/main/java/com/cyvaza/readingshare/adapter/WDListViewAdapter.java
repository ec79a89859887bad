/*
 * Backs a ListView of stores with no per-row actions, inflating a new row for each position and
 * filling in name, address, picture and a type badge. Pictures whose URL has a host go through one
 * lazily created ImageDownloader, which gets a storage path and the activity and reports back
 * through OnImageDownload; URLs without a host get the gf_picture placeholder. The holder is never
 * stored as the row's tag, so rows can't be read back later.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.WDListViewBean;
import com.cyvaza.readingshare.tools.ImageDownloader;
import com.cyvaza.readingshare.tools.OnImageDownload;
import com.cyvaza.readingshare.tools.Tools;

import java.util.List;

public class WDListViewAdapter extends BaseAdapter {

	private List<WDListViewBean> list;
	private LayoutInflater layoutInflater;
	/**
	 * Created on the first row that needs a remote picture and reused for every later row.
	 */
	private ImageDownloader mImageDownloader;
	private Activity mActivity;

	public WDListViewAdapter(Activity activity, List<WDListViewBean> list_wd) {
		mActivity = activity;
		this.list = list_wd;
		layoutInflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row view is inflated for every position
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.wdzy_listview_item,
					null);
			convertView.setBackgroundResource(R.drawable.listselector_white);
			holder.shopImage = (ImageView) convertView
					.findViewById(R.id.wd_listview_item_img);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.wd_listview_shopname);
			holder.shop_gy = (TextView) convertView
					.findViewById(R.id.wd_listview_gy_text);
			holder.address = (TextView) convertView
					.findViewById(R.id.wd_listview_address);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.shopName.setText(list.get(position).getStoreName());
		holder.address.setText(list.get(position).getAddress());
		String url = list.get(position).getPicUrl();

		Uri uri = Uri.parse(list.get(position).getPicUrl());
		if (uri.getHost() == null) {
			holder.shopImage.setBackgroundResource(R.drawable.gf_picture);
		} else {
			// The URL is put on the image view as its tag before the download starts, and the
			// callback replaces that tag once it has set either the bitmap or the placeholder.
			holder.shopImage.setTag(url);
			if (mImageDownloader == null)
				mImageDownloader = new ImageDownloader();
			if (mImageDownloader != null)
				mImageDownloader.imageDownload(url, holder.shopImage,
						"/ReadingShare/shop/WDListMsg", mActivity,
						new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mImageView) {
								// Tools.checkURL, applied to the URL handed back, decides whether
								// the downloaded bitmap is shown or the placeholder is set as
								// background.
								if (mImageView != null) {
									if (Tools.checkURL(c_url)) {
										mImageView.setImageBitmap(bitmap);
										mImageView.setTag("");
									} else {
										mImageView
												.setBackgroundResource(R.drawable.gf_picture);
										mImageView.setTag("");
									}

								}

							}
						});
			else {
				holder.shopImage.setBackgroundResource(R.drawable.gf_picture);
			}
		}

		// storeType "2" shows the shop_gy badge and "1" hides it; other values keep the layout's
		// default visibility.
		if (list.get(position).getStoreType().equals("1")) {
			holder.shop_gy.setVisibility(View.GONE);
		} else if (list.get(position).getStoreType().equals("2")) {
			holder.shop_gy.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView shopImage;
		private TextView shopName;
		private TextView shop_gy;
		private TextView address;
	}
}
