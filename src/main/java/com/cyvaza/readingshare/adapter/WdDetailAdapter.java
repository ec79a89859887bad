/*
 * Binds a store's book rows (ClassiFication) into list rows showing cover, title, author, press,
 * read count, a want-to-read button and, depending on storeType, a subscribe or donate button.
 * Button taps start Volley POST requests. Their callbacks post Messages to checkHandler, which
 * switches on what and the obj text to refresh a row, open a dialog, write to the cart database or
 * start SettlementActivity. The subscribe flow runs in a fixed order: a tap stores position_book
 * and calls getDialogInfo, which rebuilds mHasSubscribeDialog_list and canDaonteNum_str before
 * showProgress opens the store dialog. That dialog's getText callback then fills wdName, number
 * and position_chose for the later donate-check, cart and settlement steps. Every dialog is sized
 * from the screen_width and screen_height values in the ReadingShare preferences.
 */
package com.cyvaza.readingshare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.ClassiFication;
import com.cyvaza.readingshare.bean.StockBookBean;
import com.cyvaza.readingshare.book.SettlementActivity;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.tools.NoScrollListview;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.CannotDoanteDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店详情页面的图书列表adapter
 */
@SuppressWarnings("deprecation")
public class WdDetailAdapter extends BaseAdapter {
	/**
	 * Host activity, used for resources, preferences, window access and as the context for toasts,
	 * dialogs and database adapters.
	 */
	private Activity activity;

	private LayoutInflater layoutInflater;

	/**
	 * Book rows shown by the list. Positions index into it from getView, the dialogs and the
	 * requests, and rows are changed in place when a book is marked.
	 */
	private List<ClassiFication> list_class;

	private String userId;

	/**
	 * Chooses the action button per row: "1" subscribe, "2" donate, "3" hidden. It also decides
	 * which percent getDialogInfo keeps and whether a donate check comes before the cart or
	 * settlement step.
	 */
	private String storeType;
	/**
	 * Only server store entries whose storeId equals this value go into the store dialog list.
	 */
	private String storeId;

	/**
	 * Each dialog field holds the latest instance, so its builder can cancel the previous one
	 * before showing a new one, and its listener can dismiss it.
	 */
	private HasSubscribeDialog mHasSubscribeDialog;
	private CannotDoanteDialog mCannotDoanteDialog;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private IsDeleteDialog mIsDeleteDialog;
	private SharedPreferences preferences;

	/**
	 * Set by the store dialog's getText callback: the chosen quantity, the store name and an index
	 * into mHasSubscribeDialog_list. They are read when the dialog's add or settle button is
	 * pressed.
	 */
	private String number;
	private String wdName;
	private int position_chose;

	/**
	 * Donatable count from the last matching store in getDialogInfo. It stays empty for storeType
	 * "1", and AddSubcribe stores that case as "-1".
	 */
	private String canDaonteNum_str = "";
	/**
	 * Book row whose subscribe button was tapped last. AddSubcribe, GoSubscribe and setJsonArray
	 * read book data from it, so it is set before getDialogInfo runs.
	 */
	private int position_book;
	/**
	 * Replaced by a new map for each matching store entry, so list entries never share one map.
	 */
	private HashMap<String, Object> dialog_map;
	/**
	 * Store entries for the open dialog, each with storeName, storeId, fxbPercent and
	 * rjPayPercent. Each successful getDialogInfo clears and refills it.
	 */
	private List<Map<String, Object>> mHasSubscribeDialog_list = new ArrayList<Map<String, Object>>();
	/**
	 * List view that updateSingleRow refreshes in place.
	 */
	private NoScrollListview mListview;
	/**
	 * Cart icon and count badge in the page title, updated after a cart insert.
	 */
	private View title_gwc;
	private TextView title_gwc_text;
	/**
	 * Outer handler that receives message 1001 after a stock book is flagged as want-to-read.
	 */
	private Handler checkHandler_sj;
	/**
	 * Second book list, kept in step with list_class by ISBN when a want-to-read mark succeeds.
	 */
	private List<StockBookBean> mStockBookBeans;

	/**
	 * Takes the inflater and the ReadingShare preferences once here, for getView and for sizing
	 * the dialogs.
	 */
	public WdDetailAdapter(Activity context, List<ClassiFication> fl_list, String userId, String storeType, NoScrollListview float_listview, View title_gwc, TextView title_text, Handler checkHandler_sj, List<StockBookBean> list_StockBookBean, String storeId) {
		this.activity = context;
		this.list_class = fl_list;
		this.storeType = storeType;
		this.storeId = storeId;
		this.userId = userId;
		this.mListview = float_listview;
		this.title_gwc = title_gwc;
		this.title_gwc_text = title_text;
		layoutInflater = LayoutInflater.from(activity);
		preferences = activity.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		this.checkHandler_sj = checkHandler_sj;
		this.mStockBookBeans = list_StockBookBean;

	}

	/**
	 * Built during field initialization with the Looper of the thread that constructs the adapter,
	 * so handleMessage runs on that thread. Every request callback routes its result through this
	 * handler.
	 */
	private Handler checkHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Each branch under 200 matches a different obj text, so one message triggers at most
			// one action.
			case 200:
				if (msg.obj.toString().equals("获取认购分享信息成功")) {
					// arg1 carries the book position, so the dialog title is that row's book name.
					showProgress(mHasSubscribeDialog_list, true, msg.arg1);
				}
				if (msg.obj.equals("标记想读成功")) {
					// Finds the first stock book with this row's ISBN, flags it, sends 1001 to the
					// outer handler and stops. If no ISBN matches, nothing is sent.
					for (int i = 0; i < mStockBookBeans.size(); i++) {
						if (mStockBookBeans.get(i).getIsbn().equals(list_class.get(msg.arg1).getIsbn())) {
							mStockBookBeans.get(i).setHasRead("1");
							checkHandler_sj.sendEmptyMessage(1001);
							break;
						}
					}
					updateSingleRow(mListview, msg.arg1, "标记想读成功");
					Toast.makeText(activity, "已加入想读列表", Toast.LENGTH_SHORT).show();
					// 标记想读，成功入库后更新我的书籍列表中的总数
					SConfig.BookIsStart = "FragmentBook";
				}
				if (msg.obj.equals("标记已读成功")) {
					updateSingleRow(mListview, msg.arg1, "标记已读成功");
					Toast.makeText(activity, "已加入已读列表", Toast.LENGTH_SHORT).show();
					// 标记已读，成功入库后更新我的书籍列表中的总数
					SConfig.BookIsStart = "FragmentBook";
				}
				// Arrives from GetIsCanDoante with arg1 as the parsed quantity and arg2 as the
				// store index. For example, quantity "3" at store 0 arrives as arg1 3 and arg2 0,
				// and is passed on as "3" and 0.
				if (msg.obj.toString().equals("直接结算")) {
					GoSubscribe(String.valueOf(msg.arg1), msg.arg2);
				}
				if (msg.obj.toString().equals("认捐图书添加至购物车")) {
					// The message carries only the quantity and store index, so the store name
					// comes from wdName, which the dialog callback set.
					AddSubcribe(wdName, String.valueOf(msg.arg1), msg.arg2);
				}
				break;
			// Only the store-info failure text opens the failure dialog; other -200 texts do
			// nothing here.
			case -200:
				if (msg.obj.toString().equals("获取认购分享信息失败")) {
					showProgress(true, "SubscribeFail");
				}
				break;
			// Donate check refused: obj holds the server's message, shown as it is.
			case -201:
				showCannotDanteDialog(true, msg.obj.toString());
				break;
			default:
				break;
			}
			return false;
		}

	});

	/**
	 * 刷新当前界面（不刷新其它控件）
	 */
	protected void updateSingleRow(NoScrollListview listView, int positons, String messag) {
		// Only a row on screen has a child view. Its child index is the position minus the first
		// visible position: first visible 5 and position 7 give child 2. The hasRead flag in
		// list_class is set only inside this check, so a later getView shows the new state only if
		// the row was on screen.
		if (listView != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			if (positons >= firstVisiblePosition && positons <= lastVisiblePosition) {
				View view = listView.getChildAt(positons - firstVisiblePosition);
				Object tag = view.getTag();
				// The tag check skips any child that getView did not build.
				if (tag instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) view.getTag();
					if (messag.equals("标记想读成功")) {
						list_class.get(positons).setHasRead("1");
						vh.myviewfipper_hasRead_btn.setText("已加想读");
						vh.myviewfipper_hasRead_btn.setBackgroundResource(R.color.white);
					} else if (messag.equals("标记已读成功")) {
						// A read mark hides the button but keeps the space it takes up.
						vh.myviewfipper_hasRead_btn.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list_class.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 不复用convertView，每行都重新inflate
		if (true) {
			// Every call inflates a fresh row, so state set on an earlier bind (a disabled button,
			// an invisible want-to-read button, click listeners) never carries over to another
			// position.
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.myviewflipper_linear_item, null);
			convertView.setBackgroundResource(R.drawable.listselector_white);
			viewHolder.myviewfipper_item_img = (ImageView) convertView.findViewById(R.id.myviewfipper_item_img);
			viewHolder.myviewfipper_bookname = (TextView) convertView.findViewById(R.id.myviewfipper_bookname);
			viewHolder.myviewfipper_auth = (TextView) convertView.findViewById(R.id.myviewfipper_auth);
			viewHolder.myviewfipper_press = (TextView) convertView.findViewById(R.id.myviewfipper_press);
			viewHolder.myviewfipper_readCount = (TextView) convertView.findViewById(R.id.myviewfipper_readCount);
			viewHolder.myviewfipper_hasRead_btn = (TextView) convertView.findViewById(R.id.myviewfipper_hasRead_btn);
			viewHolder.myviewfipper_hasSubscribe = (TextView) convertView.findViewById(R.id.myviewfipper_hasSubscribe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A picture URL with no host, such as an empty or relative path, gets the placeholder
		// cover without a request. Otherwise Volley's ImageLoader fetches it, using the same
		// placeholder while loading and on error.
		if (Uri.parse(list_class.get(position).getBookPic()).getHost() == null) {
			viewHolder.myviewfipper_item_img.setBackgroundResource(R.drawable.book_img);
		} else {
			ImageListener listener = ImageLoader.getImageListener(viewHolder.myviewfipper_item_img, R.drawable.book_img, R.drawable.book_img);
			MySingleton.getInstance(activity.getApplicationContext()).getImageLoader().get(list_class.get(position).getBookPic(), listener);
		}

		viewHolder.myviewfipper_bookname.setText(list_class.get(position).getBookName());
		viewHolder.myviewfipper_auth.setText("作者:" + list_class.get(position).getAuthor());
		viewHolder.myviewfipper_press.setText(list_class.get(position).getPress());
		viewHolder.myviewfipper_readCount.setText(list_class.get(position).getReadCount());
		// hasRead "1" means want-to-read and "2" means read. Only "3" or an empty string make the
		// button clickable; any other value leaves it as inflated.
		if (list_class.get(position).getHasRead().equals("1")) {
			viewHolder.myviewfipper_hasRead_btn.setText("已加想读");
			viewHolder.myviewfipper_hasRead_btn.setBackgroundResource(R.color.white);
		} else if (list_class.get(position).getHasRead().equals("2")) {
			viewHolder.myviewfipper_hasRead_btn.setText("已读");
			viewHolder.myviewfipper_hasRead_btn.setBackgroundResource(R.color.white);
		} else if (list_class.get(position).getHasRead().equals("3") || list_class.get(position).getHasRead().equals("")) {
			viewHolder.myviewfipper_hasRead_btn.setText("想读");
			viewHolder.myviewfipper_hasRead_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When offline, a tap shows the connection error dialog instead of the confirm
					// dialog.
					if (Tools.isConnectingToInternet(activity)) {
						showDeleteDialog(position, "isHasRead");
					} else {
						showProgress(true, "ConnectingError");
					}
				}
			});
		}
		// storeType：1认购分享，2认捐分享，3不显示按钮

		if (storeType.equals("1")) {
			// Subscribe stays enabled. position_book is set before the request so the later cart
			// and settlement steps read the tapped book.
			viewHolder.myviewfipper_hasSubscribe.setVisibility(View.VISIBLE);
			viewHolder.myviewfipper_hasSubscribe.setText("认购分享");
			viewHolder.myviewfipper_hasSubscribe.setFocusable(true);
			viewHolder.myviewfipper_hasSubscribe.setBackgroundResource(R.drawable.hassubscribe);
			viewHolder.myviewfipper_hasSubscribe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isConnectingToInternet(activity)) {
						position_book = position;
						getDialogInfo(position);
					} else {
						showProgress(true, "ConnectingError");
					}
				}
			});
		} else if (storeType.equals("2")) {
			viewHolder.myviewfipper_hasSubscribe.setVisibility(View.VISIBLE);
			viewHolder.myviewfipper_hasSubscribe.setText("认捐分享");
			// A donatable count of exactly "0" disables the button. Any other string, including an
			// empty one, keeps it enabled.
			if (list_class.get(position).getCanDaonteNum().equals("0")) {
				viewHolder.myviewfipper_hasSubscribe.setEnabled(false);
				viewHolder.myviewfipper_hasSubscribe.setBackgroundResource(R.drawable.button_hui);
			} else {
				viewHolder.myviewfipper_hasSubscribe.setEnabled(true);
				viewHolder.myviewfipper_hasSubscribe.setBackgroundResource(R.drawable.hassubscribe_rj);
			}
			viewHolder.myviewfipper_hasSubscribe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isConnectingToInternet(activity)) {
						position_book = position;
						getDialogInfo(position);
					} else {
						showProgress(true, "ConnectingError");
					}
				}
			});
		} else if (storeType.equals("3")) {
			viewHolder.myviewfipper_hasSubscribe.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Child views of one inflated row, stored in the row's tag so updateSingleRow can reach them.
	 */
	private class ViewHolder {
		private ImageView myviewfipper_item_img;// 图书封面
		private TextView myviewfipper_bookname;// 图书名称
		private TextView myviewfipper_auth;// 作者
		private TextView myviewfipper_press;// 出版社
		private TextView myviewfipper_readCount;// 已读人数
		private TextView myviewfipper_hasRead_btn;
		private TextView myviewfipper_hasSubscribe;

	}

	/**
	 * 获取各门店信息
	 */
	private void getDialogInfo(final int position) {
		// Posts the row's isbn to getStoresByISBN. On code 200 it rebuilds
		// mHasSubscribeDialog_list from entries whose storeId matches this store and posts success
		// with the position; otherwise it posts the failure text. A JSONException only shows a
		// toast, and no message is posted.
		String Url = activity.getResources().getString(R.string.url) + "getStoresByISBN";
		StringRequest request_book = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response_book) {
				try {
					JSONObject obj = new JSONObject(response_book.toString());
					Message msg_get_new = new Message();
					if (obj.getString("code").equals("200")) {
						JSONArray data_book_array = obj.getJSONArray("data");
						// 清空list，重新加载数据
						if (mHasSubscribeDialog_list.size() > 0) {
							mHasSubscribeDialog_list.clear();
						}
						for (int i = 0; i < data_book_array.length(); i++) {
							JSONObject data_obj = data_book_array.getJSONObject(i);
							// Object.equals on the raw JSON value matches only when the server
							// sends storeId as a string equal to this store's storeId.
							if (data_obj.get("storeId").equals(storeId)) {
								dialog_map = new HashMap<String, Object>();
								dialog_map.put("storeName", data_obj.get("storeName"));
								dialog_map.put("storeId", data_obj.get("storeId"));
								if (storeType.equals("1")) {
									dialog_map.put("fxbPercent", data_obj.get("fxbPercent"));
									// Cleared for subscribe, so AddSubcribe writes "-1" as the
									// donatable count.
									canDaonteNum_str = "";
								} else if (storeType.equals("2")) {
									// For donations the jfPercent value is stored under the
									// fxbPercent key, so AddSubcribe and GoSubscribe read one key
									// for both store types.
									dialog_map.put("fxbPercent", data_obj.get("jfPercent"));
									// 基分成，可捐数量
									canDaonteNum_str = data_obj.getString("canDaonteNum");
								}
								dialog_map.put("rjPayPercent", data_obj.get("rjPayPercent"));
								mHasSubscribeDialog_list.add(dialog_map);
							}
						}
						msg_get_new.what = 200;
						msg_get_new.obj = "获取认购分享信息成功";
						msg_get_new.arg1 = position;
						// The dialog is not opened here; checkHandler builds it when it processes
						// this message.
						checkHandler.sendMessage(msg_get_new);
					} else {
						msg_get_new.what = -200;
						msg_get_new.obj = "获取认购分享信息失败";
						checkHandler.sendMessage(msg_get_new);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据异常，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(activity, "网络繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("isbn", list_class.get(position).getIsbn());
				return params;
			}
		};
		// The tag lets these requests be cancelled together through Volley's cancelAll with this
		// name.
		request_book.setTag("getStoresByISBN");
		MySingleton.getInstance(activity.getApplicationContext()).addToRequestQueue(request_book);
	}

	/** 展示认购/认捐时选择门店和数量的对话框 */
	@SuppressWarnings("deprecation")
	protected void showProgress(List<Map<String, Object>> mHasSubscribeDialog_list, boolean show, int position) {
		// Cancels any earlier store dialog so only one is on screen.
		if (mHasSubscribeDialog != null)
			mHasSubscribeDialog.cancel();

		// The add and settle buttons act on wdName, number and position_chose, which the dialog
		// sets through getText. For donations both go through GetIsCanDoante first, and its
		// success returns through checkHandler.
		HasSubscribeDialog.DialogClickListener mDialogClickListener = new HasSubscribeDialog.DialogClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dimiss_btn:
					mHasSubscribeDialog.dismiss();
					break;
				case R.id.add_subscribe:
					if (storeType.equals("2")) {
						// 获取是否可捐
						GetIsCanDoante(number, position_chose, "认捐图书添加至购物车");
					} else {
						AddSubcribe(wdName, number, position_chose);
					}
					break;
				case R.id.go_subscribe:
					if (storeType.equals("2")) {
						// 获取是否可捐
						GetIsCanDoante(number, position_chose, "直接结算");
					} else {
						GoSubscribe(number, position_chose);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void getText(String wdname, String numbers, int position_chose) {
				wdName = wdname;
				number = numbers;
				WdDetailAdapter.this.position_chose = position_chose;
			}
		};

		// The title uses the position passed in, while later steps use position_book; both come
		// from the same tap.
		String titleName = list_class.get(position).getBookName();

		// canDaonteNum_str from the latest getDialogInfo is handed to the dialog along with the
		// store list.
		mHasSubscribeDialog = new HasSubscribeDialog(activity, mHasSubscribeDialog_list, mDialogClickListener, titleName, storeType, "wdyes", canDaonteNum_str);
		mHasSubscribeDialog.setCanceledOnTouchOutside(false);
		mHasSubscribeDialog.show();
		WindowManager windowManager = activity.getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeDialog.getWindow().getAttributes();
		SharedPreferences preferences = activity.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		// Width is the stored screen width and height is half the stored screen height. If the
		// keys are missing, both are 0.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;
		mHasSubscribeDialog.getWindow().setAttributes(lp);
		mHasSubscribeDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}

	/**
	 * 添加至购物车
	 */
	protected void AddSubcribe(String wdname, String numbers, int position) {
		// position indexes the store list, while book fields come from position_book. An empty
		// canDaonteNum_str is stored as "-1". After the insert, a second adapter counts the user's
		// cart rows: above 0 shows the badge with that number (two rows show "2"), and 0 hides the
		// badge but keeps the icon.
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(activity);
		String wdId = mHasSubscribeDialog_list.get(position).get("storeId").toString();
		String fxbPercent = mHasSubscribeDialog_list.get(position).get("fxbPercent").toString();
		String bookPic = list_class.get(position_book).getBookPic();
		String bookName = list_class.get(position_book).getBookName();
		String isbn = list_class.get(position_book).getIsbn();
		String author = list_class.get(position_book).getAuthor();
		String press = list_class.get(position_book).getPress();
		String price = list_class.get(position_book).getPrice();
		String canDaonteNum = "";
		if (!canDaonteNum_str.equals("")) {
			canDaonteNum = canDaonteNum_str;
		} else {
			canDaonteNum = "-1";
		}
		String rjPayPercent = mHasSubscribeDialog_list.get(position).get("rjPayPercent").toString();
		mDatabaseAdapter.updateGWCInfo(userId, storeType, wdId, wdname, bookPic, bookName, isbn, author, press, price, numbers, fxbPercent, canDaonteNum, rjPayPercent);
		mDatabaseAdapter.close();
		// 添加至购物车后，成功入库后更新当前页面的购物车数量
		DatabaseAdapter gwcNumber = new DatabaseAdapter(activity);
		int gwcNumbers = gwcNumber.queryGWCNumbers(userId);
		gwcNumber.close();
		if (gwcNumbers > 0) {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumbers));
			title_gwc_text.setVisibility(View.VISIBLE);
		} else {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
		// Dismisses the store dialog, so it must have been shown before this method runs.
		mHasSubscribeDialog.dismiss();
		Toast.makeText(activity, "已添加到购物车", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 付款结算
	 */
	protected void GoSubscribe(String number_chose, int position_chose) {
		// Passes the store at position_chose and the book at position_book to SettlementActivity,
		// then closes the store dialog.
		Bundle bundle = new Bundle();
		bundle.putString("type", "直接结算");
		bundle.putString("wdId", mHasSubscribeDialog_list.get(position_chose).get("storeId").toString());
		bundle.putString("fxbPercent", mHasSubscribeDialog_list.get(position_chose).get("fxbPercent").toString());
		bundle.putString("rjPayPercent", mHasSubscribeDialog_list.get(position_chose).get("rjPayPercent").toString());
		bundle.putString("isbn", list_class.get(position_book).getIsbn());
		bundle.putString("price", list_class.get(position_book).getPrice());
		bundle.putString("number", number_chose);
		bundle.putString("storeType", storeType);
		Tools.start_activity(activity, SettlementActivity.class, bundle);
		mHasSubscribeDialog.dismiss();
	}

	/**
	 * 标记想读或已读
	 */
	protected void getMarkBook(final String type, final int position) {
		// Posts userId, isbn and markType ("1" for the want-to-read type, "2" for the read type);
		// any other type sends no markType. Code 200 posts the matching success text with the
		// position to checkHandler, and other codes post -200.
		String Url = activity.getResources().getString(R.string.url) + "markBook";
		StringRequest request_collect = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response_collect) {
				try {
					JSONObject obj = new JSONObject(response_collect.toString());
					Message msg2 = new Message();
					if (obj.getString("code").equals("200")) {
						msg2.what = 200;
						if (type.equals("想读")) {
							msg2.obj = "标记想读成功";
						} else if (type.equals("已读")) {
							msg2.obj = "标记已读成功";
						}
						msg2.arg1 = position;
						checkHandler.sendMessage(msg2);
					} else {
						msg2.what = -200;
						msg2.obj = "标记失败";
						checkHandler.sendMessage(msg2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据异常，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("userId", userId);
				params.put("isbn", list_class.get(position).getIsbn());
				if (type.equals("想读")) {
					params.put("markType", "1");
				} else if (type.equals("已读")) {
					params.put("markType", "2");
				}
				return params;
			}
		};
		request_collect.setTag("markBook");
		MySingleton.getInstance(activity.getApplicationContext()).addToRequestQueue(request_collect);
	}

	/**
	 * 提示失败信息的对话框
	 */
	private void showProgress(boolean show, String messag) {
		// Shows a one-button dialog built with messag (for example ConnectingError or
		// SubscribeFail); its button dismisses it. Any earlier instance is cancelled first.
		if (mHasSubscribeFailDialog != null)
			mHasSubscribeFailDialog.cancel();

		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		mHasSubscribeFailDialog = new HasSubscribeFailDialog(activity, mDialogFailClickListener, messag);
		mHasSubscribeFailDialog.setCanceledOnTouchOutside(false);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = activity.getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}

	/**
	 * 确认标记想读的对话框
	 */
	private void showDeleteDialog(final int position, final String type) {
		// When type is isHasRead, confirming sends the want-to-read mark and closes the dialog.
		// Declining only closes it, and confirming with any other type does nothing.
		if (null != mIsDeleteDialog) {
			mIsDeleteDialog.cancel();
		}

		IsDeleteDialog.OnDeleteDialogListener deleteDialogListener = new IsDeleteDialog.OnDeleteDialogListener() {
			@Override
			public void getIsDelete(Boolean isAdd) {
				if (isAdd) {
					if (type.equals("isHasRead")) {
						getMarkBook("想读", position);
						mIsDeleteDialog.dismiss();
					}
				} else {
					mIsDeleteDialog.dismiss();
				}
			}
		};

		String titleName = list_class.get(position).getBookName();

		mIsDeleteDialog = new IsDeleteDialog(activity, deleteDialogListener, titleName, type);
		mIsDeleteDialog.setCanceledOnTouchOutside(false);
		mIsDeleteDialog.show();
		WindowManager windowManager = activity.getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		// This dialog uses a third of the stored screen height instead of half, and its bottom
		// padding is 0.
		lp.height = preferences.getInt("screen_height", 0) / 3;
		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	/**
	 * 判断是否可捐
	 */
	protected void GetIsCanDoante(final String number, final int position_chose, final String type) {
		// Sends a one-item order array to isCanDoante. Code 200 reposts type with the quantity and
		// store index so checkHandler routes it to the cart or to settlement; other codes send
		// -201 with the server message. number must be an integer string, or Integer.valueOf
		// throws NumberFormatException.
		String Url = activity.getResources().getString(R.string.url) + "isCanDoante";
		StringRequest pay_plus_request = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
			@Override
			public void onResponse(String pay_plus_json) {
				try {
					JSONObject pay_plus_obj = new JSONObject(pay_plus_json.toString());
					Message msg_pay = new Message();
					if (pay_plus_obj.getString("code").equals("200")) {
						msg_pay.what = 200;
						msg_pay.obj = type;
						msg_pay.arg1 = Integer.valueOf(number);
						msg_pay.arg2 = position_chose;
						checkHandler.sendMessage(msg_pay);
					} else {
						msg_pay.what = -201;
						msg_pay.obj = pay_plus_obj.getString("message");
						checkHandler.sendMessage(msg_pay);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据异常，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(activity, "网络繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("json", setJsonArray(number, position_chose));
				return params;
			}
		};
		pay_plus_request.setTag("isCanDoante");
		MySingleton.getInstance(activity.getApplicationContext()).addToRequestQueue(pay_plus_request);
	}

	/**
	 * 传递订单json参数
	 */
	private String setJsonArray(String number, int chosenPosition) {
		// Builds a single-element array such as [{"isbn":"...","storeId":"...","num":"2"}] for
		// quantity 2, taking the book from position_book and the store from the position_chose
		// field. On a JSONException it shows a toast and returns the array as built so far.
		JSONArray obj_array = new JSONArray();
		JSONObject obj_list = new JSONObject();
		try {
			obj_list.put("isbn", list_class.get(position_book).getIsbn());
			obj_list.put("storeId", mHasSubscribeDialog_list.get(position_chose).get("storeId").toString());
			obj_list.put("num", number);
			obj_array.put(obj_list);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(activity, "数据异常，请稍后再试!", Toast.LENGTH_SHORT).show();
		}
		return obj_array.toString();
	}

	/** 认捐请求到分成列表,不可捐的时候展示的信息 */
	@SuppressWarnings("deprecation")
	private void showCannotDanteDialog(boolean show, String message) {
		// Cancels any earlier instance and shows the server message in a dialog sized like the
		// store dialog.
		if (mCannotDoanteDialog != null)
			mCannotDoanteDialog.cancel();
		mCannotDoanteDialog = new CannotDoanteDialog(activity, message);
		mCannotDoanteDialog.setCanceledOnTouchOutside(false);
		mCannotDoanteDialog.show();
		WindowManager windowManager = activity.getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mCannotDoanteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;
		mCannotDoanteDialog.getWindow().setAttributes(lp);
		mCannotDoanteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}

}
