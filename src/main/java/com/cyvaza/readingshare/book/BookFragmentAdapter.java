/*
 * Binds a list of BookFragmentBean records to list rows whose visible controls depend on
 * chooseOperType, and lets the user mark a book from a row. getView fills each row with cover,
 * title, author and press. The mode strings "1", "2", "3" and "GoodPeopleDetailActivity" then
 * switch on counts, action buttons, a share-type badge or a mark button. Action-button clicks go
 * to the caller's BookFragmentClickListener with the row position. The mark button opens a confirm
 * dialog whose confirm runs getMarkBook; on a server code of "200", checkHandler updates the bean
 * and repaints only that row through updateSingleRow.
 */
package com.cyvaza.readingshare.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.BookFragmentBean;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookFragmentAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The caller's list is kept by reference, and positions from getView, button tags and mark
	 * replies all index into it, so its order must not change between a click and the server
	 * reply.
	 */
	private List<BookFragmentBean> list;

	private BookFragmentClickListener mListener;
	private LayoutInflater layoutInflater;
	private SharedPreferences preferences;

	/**
	 * Compared with equals in every getView call, so it must not be null; values other than "1",
	 * "2", "3" and "GoodPeopleDetailActivity" leave only the cover, title, author and press filled
	 * in.
	 */
	private String chooseOperType;
	/**
	 * Sent as the userId parameter of every mark request.
	 */
	private String UserId;

	/**
	 * Used only to find an on-screen row for an in-place repaint; when null, a successful mark
	 * updates the bean but not the visible row.
	 */
	private ListView mListView;

	/**
	 * Each of the two dialog fields holds the most recent dialog of its kind, so a new one can
	 * cancel the previous one first.
	 */
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private IsDeleteDialog mIsDeleteDialog;

	public BookFragmentAdapter(Activity mActivity,
			List<BookFragmentBean> list_reading, BookFragmentClickListener mListener,
			String chooseOperType, String UserId, ListView mListView) {

		activity = mActivity;
		list = list_reading;
		layoutInflater = LayoutInflater.from(activity);
		this.mListener = mListener;
		this.chooseOperType = chooseOperType;
		this.UserId = UserId;
		this.mListView = mListView;
		// Read for the stored "screen_width" and "screen_height" values when sizing dialogs.
		preferences = activity.getSharedPreferences("ReadingShare",
				Context.MODE_PRIVATE);
	}
	/**
	 * Receives the outcome of getMarkBook, with arg1 carrying the row position; only what 200 with
	 * obj "标记成功" changes anything, and every other message falls through to the default branch
	 * untouched.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("static-access")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (msg.obj.toString().equals("标记成功")) {
					// The bean is marked too, so a row drawn later shows the mark.
					list.get(msg.arg1).setHasRead("1");
					updateSingleRow(mListView, msg.arg1, "标记成功");
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Repaints one row in place instead of rebinding the whole list, when the position is on
	 * screen.
	 */
	private void updateSingleRow(ListView listView, int position, String msg) {
		// Rows are located by offset from the first visible position: with first visible 10 and
		// position 12, the child at index 2 is repainted. Positions outside the visible range are
		// skipped, because getView reads the updated bean when they scroll in.
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();

			if (position >= start && position <= end) {
				View view = listView.getChildAt(position - start);
				// Children without a ViewHolder tag are left alone, since the button can only be
				// reached through the holder.
				if (!(view.getTag() instanceof ViewHolder)) {
					return;
				}

				ViewHolder vh = (ViewHolder) view.getTag();
				if (msg.equals("标记成功")) {
					vh.bookfragment_hasRead_btn.setText("已加想读");
					vh.bookfragment_hasRead_btn.setBackgroundResource(R.color.white);
					// Dropping the listener stops a marked book from opening the confirm dialog
					// again from this row.
					vh.bookfragment_hasRead_btn.setOnClickListener(null);
				}

			}
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; callers needing the record must read the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Rows are always inflated fresh; convertView is never reused.
		if (true) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.bookfragment_listview_item, null);
			convertView.setBackgroundResource(R.drawable.listselector_white);

			holder.bookfragment_item_img = (ImageView) convertView
					.findViewById(R.id.bookfragment_item_img);
			holder.bookfragment_bookname = (TextView) convertView
					.findViewById(R.id.bookfragment_bookname);
			holder.bookfragment_auth = (TextView) convertView
					.findViewById(R.id.bookfragment_auth);
			holder.bookfragment_press = (TextView) convertView
					.findViewById(R.id.bookfragment_press);
			holder.bookfragment_readCount_relative = convertView
					.findViewById(R.id.bookfragment_readCount_relative);
			holder.bookfragment_readCount = (TextView) convertView
					.findViewById(R.id.bookfragment_readCount);

			holder.bookfragment_hasSubscribe = (TextView) convertView
					.findViewById(R.id.bookfragment_hasSubscribe);
			holder.bookfragment_addto = (TextView) convertView
					.findViewById(R.id.bookfragment_addto);
			holder.bookfragment_shuping = (TextView) convertView
					.findViewById(R.id.bookfragment_shuping);

			holder.bookfragment_share_relative = convertView
					.findViewById(R.id.bookfragment_share_relative);
			holder.bookfragment_share_fxb = (TextView) convertView
					.findViewById(R.id.bookfragment_share_fxb);

			holder.bookfragment_hasRead_btn = (TextView) convertView
					.findViewById(R.id.bookfragment_hasRead_btn);
			holder.bookfragment_righttop_type = (TextView) convertView
					.findViewById(R.id.bookfragment_righttop_type);

			holder.bookfragment_share_numbers = (TextView) convertView
					.findViewById(R.id.bookfragment_share_number);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A book picture string with no host, such as an empty string or a bare path, gets the
		// placeholder drawable. Otherwise Volley's shared ImageLoader fetches it, showing book_img
		// both while loading and on error.
		if(Uri.parse(list.get(position).getBookPic()).getHost()==null){
			holder.bookfragment_item_img.setBackgroundResource(R.drawable.book_img);
		}else{
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.bookfragment_item_img,
					R.drawable.book_img, R.drawable.book_img);
			MySingleton.getInstance(activity.getApplicationContext()).getImageLoader()
					.get(list.get(position).getBookPic(), listener);
		}
		
		holder.bookfragment_bookname.setText(list.get(position).getBookName());
		holder.bookfragment_auth.setText("作者:"+list.get(position).getAuthor());
		holder.bookfragment_press.setText(list.get(position).getPress());

		// The read count shows in the three list modes. An empty count is shown as "0".
		if (chooseOperType.equals("1") || chooseOperType.equals("2")
				|| chooseOperType.equals("GoodPeopleDetailActivity")) {

			holder.bookfragment_readCount_relative.setVisibility(View.VISIBLE);
			if (list.get(position).getReadCount().equals("")) {
				holder.bookfragment_readCount.setText("0");
			} else {
				holder.bookfragment_readCount
						.setText(list.get(position).getReadCount());
			}

		}
		// Each action button carries its position as a tag, which BookFragmentClickListener casts
		// back to an int.
		if (chooseOperType.equals("1")) {
			holder.bookfragment_hasSubscribe.setVisibility(View.VISIBLE);
			holder.bookfragment_hasSubscribe.setOnClickListener(mListener);
			holder.bookfragment_hasSubscribe.setTag(position);
		} else {
			holder.bookfragment_hasSubscribe.setVisibility(View.GONE);
		}
		// The else branch hides shuping for every mode but "2". The mode "3" block below must come
		// after it to switch shuping back on.
		if (chooseOperType.equals("2")) {
			holder.bookfragment_addto.setVisibility(View.VISIBLE);
			holder.bookfragment_addto.setOnClickListener(mListener);
			holder.bookfragment_addto.setTag(position);

			holder.bookfragment_shuping.setVisibility(View.VISIBLE);
			holder.bookfragment_shuping.setOnClickListener(mListener);
			holder.bookfragment_shuping.setTag(position);

		} else {
			holder.bookfragment_addto.setVisibility(View.GONE);
			holder.bookfragment_shuping.setVisibility(View.GONE);

		}

		if (chooseOperType.equals("3")) {
			holder.bookfragment_shuping.setVisibility(View.VISIBLE);
			holder.bookfragment_shuping.setOnClickListener(mListener);
			holder.bookfragment_shuping.setTag(position);

			holder.bookfragment_righttop_type.setVisibility(View.VISIBLE);

			// Share type "1" and "2" pick different badge backgrounds; any other value leaves the
			// badge with the layout's own background.
			if (list.get(position).getShareType().equals("1")) {
				holder.bookfragment_righttop_type
						.setBackgroundResource(R.drawable.book_select_rg_);

			} else if (list.get(position).getShareType().equals("2")) {
				holder.bookfragment_righttop_type
						.setBackgroundResource(R.drawable.book_select_rj_);
			}

		}
		if (chooseOperType.equals("GoodPeopleDetailActivity")) {
			// hasRead "1" shows the already-marked label, "2" hides the button, and "3", "" or the
			// text "null" show a clickable "想读" button.
			if (list.get(position).getHasRead().equals("1") ) {
				holder.bookfragment_hasRead_btn.setVisibility(View.VISIBLE);
				holder.bookfragment_hasRead_btn.setText("已加想读");
				holder.bookfragment_hasRead_btn.setBackgroundResource(R.color.white);
			} else if(list.get(position).getHasRead().equals("2") ){
				holder.bookfragment_hasRead_btn.setVisibility(View.GONE);
			} else if(list.get(position).getHasRead().equals("3") 
					||list.get(position).getHasRead().equals("")
					||list.get(position).getHasRead().equals("null")
					||list.get(position).getHasRead().equals(null)){
				holder.bookfragment_hasRead_btn.setVisibility(View.VISIBLE);
				holder.bookfragment_hasRead_btn.setText("想读");
				holder.bookfragment_hasRead_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Without a connection, a fail dialog of type "ConnectingError" is shown
						// instead of the confirm dialog.
						if (Tools.isConnectingToInternet(activity)) {
							showDeleteDialog(position, "isHasRead");

						}else{
							showProgress(true,"ConnectingError");
						}
					}
				});
			}
			
		}
				// An empty share count is shown as "1本"; any other value is shown with "本"
				// appended.
				if (chooseOperType.equals("3") ) {
			holder.bookfragment_share_relative.setVisibility(View.VISIBLE);

			if(list.get(position).getShareNum().equals("")||list.get(position).getShareNum().equals(null)){
				holder.bookfragment_share_numbers.setText("1"+"本");
			}else{
				
				holder.bookfragment_share_numbers.setText(list.get(position).getShareNum()+"本");
			}
			holder.bookfragment_share_fxb.setText(list.get(position).getIncomeFxb());
		}

		return convertView;
	}

	/**
	 * Turns a plain click into myOnClick(position, view). Every view it is attached to must carry
	 * an Integer position tag, which getView sets on each button it hooks up.
	 */
	public abstract static class BookFragmentClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);// 抽象方法

	}

	/**
	 * Posts the user id, the row's ISBN and markType "1" to the "markBook" endpoint. Success is
	 * reported to checkHandler, while a JSON parse failure or a network error closes the shared
	 * progress dialog and shows a retry toast.
	 */
	protected void getMarkBook(final int position) {
		String url = activity.getResources().getString(R.string.url)
				+ "markBook";
		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject mJsonObject = new JSONObject(
									response.toString());

							Message mMessage = new Message();

							// Only the "code" field is checked; a non-"200" code sends what -200,
							// which checkHandler ignores.
							if (mJsonObject.getString("code").equals("200")) {

								mMessage.what = 200;
								mMessage.obj = "标记成功";
								mMessage.arg1 = position;
								checkHandler.sendMessage(mMessage);

							} else {

								mMessage.what = -200;
								mMessage.obj = "标记失败";
								checkHandler.sendMessage(mMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();

							// The shared progress dialog is closed only if it is showing, so this
							// path works whether or not one was opened.
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}

							Toast.makeText(activity, "标记失败，请重新操作!",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}

						Toast.makeText(activity, "标记失败，请重新操作!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", UserId);
				params.put("isbn", list.get(position).getIsbn());
				params.put("markType", "1");

				return params;
			}
		};

		// Set the tag on the request.
		request.setTag("markBook");

		// Add the request to the RequestQueue.
		MySingleton.getInstance(activity.getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * Holds the row's looked-up views and is stored as the row's tag, which is how updateSingleRow
	 * reaches the mark button of an existing row.
	 */
	public class ViewHolder {
		private ImageView bookfragment_item_img;
		private TextView bookfragment_bookname;
		private TextView bookfragment_auth;
		private TextView bookfragment_press;

		private View bookfragment_readCount_relative;
		private TextView bookfragment_readCount;

		private TextView bookfragment_hasSubscribe;
		private TextView bookfragment_addto;
		private TextView bookfragment_shuping;

		private View bookfragment_share_relative;
		private TextView bookfragment_share_fxb;

		private TextView bookfragment_hasRead_btn;
		private TextView bookfragment_righttop_type;

		private TextView bookfragment_share_numbers;// 多少本
	}
	/**
	 * @param isNetwork
	 *            网络不可用
	 */
	private void showProgress(boolean isNetwork,String tipType) {
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				}
			}
		};

		mHasSubscribeFailDialog  = new HasSubscribeFailDialog(activity,
				mDialogFailClickListener,tipType);

		
		mHasSubscribeFailDialog.show();
		WindowManager m = activity.getWindowManager();
		m.getDefaultDisplay();

		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		// Sized from stored screen values, which default to 0 when missing: full stored width and
		// half the height, so a stored height of 1920 gives 960.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;

		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
		
	}
	/**
	 * Asks the user to confirm an action on the book at position, titled with its name. On
	 * confirm, only the type "isHasRead" acts, by sending the mark request before closing the
	 * dialog, while cancel just closes it.
	 */
	private void showDeleteDialog(final int position,final String type) {
		if (mIsDeleteDialog != null) {

			mIsDeleteDialog.cancel();
		}
		IsDeleteDialog.OnDeleteDialogListener deleteDialogListener = new IsDeleteDialog.OnDeleteDialogListener() {

			@Override
			public void getIsDelete(Boolean isAdd) {
				if (isAdd) {
					if(type.equals("isHasRead")){
					// 确定操作
						getMarkBook(position);
					mIsDeleteDialog.dismiss();
					
					}
				} else {
					mIsDeleteDialog.dismiss();
				}

			}
		};
		String closeTitle =list.get(position).getBookName();
		mIsDeleteDialog = new IsDeleteDialog(activity, deleteDialogListener,
				closeTitle,type);

		mIsDeleteDialog.show();
		WindowManager m = activity.getWindowManager();
		m.getDefaultDisplay();

		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		// A third of the stored height, so 1920 gives 640; width and padding follow the same
		// stored values as the fail dialog.
		lp.height = preferences.getInt("screen_height", 0) / 3;

		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);

	}
}
