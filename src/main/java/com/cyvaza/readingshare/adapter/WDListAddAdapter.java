/*
 * Backs a ListView of stores the user can follow: each row shows name, address, picture, an
 * optional badge and a distance, plus a button whose label and enabled state follow the bean's
 * isAttention flag. Tapping the button while online posts an addOrDeleteStore request; the
 * response listener turns the JSON code into a Message for checkHandler, with the row position in
 * arg1. On success the handler marks the bean followed, sets two SConfig fields and restyles only
 * the on-screen row through updateSingleRow; on failure it shows a toast. Tools.progressDialog is
 * shown before the request and dismissed in the response, error and parse-failure paths.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.WDListViewBean;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WDListAddAdapter extends BaseAdapter {

	private List<WDListViewBean> list;
	private LayoutInflater layoutInflater;
	private Activity activity;
	private ListView wd_addlistView;
	private String userID;
	private double distance = 0;
	/**
	 * For any code other than 200 the dialog is dismissed up front, while code 200 dismisses it
	 * after the row is updated; returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200: // 添加关注网点成功
				// msg.obj is compared with the exact literal set in addOrDeleteStore, so changing
				// one string without the other disables this branch.
				if (msg.obj.equals("添加关注网点成功")) {
					// Set only after a successful follow; nothing in this adapter reads them.
					SConfig.GZIsStart = "FragmentGZ";
					SConfig.WDIsStart = "FragmentWD";
					// The bean is marked followed too, so a later getView draws the row as followed.
					list.get(msg.arg1).setIsAttention("1");
					// Redraws just the tapped row in place instead of notifying the whole adapter.
					updateSingleRow(wd_addlistView, msg.arg1);
				}

				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}

				break;

			case -200: // 添加关注网点失败
				if (msg.obj.equals("添加关注网点失败")) {

					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}

					Toast.makeText(activity, "添加失败，请重新添加！",
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
			return false;
		}
	});

	/**
	 * The ListView is kept so the handler can reach the on-screen row, and userID is sent with
	 * every follow request.
	 */
	public WDListAddAdapter(Activity activity, List<WDListViewBean> list_wd,
			ListView wd_addlistView,String userID) {
		this.activity = activity;
		this.list = list_wd;
		this.wd_addlistView = wd_addlistView;
		layoutInflater = LayoutInflater.from(activity);
		this.userID = userID;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself, boxed, not the bean at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row view is inflated for every position
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.wdzy_add_item, null);
			convertView.setBackgroundResource(R.drawable.listselector_white);
			holder.shopImage = (ImageView) convertView
					.findViewById(R.id.wd_add_item_img);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.wd_add_shopname);
			holder.shop_gy = (TextView) convertView
					.findViewById(R.id.wd_add_gy_text);
			holder.address = (TextView) convertView
					.findViewById(R.id.wd_add_address);
			holder.wd_add = (TextView) convertView
					.findViewById(R.id.wd_add_textview);
			holder.wd_distance = (TextView) convertView
					.findViewById(R.id.wd_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// isAttention "1" gives a disabled button in the reading_button colour, "2" an enabled add
		// button; any other value leaves the freshly inflated layout's defaults.
		if (list.get(position).getIsAttention().equals("1")) {
			holder.wd_add.setEnabled(false);
			holder.wd_add.setText("已关注");
			holder.wd_add
					.setTextColor(activity.getResources().getColor(
							R.color.reading_button));
		} else if (list.get(position).getIsAttention().equals("2")) {
			holder.wd_add.setEnabled(true);
			holder.wd_add.setText("添加");
		}

		// A new listener captures this row's position each time the row is built; with no
		// connection only a toast is shown and no request is sent.
		holder.wd_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Tools.isConnectingToInternet(activity)) {
					addOrDeleteStore(position);
				} else {
					Toast.makeText(activity, "网络错误,请连接网络后再试!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.shopName.setText(list.get(position).getStoreName());

		holder.address.setText(list.get(position).getAddress());

		// A URL without a host gets the local placeholder; otherwise the shared ImageLoader
		// fetches it, showing gf_picture while loading and on error.
		Uri uri = Uri.parse(list.get(position).getPicUrl());
		if (uri.getHost() == null) {
			holder.shopImage.setBackgroundResource(R.drawable.hy_mr_picture);
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					holder.shopImage, R.drawable.gf_picture,
					R.drawable.gf_picture);
			MySingleton.getInstance(activity.getApplicationContext())
					.getImageLoader().get(list.get(position).getPicUrl(),
							listener);
		}

		// storeType "2" shows the shop_gy badge and "1" hides it.
		if (list.get(position).getStoreType().equals("1")) {
			holder.shop_gy.setVisibility(View.GONE);
		} else if (list.get(position).getStoreType().equals("2")) {
			holder.shop_gy.setVisibility(View.VISIBLE);
		}
		String distance_str = list.get(position).getDistance();

		if (MyApplication.lat == 0) {
			holder.wd_distance.setVisibility(View.GONE);
		} else {
			// The distance string must parse as an integer number of metres; above 1000 it is
			// shown in km, rounded half-up to two decimals, e.g. "1234" gives 1.234 then "1.23km"
			// and "1500" gives "1.5km", while "1000" stays "1000m".
			if (Integer.valueOf(distance_str) > 1000) {
				distance = Double.valueOf(distance_str) / 1000;

				double end_distance = new BigDecimal(distance).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				holder.wd_distance.setText(String.valueOf(end_distance) + "km");
			} else {
				holder.wd_distance.setText(distance_str + "m");
			}
		}

		return convertView;
	}

	/**
	 * Queues a form POST to the url resource plus "addOrDeleteStore" and leaves view updates to
	 * checkHandler. Only response code "200" counts as success and carries the position in arg1;
	 * any other code sends -200, and unparsable JSON dismisses the dialog and shows a toast right
	 * here.
	 */
	protected void addOrDeleteStore(final int position) {
		// Show a progress dialog.
		Tools.showProgress(activity, R.string.dialog_msg, true);

		String addOrDeleteStoreURL = activity.getResources()
				.getString(R.string.url) + "addOrDeleteStore";
		StringRequest request = new StringRequest(Request.Method.POST,
				addOrDeleteStoreURL, new Response.Listener<String>() {
					public void onResponse(String t) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							Message msg = new Message();
							if (jsonObject.getString("code").equals("200")) { // 添加关注网点成功
								msg.what = 200;
								msg.obj = "添加关注网点成功";
								msg.arg1 = position;
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "添加关注网点失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
							
							Toast.makeText(activity, "由于系统网络繁忙，添加网点失败!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					// Only the dialog is closed; no toast is shown for transport or server errors.
					public void onErrorResponse(VolleyError volleyError) {
						// 获取端口错误的情况，包括路径找不到，以及服务器异常等错误
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {
			// Volley calls this when it builds the request body, so storeId is read from the list
			// at send time; operType is always "1" here.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError { // 重写getParams來赋值。
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", userID);
				map.put("storeId", list.get(position).getStoreId());
				map.put("operType", "1");
				return map;
			}

		};
		// The tag lets pending requests of this kind be cancelled through the queue.
		request.setTag("addOrDeleteStore");
		// Access the RequestQueue through your singleton class.
		MySingleton.getInstance(activity.getApplicationContext())
				.addToRequestQueue(request);
	}

	//通知ListView刷新指定item
	private void updateSingleRow(ListView listView, int position) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			// Only a visible row has a child view, found at position minus the first visible
			// position, e.g. position 7 with first visible 5 is child 2; rows off screen pick up
			// the new state from the bean on their next getView.
			if (position >= start && position <= end) {
				View view = listView.getChildAt(position - start);
				Object object = view.getTag();
				if (object instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) object;

					vh.wd_add.setText("已添加");
					vh.wd_add.setEnabled(false);
					vh.wd_add.setTextColor(activity.getResources().getColor(
							R.color.reading_button));

				}
			}
		}
	}
	
	

	/**
	 * Stored on each row with setTag so updateSingleRow can read the button back without
	 * findViewById.
	 */
	private class ViewHolder {
		private ImageView shopImage;
		private TextView shopName;
		private TextView shop_gy;
		private TextView address;
		private TextView wd_distance;
		private TextView wd_add;
	}
}
