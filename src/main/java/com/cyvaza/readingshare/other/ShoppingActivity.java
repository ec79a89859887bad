/*
 * Shows the signed-in user's cart rows for one store type in a pull-to-refresh list, loading them
 * from the local database through DatabaseAdapter, and keeps a running total at the bottom. The
 * two tabs switch storeType between "1" and "2" and reload the list. Each row's plus and minus
 * buttons change its quantity in memory, on screen and in the database. An edit mode marks rows
 * through deteleCheck and deletes them as a batch. Checkout opens SettlementActivity directly for
 * type "1"; for type "2" it first posts the cart to the server's isCanDoante endpoint and acts on
 * the reply through checkHandler.
 */
package com.cyvaza.readingshare.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase;
import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.GwcListViewAdapter;
import com.cyvaza.readingshare.bean.GwcListInfoBean;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.book.SettlementActivity;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.CannotDoanteDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class ShoppingActivity extends Activity implements View.OnClickListener {
	private SharedPreferences preferences;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private GwcListViewAdapter mGwcListViewAdapter;
	private View back;
	private TextView title, title_right_text;
	/**
	 * Reset to true on every load and handed to the pull list; nothing in this class sets it to
	 * false.
	 */
	private boolean hasMoreData = true;
	/**
	 * Replaced by the list from QueryGwcInfo on each reload; the adapter is built on the same
	 * reference, so in-place bean edits plus notifyDataSetChanged keep the rows in sync.
	 */
	private List<GwcListInfoBean> list_gwc = new ArrayList<GwcListInfoBean>();
	/**
	 * getGWCListInfo only re-queries the database while this is true; it starts true and the
	 * refresh listener sets it true again.
	 */
	private boolean mIsStart = true;
	private View shopping_rg_btn, shopping_rj_btn, shopping_relative_lin, shopping_relative_lin_detele;
	private TextView shopping_text_price, shopping_text_btn, shopping_check_detele, shopping_check_all;
	private TextView shopping_rg_text, shopping_rj_text;
	private View shopping_rg_view, shopping_rj_view;
	private String userId, storeType;
	/**
	 * Unrounded sum written by setPriceText; checkout proceeds only when it is above zero, and it
	 * is passed on as a string.
	 */
	private double price = 0; // 应付款
	/**
	 * True while edit mode shows the delete bar; refresh, a tab switch or a completed delete all
	 * clear it.
	 */
	private boolean isDetele = false;
	/**
	 * Set in onCreate, so it points at the most recently created instance.
	 */
	public static ShoppingActivity shoopingInstance = null;
	private CannotDoanteDialog mCannotDoanteDialog;// 无法认捐对话框
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	/**
	 * Flips on each press of shopping_check_all and decides whether the next press selects or
	 * clears every row.
	 */
	private boolean isAllCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		shoopingInstance = this;
		// The same preferences file supplies userId here and the stored screen width and height
		// used to size both dialogs.
		preferences = this.getSharedPreferences("ReadingShare",
				Context.MODE_PRIVATE);
		initTitle();
		initView();
	}

	private void initView() {
		// An empty userId is used as-is in every database query and server payload.
		userId = preferences.getString("userId", "");
		storeType = "1";// 1 表示人购 2 表示认捐
		shopping_rg_btn = findViewById(R.id.shopping_rg_btn);
		shopping_rg_btn.setOnClickListener(this);

		shopping_rj_btn = findViewById(R.id.shopping_rj_btn);
		shopping_rj_btn.setOnClickListener(this);
		shopping_rg_text = (TextView) findViewById(R.id.shopping_rg_text);
		shopping_rj_text = (TextView) findViewById(R.id.shopping_rj_text);

		shopping_rg_view = findViewById(R.id.shopping_rg_view);
		shopping_rj_view = findViewById(R.id.shopping_rj_view);

		mPullListView = new PullToRefreshListView(ShoppingActivity.this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.gwc_listview);
		// Only pull-down is enabled here; getGWCListInfo switches pull-up on briefly during a load
		// and off again at the end.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true); // 下拉刷新
		mPullListView.setScrollLoadEnabled(false);// 上滑加载
		mPullListView.setVisibility(View.VISIBLE);
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		// Opens the book detail page with the tapped row's ISBN, store id, pay percent and
		// canDaonteNum, plus the current tab's storeType, so the detail page matches the cart row.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putString("Isbn", list_gwc.get(position).getIsbn());
				bundle.putString("storeType", storeType);
				bundle.putString("payPercent",
						list_gwc.get(position).getRjPayPercent());
				bundle.putString("storeId", list_gwc.get(position).getWdId());
				bundle.putString("canDaonteNum", list_gwc.get(position)
						.getCanDaonteNum());
				Tools.start_activity(ShoppingActivity.this,
						BookDetailActivity.class, bundle);
			}
		});
		// Starts in normal mode: the price/checkout bar is shown and the delete bar is hidden;
		// every later mode change toggles these two together.
		shopping_relative_lin = findViewById(R.id.shopping_relative_lin);
		shopping_relative_lin.setVisibility(View.VISIBLE);
		shopping_relative_lin_detele = findViewById(R.id.shopping_relative_lin_detele);
		shopping_relative_lin_detele.setVisibility(View.GONE);
		shopping_check_detele = (TextView) findViewById(R.id.shopping_check_detele);
		shopping_check_detele.setOnClickListener(this);
		shopping_check_all = (TextView) findViewById(R.id.shopping_check_all);
		shopping_check_all.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart, so the list is reloaded each time the activity returns to the
		// foreground, for example after coming back from settlement.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A refresh always leaves edit mode and zeroes the total before reloading, so the
				// UI cannot stay in delete mode over a fresh list.
				mIsStart = true;
				price = 0;
				isDetele = false;
				shopping_relative_lin.setVisibility(View.VISIBLE);
				shopping_relative_lin_detele.setVisibility(View.GONE);
				title_right_text.setText("编辑");
				getGWCListInfo(userId, storeType);// 下拉刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		Tools.setLastUpdateTime(mPullListView);
		// Starts a refresh from code, so the list loads without the user pulling.
		mPullListView.doPullRefreshing(true, 500);

		// setPriceText and the tab handlers write to these views, so they have to be found before
		// those paths run; they are looked up again on every onStart.
		shopping_text_price = (TextView) findViewById(R.id.shopping_text_price);
		shopping_text_btn = (TextView) findViewById(R.id.shopping_text_btn);
		shopping_text_btn.setOnClickListener(this);
	}

	/**
	 * 获取购物车的列表
	 * 
	 * @param userId
	 * @param StoreType
	 */
	protected void getGWCListInfo(String userId, String StoreType) {
		hasMoreData = true;
		// When mIsStart is false the list is kept, but the refresh indicators are still closed and
		// the price recomputed below.
		if (mIsStart) {
			mPullListView.setPullLoadEnabled(true);// 打开上拉加载的开关
			DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(this);
			// Clearing also empties the list the previous adapter still references before that
			// adapter is replaced.
			if (list_gwc != null && list_gwc.size() > 0) {
				list_gwc.clear();
			}
			// Rows are filtered by user and store type; a new adapter is created on this list so
			// the old adapter's reference is dropped.
			list_gwc = mDatabaseAdapter.QueryGwcInfo(userId, StoreType);
			mDatabaseAdapter.close();
			mGwcListViewAdapter = new GwcListViewAdapter(this, list_gwc,
					mListener);
			mListView.setAdapter(mGwcListViewAdapter);
		}
		// Both refresh indicators are closed and pull-up is disabled again, so the switch turned
		// on at the start lasts only for the load.
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		Tools.setLastUpdateTime(mPullListView);
		mPullListView.setPullLoadEnabled(false);// 关闭上拉加载的开关
		setPriceText();
	}

	/**
	 * 设置购物车的价格
	 */
	private void setPriceText() {
		// Sums price × quantity per row; a non-empty, non-"0" pay percent scales the row, for
		// example "12.5" × 2 at "40" gives 12.5*2*40/100 = 10.0, while an empty percent gives
		// 25.0. Price must parse as a double and quantity and percent as integers.
		price = 0;
		for (int i = 0; i < list_gwc.size(); i++) {
			if (list_gwc.get(i).getRjPayPercent().equals("")
					|| list_gwc.get(i).getRjPayPercent().equals("0")) {
				price += Double.valueOf(list_gwc.get(i).getPrice())
						* Integer.valueOf(list_gwc.get(i).getNumbers());
			} else {
				price += (Double.valueOf(list_gwc.get(i).getPrice())
						* Integer.valueOf(list_gwc.get(i).getNumbers()) * Integer
						.valueOf(list_gwc.get(i).getRjPayPercent())) / 100;
			}
		}
		// Rounded half-up to two decimals for display only, for example 33.3333 shows as 33.33;
		// the price field keeps the unrounded sum.
		double price_str = new BigDecimal(price).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		shopping_text_price.setText(String.valueOf(price_str));
	}

	/**
	 * 初始化标题
	 */
	@SuppressLint("ResourceAsColor")
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("购物车");
		title.setVisibility(View.VISIBLE);
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setOnClickListener(this);
		title_right_text.setText("编辑");
	}

	/**
	 * The adapter calls back with the row position and the view that was tapped inside that row.
	 */
	private GwcListViewAdapter.MyClickListener mListener = new GwcListViewAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.gwc_listview_jiah_img:
				updateSingleRow(mListView, position, "add");// 加
				break;
			case R.id.gwc_listview_jianh_img:
				// Minus is ignored at quantity 1, so this path never takes a quantity below 1.
				if (Integer.valueOf(list_gwc.get(position).getNumbers()) > 1) {
					updateSingleRow(mListView, position, "Minus"); // 减
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void myOnCheckClick(int position, View v, boolean isChecked) {
			switch (v.getId()) {
			case R.id.gwc_listview_item_checkbox:
				// Uses the same codes as select-all and delete: "2" marks a row for deletion, "1"
				// unmarks it.
				if (isChecked) {
					list_gwc.get(position).setDeteleCheck("2");
				} else {
					list_gwc.get(position).setDeteleCheck("1");
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 更改购物车的布局和内容并保存数量 "add"数量增加 "Minus"数量减少
	 * 
	 * @param lView
	 * @param position
	 * @param action
	 */
	protected void updateSingleRow(ListView lView, int position, String action) {
		// Quantity changes only when the row is on screen and its view carries a ViewHolder;
		// otherwise count keeps its stored value, and that value is what gets written back below.
		if (lView != null) {
			int count = Integer.valueOf(list_gwc.get(position).getNumbers());
			int firstVisiblePosition = lView.getFirstVisiblePosition();
			int lastVisiblePosition = lView.getLastVisiblePosition();
			// A value of -1 skips all plus/minus button enabling; any other value is a cap that
			// disables plus once reached.
			int canDaonteNum = Integer.valueOf(list_gwc.get(position)
					.getCanDaonteNum());
			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition) {

				// Child views cover only the visible rows, so the adapter position is shifted by
				// the first visible position.
				View view = lView.getChildAt(position - firstVisiblePosition);

				// Percentage used for the per-row fxb figure, for example price 20, count 3 and
				// rate 5 gives 20*3*5/100 = 3.0, shown as "3.0(5%)".
				double comeFxbRate = Double
						.valueOf(list_gwc.get(position).getComeFxb());
				if (view.getTag() instanceof GwcListViewAdapter.ViewHolder) {
					GwcListViewAdapter.ViewHolder holder = (GwcListViewAdapter.ViewHolder) view.getTag();
					if (action.equals("add")) {
						count = count + 1;
						// With a cap of 3, going from 2 to 3 re-enables minus if it was disabled
						// and greys out plus.
						if (canDaonteNum != -1) {
							if (!holder.gwc_listview_jianh_img.isEnabled()) {
								holder.gwc_listview_jianh_img.setEnabled(true);
								holder.gwc_listview_jianh_img
										.setBackgroundResource(R.drawable.jianh_img);
							}
							if (count == canDaonteNum) {
								holder.gwc_listview_jiah_img.setEnabled(false);
								holder.gwc_listview_jiah_img
										.setBackgroundResource(R.drawable.jiah_img_hui);
							}
						}
						list_gwc.get(position).setNumbers(String.valueOf(count));
						holder.gwc_listview_number.setText(String.valueOf(count));
						setPriceText(); // 计算购物车总价格
						/*------计算飞行币-------*/
						double fxbnumber =(Double.valueOf(list_gwc.get(position).getPrice()) * count * comeFxbRate) / 100;
						double fxbnumberStr = new BigDecimal(fxbnumber).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
						holder.gwc_listview_fxb.setText(String.valueOf(fxbnumberStr)+"("+list_gwc.get(position).getComeFxb()+"%"+")");
					} else if (action.equals("Minus")) {
						// Going down always re-enables plus, and minus is greyed out once the
						// count reaches 1, mirroring the check before this call.
						if (canDaonteNum != -1) {
							count = count - 1;
							if (!holder.gwc_listview_jiah_img.isEnabled()) {
								holder.gwc_listview_jiah_img.setEnabled(true);
								holder.gwc_listview_jiah_img
										.setBackgroundResource(R.drawable.jiah_img);
							}
							if (count == 1) {
								holder.gwc_listview_jianh_img
										.setEnabled(false);
								holder.gwc_listview_jianh_img
										.setBackgroundResource(R.drawable.jianh_img_hui);
							}
							list_gwc.get(position).setNumbers(
									String.valueOf(count));
							holder.gwc_listview_number.setText(String
									.valueOf(count));
							setPriceText(); // 计算购物车总价格
							/*------计算飞行币-------*/
							double fxbnumber =(Double.valueOf(list_gwc.get(position).getPrice()) * count * comeFxbRate) / 100;
							double fxbnumberStr = new BigDecimal(fxbnumber).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							holder.gwc_listview_fxb.setText(String.valueOf(fxbnumberStr)+"("+list_gwc.get(position).getComeFxb()+"%"+")");
						} else {
							// With no cap the buttons are left as they are and only the count,
							// total and fxb text change.
							count = count - 1;
							list_gwc.get(position).setNumbers(
									String.valueOf(count));
							holder.gwc_listview_number.setText(String
									.valueOf(count));
							setPriceText(); // 计算购物车总价格
							/*------计算飞行币-------*/
							double fxbnumber =(Double.valueOf(list_gwc.get(position).getPrice()) * count * comeFxbRate) / 100;
							double fxbnumberStr = new BigDecimal(fxbnumber).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							holder.gwc_listview_fxb.setText(String.valueOf(fxbnumberStr)+"("+list_gwc.get(position).getComeFxb()+"%"+")");
						}
					}
				}
			}
			// Re-shows the total rounded to two decimals; this also runs when the row was off
			// screen and nothing changed.
			double price_str = new BigDecimal(price).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			shopping_text_price.setText(String.valueOf(price_str));
			String isbn = list_gwc.get(position).getIsbn();
			String wdId = list_gwc.get(position).getWdId();
			// Persists the quantity keyed by user, store type, ISBN and store id, the same keys
			// used for deletion.
			DatabaseAdapter databaseAdapter = new DatabaseAdapter(this);
			databaseAdapter.updateNumber(userId, storeType, isbn, wdId,
					String.valueOf(count));
			databaseAdapter.close();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Highlights this tab, greys the other, switches storeType to "1" and reloads, then
		// returns to normal mode with the button labelled for that type.
		case R.id.shopping_rg_btn:// 人购
			shopping_rg_text.setTextColor(getResources().getColor(
					R.color.reading_zhuse));
			shopping_rg_view.setBackgroundResource(R.color.reading_zhuse);
			shopping_rj_text.setTextColor(getResources().getColor(
					R.color.reading_zt_fuzhu));
			shopping_rj_view.setBackgroundResource(R.color.reading_backgound);
			storeType = "1";
			getGWCListInfo(userId, storeType);// 获取购物车的列表数据
			isDetele = false;
			shopping_relative_lin.setVisibility(View.VISIBLE);
			shopping_relative_lin_detele.setVisibility(View.GONE);
			title_right_text.setText("编辑");
			shopping_text_btn.setText("认购");
			break;
		// Same steps as the other tab but for storeType "2".
		case R.id.shopping_rj_btn:// 认捐
			shopping_rj_text.setTextColor(getResources().getColor(
					R.color.reading_zhuse));
			shopping_rj_view.setBackgroundResource(R.color.reading_zhuse);
			shopping_rg_text.setTextColor(getResources().getColor(
					R.color.reading_zt_fuzhu));
			shopping_rg_view.setBackgroundResource(R.color.reading_backgound);
			storeType = "2";
			getGWCListInfo(userId, storeType);// 获取购物车的列表数据
			isDetele = false;
			shopping_relative_lin.setVisibility(View.VISIBLE);
			shopping_relative_lin_detele.setVisibility(View.GONE);
			title_right_text.setText("编辑");
			shopping_text_btn.setText("认捐");
			break;
		case R.id.shopping_text_btn:// 认购
			// An empty cart or a zero total shows the type-specific "shopping_1" or "shopping_2"
			// dialog instead of checking out.
			if (price > 0) {
				if (storeType.equals("2")) {// 认捐
					// Type "2" asks the server first; navigation then happens in checkHandler only
					// on a 200 reply.
					GetIsCanDoante();
				} else if (storeType.equals("1")) {// 人购
					Bundle bundle = new Bundle();
					bundle.putString("type", "购物车");
					bundle.putString("userID", userId);
					bundle.putString("storeType", storeType);
					bundle.putString("price", String.valueOf(price));
					// The cast needs the list object held in list_gwc to implement Serializable.
					bundle.putSerializable("list",
							(Serializable) list_gwc);
					Tools.start_activity(ShoppingActivity.this,
							SettlementActivity.class, bundle);
				}
			} else {
				if (storeType.equals("1")) {
					showProgress(true, "shopping_1");
				} else if (storeType.equals("2")) {
					showProgress(true, "shopping_2");
				}
			}
			break;
		// Sets every row's deteleCheck the same way and redraws the rows so their checkboxes
		// follow.
		case R.id.shopping_check_all:// 全选
			if (!isAllCheck) {
				for (int i = 0; i < list_gwc.size(); i++) {
					list_gwc.get(i).setDeteleCheck("2");// 2 选中 1不选中
				}
				isAllCheck = true;
				shopping_check_all.setText("取消全选");
			} else if (isAllCheck) {
				for (int i = 0; i < list_gwc.size(); i++) {
					list_gwc.get(i).setDeteleCheck("1");// 1 没选中
				}
				isAllCheck = false;
				shopping_check_all.setText("全选");
			}
			mGwcListViewAdapter.notifyDataSetChanged(); // 通知listeview更新
			break;
		case R.id.shopping_check_detele:// 删除
			// Collects the keys of every row marked "2"; with nothing marked, an empty list goes
			// to deleteDatabase.
			List<Map<String, String>> listDetele = new ArrayList<Map<String, String>>(); // 批量删除的数据
			for (int i = 0; i < list_gwc.size(); i++) {
				if (list_gwc.get(i).getDeteleCheck().equals("2")) {
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("userId", userId);
					hashMap.put("storeType", storeType);
					hashMap.put("wdId", list_gwc.get(i).getWdId());
					hashMap.put("isbn", list_gwc.get(i).getIsbn());
					listDetele.add(hashMap);
				}
			}
			// Rows are deleted from the database before they are removed from memory, while
			// list_gwc still holds them for the key lookup above.
			DatabaseAdapter listDeteleDatabase = new DatabaseAdapter(this);
			listDeteleDatabase.deleteDatabase(listDetele);// 根据状态来删除数据表格中数据
			listDeteleDatabase.close();
			// 批量移除列表中的指定对象
			Iterator<GwcListInfoBean> it = list_gwc.iterator();
			// Removing through the iterator avoids the ConcurrentModificationException that list
			// removal inside a for-each loop would raise.
			while (it.hasNext()) {
				GwcListInfoBean s = it.next();
				if (s.getDeteleCheck().equals("2")) {
					it.remove();
				}
			}
			// Remaining rows go back to the non-edit display type, then the total is recomputed
			// from the reduced list.
			for (int i = 0; i < list_gwc.size(); i++) {
				list_gwc.get(i).setDeteleType("1");// 1 表示编辑 2表示完成
			}
			mGwcListViewAdapter.notifyDataSetChanged(); // 通知listeview更新
			setPriceText();
			isDetele = false;
			shopping_relative_lin.setVisibility(View.VISIBLE);
			shopping_relative_lin_detele.setVisibility(View.GONE);
			title_right_text.setText("编辑");
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_text:
			// Edit mode only toggles when the cart has rows; an empty cart shows the "GwcIsNull"
			// dialog instead.
			if (list_gwc != null) {
				if (list_gwc.size() > 0) {
					// Entering edit mode sets every row to type "2" and swaps the bottom bars; the
					// else branch undoes both.
					if (!isDetele) {
						title_right_text.setText("取消");
						for (int i = 0; i < list_gwc.size(); i++) {
							list_gwc.get(i).setDeteleType("2");// 1 表示编辑 2表示完成
						}
						mGwcListViewAdapter.notifyDataSetChanged(); // 通知listeview更新
						isDetele = true;
						shopping_relative_lin.setVisibility(View.GONE);
						shopping_relative_lin_detele.setVisibility(View.VISIBLE);

					} else if (isDetele) {
						title_right_text.setText("编辑");
						if (list_gwc != null) {
							for (int i = 0; i < list_gwc.size(); i++) {
								list_gwc.get(i).setDeteleType("1");// 1 表示编辑 2表示完成
							}
							mGwcListViewAdapter.notifyDataSetChanged(); // 通知listeview更新
						}
						isDetele = false;
						shopping_relative_lin.setVisibility(View.VISIBLE);
						shopping_relative_lin_detele.setVisibility(View.GONE);
					}
				} else {
					showProgress(true, "GwcIsNull");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any dialog already shown is cancelled first so at most one is open; the tag is passed to the
	 * dialog for its content.
	 */
	private void showProgress(boolean show, String tag) {
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					// The dialog's button only closes it; no other action follows.
					mHasSubscribeFailDialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(
				ShoppingActivity.this, mDialogFailClickListener, tag);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		// Width is the full stored screen width and height half the stored height; if the keys
		// were never saved both default to 0.
		int screenWidth = preferences.getInt("screen_width", 0);
		int screenHigth = preferences.getInt("screen_height", 0);
		lp.width = screenWidth;
		lp.height = screenHigth / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

	/**
	 * 判断是否可以认捐
	 */
	protected void GetIsCanDoante() {
		// Posts the whole cart as a form field named "json", built by setJsonArray, to the base
		// URL from resources plus "isCanDoante".
		String url = getResources().getString(R.string.url) + "isCanDoante";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 数据体
						JSONObject jsonbody;
						try {
							jsonbody = new JSONObject(response.toString());
							Message msg = new Message();
							// A "200" code becomes message 200 and any other code becomes -201
							// carrying the server's message text for the dialog.
							if (jsonbody.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "可以认捐";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -201;
								msg.obj = jsonbody.getString("message");
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparseable body and a network error both end in the same
							// "volleyError" dialog.
							showProgress(true, "volleyError");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(true, "volleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("json", setJsonArray());
				return params;
			}
		};
		// The tag lets queued requests of this kind be cancelled as a group through the request
		// queue.
		request.setTag("isCanDoante");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);
	}

	/***
	 * 生成jsonArray传递到服务器
	 * 
	 * @return
	 */
	private String setJsonArray() {
		// Builds one object per row, for example [{"isbn":"…","storeId":"…","num":"2"}]; num stays
		// the stored string, and a row whose put fails is left out.
		JSONArray obj_array = new JSONArray(); // 书籍集合
		for (int i = 0; i < list_gwc.size(); i++) {
			JSONObject obj_list = new JSONObject(); // 单本书籍
			try {
				obj_list.put("isbn", list_gwc.get(i).getIsbn());
				obj_list.put("storeId", list_gwc.get(i).getWdId());
				obj_list.put("num", list_gwc.get(i).getNumbers());
				obj_array.put(obj_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj_array.toString();
	}

	/**
	 * 显示无法认捐对话框
	 * 
	 * @param show
	 * @param message
	 */
	private void showCannotDanteDialog(boolean show, String message) {
		// Replaces any open instance, then sizes the new dialog from the stored screen size
		// exactly as showProgress does.
		if (mCannotDoanteDialog != null) {
			mCannotDoanteDialog.cancel();
		}
		mCannotDoanteDialog = new CannotDoanteDialog(ShoppingActivity.this,
				message);
		mCannotDoanteDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mCannotDoanteDialog.getWindow().getAttributes();
		int screenWidth = preferences.getInt("screen_width", 0);
		int screenHigth = preferences.getInt("screen_height", 0);
		lp.width = screenWidth;
		lp.height = screenHigth / 2;
		mCannotDoanteDialog.getWindow().setAttributes(lp);
		mCannotDoanteDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread's looper.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Navigation happens only when the text matches the one set in onResponse, and it
				// carries the same extras as the type "1" checkout.
				if (msg.obj.toString().equals("可以认捐")) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "购物车");
					bundle.putString("userID", userId);
					bundle.putString("storeType", storeType);
					bundle.putString("price", String.valueOf(price));
					bundle.putSerializable("list", (Serializable) list_gwc);
					Tools.start_activity(ShoppingActivity.this,
							SettlementActivity.class, bundle);
				}
				break;
			case -201:
				showCannotDanteDialog(true, msg.obj.toString());
				break;
			}
			// Returning false lets Handler.handleMessage run afterwards as well.
			return false;
		}
	});

}
