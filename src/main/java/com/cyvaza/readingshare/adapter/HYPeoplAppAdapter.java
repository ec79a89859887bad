/*
 * Fills a friend list from HYPeopleListInfo elements: nickname, cumulative count text, a star
 * image chosen by level, and a round avatar. Avatar strings whose URI has a host go to one
 * ImageDownloader that is created on first use and shared by all rows. That downloader is handed
 * the mOnImageDownload callback. The callback then sets either the bitmap or the default picture
 * and clears the view's tag.
 */
package com.cyvaza.readingshare.adapter;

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
import com.cyvaza.readingshare.bean.HYPeopleListInfo;
import com.cyvaza.readingshare.tools.ImageDownloader;
import com.cyvaza.readingshare.tools.OnImageDownload;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.List;

/**
 * 好友列表adapter 
 * @ClassName: HYPeoplAppAdapter 
 */
public class HYPeoplAppAdapter extends BaseAdapter{
	
	private Activity activity; 
	private List<HYPeopleListInfo> list;
	private LayoutInflater layoutInflater;
	/**
	 * Created by the first row that needs a remote avatar and then reused, so every later row goes
	 * through the same instance.
	 */
	private ImageDownloader mImageDownloader; // 网络图片下载器
	public HYPeoplAppAdapter(Activity mActivity,List<HYPeopleListInfo> mlist)
	{
		activity=mActivity;
		list=mlist;
		layoutInflater=LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		// Assumes the list is not null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = layoutInflater.inflate(R.layout.hypeople_listview_item, null);
			// The selector background is applied on every call because each call inflates a new
			// row view.
			convertView.setBackgroundResource(R.drawable.listselector_white);
			v.hypeople_item_img=(CircularImage) convertView.findViewById(R.id.hypeople_item_img);
			v.hypeople_item_nickname=(TextView) convertView.findViewById(R.id.hypeople_item_nickname);
			v.hypeople_item_cumulationFxb=(TextView) convertView.findViewById(R.id.hypeople_item_cumulationFxb);
			v.hypeople_item_star=(ImageView) convertView.findViewById(R.id.hypeople_item_star);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.hypeople_item_nickname.setText(list.get(position).getNickName());
		v.hypeople_item_cumulationFxb.setText(list.get(position).getCumulationFxb());
		// Levels "" and "0" hide the star, and "1" to "5" pick star_one to star_five and make it
		// visible. Any other value leaves the star as the layout declares it, and a null level
		// throws on equals.
		if(list.get(position).getLevelType().equals(""))
		{
			v.hypeople_item_star.setVisibility(View.GONE);
		}
		else if(list.get(position).getLevelType().equals("0"))
		{
			v.hypeople_item_star.setVisibility(View.GONE);
		}
		else if(list.get(position).getLevelType().equals("1"))
		{
			v.hypeople_item_star.setBackgroundResource(R.drawable.star_one);
			v.hypeople_item_star.setVisibility(View.VISIBLE);
		}
		else if(list.get(position).getLevelType().equals("2"))
		{
			v.hypeople_item_star.setBackgroundResource(R.drawable.star_two);
			v.hypeople_item_star.setVisibility(View.VISIBLE);
		}
		else if(list.get(position).getLevelType().equals("3"))
		{
			v.hypeople_item_star.setBackgroundResource(R.drawable.star_three);
			v.hypeople_item_star.setVisibility(View.VISIBLE);
		}
		else if(list.get(position).getLevelType().equals("4"))
		{
			v.hypeople_item_star.setBackgroundResource(R.drawable.star_four);
			v.hypeople_item_star.setVisibility(View.VISIBLE);
		}
		else if(list.get(position).getLevelType().equals("5"))
		{
			v.hypeople_item_star.setBackgroundResource(R.drawable.star_five);
			v.hypeople_item_star.setVisibility(View.VISIBLE);
		}
		String url=list.get(position).getAvatar();
		// With no host, for example an empty or relative avatar string, the row shows
		// hy_mr_picture and no download starts.
		if (Uri.parse(url).getHost() == null) {
			v.hypeople_item_img.setBackgroundResource(R.drawable.hy_mr_picture);
		} else {
			// The URL is stored as the tag before the request, and the callback resets it to "". A
			// non-empty tag therefore means the callback has not yet run for this view.
			v.hypeople_item_img.setTag(url);
			if (mImageDownloader == null)
			{
				mImageDownloader = new ImageDownloader();
			}
			if(mImageDownloader!=null)
			{
				// Hands over the target view together with mOnImageDownload, whose onDownloadSucc
				// receives an ImageView to update.
				mImageDownloader.imageDownload(url, v.hypeople_item_img,
						"/ReadingShare/GoodPeopleMsg", activity,
						mOnImageDownload);
			}
			else
			{
				v.hypeople_item_img.setBackgroundResource(R.drawable.hy_mr_picture);
			}
		}
		return convertView;
	}
	
	public class ViewHolder
	{
		private CircularImage hypeople_item_img;
		private TextView hypeople_item_nickname;
		private TextView hypeople_item_cumulationFxb;
		private ImageView hypeople_item_star;
		
	}
	
	private OnImageDownload mOnImageDownload = new OnImageDownload() {

		@Override
		public void onDownloadSucc(Bitmap bitmap, String c_url,
				ImageView mimageView) {
			// A null view is ignored. When Tools.checkURL accepts c_url the bitmap is shown;
			// otherwise the default picture is set as the background. Both paths reset the tag to
			// "".
			if (mimageView != null) {
				if (Tools.checkURL(c_url)) {
					mimageView.setImageBitmap(bitmap);
					mimageView.setTag("");
				} else {
					mimageView.setBackgroundResource(R.drawable.hy_mr_picture);
					mimageView.setTag("");
				}

			}
		}

	};

}
