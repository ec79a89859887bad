/*
 * Shows one store's detail screen: header fields from the launching intent, a picture carousel, a
 * horizontal pager of the store's first books, category tabs over a paged book list, and the
 * follow, call, chat, want-to-read and subscribe or donate flows. Every server call is a Volley
 * POST to the base URL resource plus an endpoint name. Most replies are parsed into fields and
 * turned into a Message for checkHandler, which dispatches on msg.what and the msg.obj text and
 * updates the views. The main load must succeed before initView runs, because the pager, tabs and
 * list adapters are built from the parsed lists. The current tab, page number, chosen book and
 * chosen store live in fields shared by the callbacks and the dialogs, and onStop cancels two
 * request tags and drops queued messages.
 */
package com.cyvaza.readingshare.wd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.WdDetailAdapter;
import com.cyvaza.readingshare.bean.ADInfo;
import com.cyvaza.readingshare.bean.ClassiFication;
import com.cyvaza.readingshare.bean.StockBookBean;
import com.cyvaza.readingshare.bean.WdClassiFication;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.book.SettlementActivity;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.other.MessageDetailsActivity;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.tools.NoScrollListview;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.CannotDoanteDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog.DialogClickListener;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog.DialogFailClickListener;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog.OnDeleteDialogListener;
import com.cyvaza.readingshare.tools.dialogimage.ImagePagerActivity;
import com.cyvaza.readingshare.tools.image.BitmapCache;
import com.cyvaza.readingshare.viewpager.CycleViewPager;
import com.cyvaza.readingshare.viewpager.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击每个网点进入网点详情页面
 * 
 */
@SuppressLint("NewApi")
public class WdDetailActivity extends Activity implements OnClickListener {

	/**
	 * Clicks on all four go to onClick: back ends the screen with result 2002, title_gwc opens the
	 * cart, and the two arrows move the book pager one page.
	 */
	private View back, title_gwc, left_move, right_move;

	private TextView title, title_gwc_text, wd_detail_storename,
			wd_detail_address, wd_detail_working, wd_detail_wdjs_text,
			wd_detail_cs_text, cs_lin_notinfo,
			scrolleview_load_footer_textview, wdjs_lin,
			wd_detail__gy;
	private TextView wd_detail_attention;
	private ImageView wd_detail_phone, wd_detail_sl;
	private View scrolleview_load_footer_lin, wd_detail_wdjs, wd_detail_cs,
			cs_lin, wd_detail_cs_view, wd_detail_wdjs_view;
	private ProgressBar scrolleview_load_footer_progressbar;

	private ScrollView wd_detail_scroll;

	/**
	 * Scratch reference for the book being parsed from data1 in getAllListInfo; each filled
	 * instance is appended to list_StockBookBean, so afterwards the field only points at the last
	 * one.
	 */
	private StockBookBean mStockBookBean;
	/**
	 * Scratch reference for the category being parsed from data2; each filled instance is appended
	 * to list_WdClassiFication.
	 */
	private WdClassiFication mWdClassiFication;

	private ViewPager myViewFlipper;

	private SharedPreferences preferences;
	/**
	 * Backs only mImageLoader_cs, which loads the cover images of the book pager; every API
	 * request in this class goes to the MySingleton queue instead.
	 */
	private RequestQueue mQueue;
	private ImageLoader mImageLoader_cs;
	/**
	 * The store fields are copied from the launching intent in getIntentInfo, where getStringExtra
	 * yields null for a missing extra, so the "0" of payPercent lasts only until then. attention
	 * is "1" when the user follows the store and "2" when not. number is the count picked in the
	 * share dialog; UserId is read from preferences in onCreate.
	 */
	private String picUrl, storeId, storeName, storeType, address, linkman,
			phone, brife, workingHours, attention, payPercent = "0",
			memberId, number, UserId;
	/**
	 * Becomes true when the category endpoint answers code 201, meaning no more pages; while true,
	 * reaching the bottom only shows the finished footer. A tab click sets it back to false.
	 */
	private boolean isRefresh = false;
	/**
	 * Next category page to request. A tab click resets it to 1 and each code 200 page reply adds
	 * one, so after pages 1 and 2 have loaded it is 3.
	 */
	private int pagenums = 1;
	/**
	 * Sent as bookTypeId by getBooksByBookType; set to the first category in setSlideMenu and to
	 * the clicked category on each tab click.
	 */
	private String bookTypeId = "";

	/**
	 * Collects the books of the selected category across pages and is handed to that category with
	 * setmClassiFication after each successful page; it is emptied when page 1 is fetched or right
	 * after a tab click.
	 */
	private List<ClassiFication> ClassiFication_list = new ArrayList<ClassiFication>();

	private CycleViewPager cycleViewPager;

	/**
	 * Image views built from infos for the carousel, in the n + 2 layout described in
	 * checkHandler.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Banner entries parsed by getLunBoViewPager, one per picture URL; emptied before each parse.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();

	/**
	 * Books from data1 of the main load. The book pager, the share dialog and setJsonArray,
	 * AddSubcribe and GoSubscribe index this list; it is filled once and never cleared.
	 */
	private List<StockBookBean> list_StockBookBean = new ArrayList<StockBookBean>();

	/**
	 * The four page views that TablePagerAdapter reuses, chosen by position % 4.
	 */
	private List<View> tableViews = new ArrayList<View>();

	/**
	 * Holds the last selected pager position: size() - 1 after initViews, then whatever
	 * onPageSelected reports. onPageScrollStateChanged compares it to decide which arrow to hide.
	 */
	private int maxPage = 0;
	private int currentPage = 0;

	// Horizon滚动那一排菜单
	private HorizontalScrollView horizontalScrollView = null;

	private ClassiFication classiFication;
	/**
	 * One entry per category tab, in tab order; an index here is the tab index used by
	 * position_setSlideMenu and by the positions captured in the tab listeners.
	 */
	private List<WdClassiFication> list_WdClassiFication = new ArrayList<WdClassiFication>();
	private NoScrollListview linearLayoutMenu_list;
	private TextView linearLayoutMenu_list_notinfo;
	private WdDetailAdapter mWdDetailAdapter;

	/**
	 * True from a tab click until that category's reply is handled; while true, the reply clears
	 * the category's earlier books before adding the new page, whatever pageIndex is.
	 */
	private boolean islinearLayoutMenuCheck = false;
	/**
	 * Set in onDestroy so that late follow callbacks and most 200 messages skip view and dialog
	 * work.
	 */
	private boolean isDestroy = false;

	private boolean isIntroTab = false;

	private HasSubscribeDialog mHasSubscribeDialog;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private IsDeleteDialog mIsDeleteDialog;
	private CannotDoanteDialog mCannotDoanteDialog;

	/**
	 * position_setSlideMenu is the selected tab index, position_book the index in
	 * list_StockBookBean of the book whose share dialog was opened, and position_chose the store
	 * row picked in that dialog, reported through getText. The last two are read after network
	 * round trips, so they must not change between the dialog and the follow-up step.
	 */
	private int position_setSlideMenu, position_book, position_chose;

	/**
	 * Store name picked in the share dialog; AddSubcribe stores it in the cart as the store name.
	 */
	private String wdName;

	/**
	 * Rows for the share dialog, each a map with storeName, storeId, fxbPercent and rjPayPercent;
	 * refilled by every getDialogInfo reply and indexed by position_chose afterwards.
	 */
	private List<Map<String, Object>> mHasSubscribeDialog_list = new ArrayList<Map<String, Object>>();

	private HashMap<String, Object> dialog_map;

	/**
	 * Donation count for the open dialog: set to "" for storeType "1" and to the server's
	 * canDaonteNum for storeType "2" on the newest-stock path; AddSubcribe stores -1 in the cart
	 * when it is empty.
	 */
	private String canDaonteNum_str = "";

	/**
	 * The order matters: the layout must be set before getIntentInfo and initTitle look up views,
	 * initTitle reads storeName set by getIntentInfo, and mImageLoader_cs must exist before the
	 * main load's reply builds pager pages through setDataToView.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("ReadingShare", MODE_PRIVATE);
		UserId = preferences.getString("userId", "");
		setContentView(R.layout.activity_wd_detail);
		configImageLoader();
		getIntentInfo();
		initTitle();
		mQueue = Volley.newRequestQueue(getApplicationContext());
		mImageLoader_cs = new ImageLoader(mQueue, new BitmapCache());
		// Starts the main load; its success message leads checkHandler to initView, which builds
		// the pager and the category tabs.
		getAllListInfo();
	}

	/**
	 * Copies the intent extras into fields and fills the static header views. storeType, attention
	 * and brife are dereferenced here and later, so the launching screen has to supply them. It
	 * also starts the banner request, whose result is applied later by checkHandler.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getIntentInfo() {
		picUrl = getIntent().getStringExtra("picUrl");
		storeId = getIntent().getStringExtra("storeId");
		memberId = getIntent().getStringExtra("memberId");
		storeName = getIntent().getStringExtra("storeName");
		storeType = getIntent().getStringExtra("storeType");
		address = getIntent().getStringExtra("address");
		linkman = getIntent().getStringExtra("linkman");
		phone = getIntent().getStringExtra("phone");
		brife = getIntent().getStringExtra("brife");
		workingHours = getIntent().getStringExtra("workingHours");
		attention = getIntent().getStringExtra("isAttention");
		payPercent = getIntent().getStringExtra("payPercent");

		// Looked up before the banner request starts, since checkHandler configures this fragment
		// when the banner reply arrives.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
				R.id.fragment_cycle_viewpager_content);

		getLunBoViewPager();

		wd_detail_storename = (TextView) findViewById(R.id.wd_detail_storename);
		wd_detail_storename.setText(storeName);

		wd_detail_address = (TextView) findViewById(R.id.wd_detail_address);
		wd_detail_address.setText(address);

		wd_detail_working = (TextView) findViewById(R.id.wd_detail_working);
		wd_detail_working.setText("营业时间:" + workingHours);

		wd_detail__gy = (TextView) findViewById(R.id.wd_detail__gy);
		// Store type "2" shows the wd_detail__gy marker and "1" hides it; any other value keeps
		// the layout's own visibility.
		if (storeType.equals("1")) {
			wd_detail__gy.setVisibility(View.GONE);
		} else if (storeType.equals("2")) {
			wd_detail__gy.setVisibility(View.VISIBLE);
		}
		wd_detail_attention = (TextView) findViewById(R.id.wd_detail_attention);
		// "1" means the store is followed, so the button offers to unfollow; "2" means not
		// followed and offers to follow. checkHandler swaps these after a successful request.
		if (attention.equals("1")) {
			// 关注
			wd_detail_attention.setText("取消关注");
			wd_detail_attention.setBackgroundResource(R.drawable.cancle_attention);
		} else if (attention.equals("2")) {
			// 取消关注
			wd_detail_attention.setText("+关注");
			wd_detail_attention.setBackgroundResource(R.drawable.attention);
		}
		wd_detail_attention.setOnClickListener(this);

		wd_detail_phone = (ImageView) findViewById(R.id.wd_detail_phone);
		wd_detail_phone.setOnClickListener(this);

		wd_detail_sl = (ImageView) findViewById(R.id.wd_detail_sl);
		wd_detail_sl.setOnClickListener(this);

		wd_detail_cs = findViewById(R.id.wd_detail_cs);
		wd_detail_cs.setOnClickListener(this);
		wd_detail_cs_text = (TextView) findViewById(R.id.wd_detail_cs_text);
		wd_detail_cs_view = findViewById(R.id.wd_detail_cs_view);

		wd_detail_wdjs = findViewById(R.id.wd_detail_wdjs);
		wd_detail_wdjs.setOnClickListener(this);
		wd_detail_wdjs_text = (TextView) findViewById(R.id.wd_detail_wdjs_text);
		wd_detail_wdjs_view = findViewById(R.id.wd_detail_wdjs_view);

		cs_lin = findViewById(R.id.cs_lin);
		// Both stock panels start hidden; initView shows cs_lin once data has arrived, and the
		// failure paths of the main load show cs_lin_notinfo.
		cs_lin.setVisibility(View.GONE);

		cs_lin_notinfo = (TextView) findViewById(R.id.cs_lin_notinfo);
		cs_lin_notinfo.setVisibility(View.GONE);

		wdjs_lin = (TextView) findViewById(R.id.wdjs_lin);
		// The full-width spaces indent the intro like the start of a paragraph; an empty intro
		// gets the placeholder text.
		if (brife.equals("") || brife.equals(null) || brife.isEmpty()) {
			wdjs_lin.setText("　　暂无介绍");
		} else {
			wdjs_lin.setText("　　" + brife);
		}
		// The intro stays hidden until the wd_detail_wdjs tab is chosen in onClick.
		wdjs_lin.setVisibility(View.GONE);

	}

	/**
	 * Runs from checkHandler once getAllListInfo has parsed both lists: it shows the stock panel,
	 * builds the book pager and its arrows, wires the category list's item clicks and builds the
	 * tabs, whose setup closes the progress dialog.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initView() {
		cs_lin_notinfo.setVisibility(View.GONE);
		cs_lin.setVisibility(View.VISIBLE);
		left_move = findViewById(R.id.left_move);
		left_move.setOnClickListener(this);
		// The pager opens on page 0, so there is nothing to its left yet.
		left_move.setVisibility(View.INVISIBLE);
		right_move = findViewById(R.id.right_move);
		right_move.setOnClickListener(this);

		myViewFlipper = (ViewPager) findViewById(R.id.myViewFlipper);
		myViewFlipper.setOnPageChangeListener(new MyOnPageChangeListener());
		initViews();

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
		linearLayoutMenu_list = (NoScrollListview) findViewById(R.id.linearLayoutMenu_list);
		linearLayoutMenu_list_notinfo = (TextView) findViewById(R.id.linearLayoutMenu_list_notinfo);
		linearLayoutMenu_list.setFocusable(false);
		// Item clicks read the book from the selected tab's list, so position is an index into
		// that category's books, and open BookDetailActivity with the same store fields the pager
		// pages pass.
		linearLayoutMenu_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						bundle.putString("Isbn", list_WdClassiFication.get(
								position_setSlideMenu).getmClassiFication()
								.get(position).getIsbn());
						bundle.putString("storeType", storeType);
						bundle.putString("storeId", storeId);
						bundle.putString("payPercent", payPercent);
						bundle.putString("canDaonteNum", list_WdClassiFication
								.get(position_setSlideMenu)
								.getmClassiFication().get(position)
								.getCanDaonteNum());
						Tools.start_activity(WdDetailActivity.this,
								BookDetailActivity.class, bundle);
					}
				});

		setSlideMenu();

	}

	// 存书翻页视图初始化
	private void initViews() {
		// maxPage starts at the last index, e.g. 9 for ten books; onPageSelected overwrites it
		// with each selected page.
		maxPage = list_StockBookBean.size() - 1;
		// Four views suffice for reuse by position % 4: with the pager's default of one page kept
		// on each side, at most three neighbouring positions are attached at once, and positions
		// that share a view are four apart.
		tableViews.add(LayoutInflater.from(this).inflate(
				R.layout.myviewflipper_linear_item, null));
		tableViews.add(LayoutInflater.from(this).inflate(
				R.layout.myviewflipper_linear_item, null));
		tableViews.add(LayoutInflater.from(this).inflate(
				R.layout.myviewflipper_linear_item, null));
		tableViews.add(LayoutInflater.from(this).inflate(
				R.layout.myviewflipper_linear_item, null));

		myViewFlipper.setAdapter(new TablePagerAdapter());
	}

	/**
	 * viewpager滑动页面
	 * 
	 */
	private class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * When the pager comes to rest, the arrows are set from maxPage: on the last page (size()
		 * - 1) the right arrow is hidden, on page 0 the left arrow is hidden, and on any other
		 * page both are shown. For ten books, settling on page 9 hides the right arrow and
		 * settling on page 4 shows both.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPage = myViewFlipper.getCurrentItem();
				if (maxPage == list_StockBookBean.size() - 1) {// 如果到了最后一页,右按钮不显示
					right_move.setVisibility(View.INVISIBLE);
				} else if (maxPage == 0) { // 如果到了第一页，左按钮不显示
					left_move.setVisibility(View.INVISIBLE);
				} else {
					right_move.setVisibility(View.VISIBLE);
					left_move.setVisibility(View.VISIBLE);
				}
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				myViewFlipper.getCurrentItem();
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Records the selected page for the arrow logic above.
		 */
		@Override
		public void onPageSelected(int position) {
			maxPage = position;
		}
	}

	/**
	 * viewpager数据适配器
	 * 
	 */
	private class TablePagerAdapter extends PagerAdapter {

		/**
		 * Removes the reused view of this position; position % 4 picks the same view
		 * instantiateItem added.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = tableViews.get(position % 4);
			((ViewPager) container).removeView(view);
		}

		@Override
		public void finishUpdate(View container) {

		}

		/**
		 * One page per book of the main load's data1 list.
		 */
		@Override
		public int getCount() {
			return list_StockBookBean.size();
		}

		/**
		 * Reuses one of the four views, fills it for this book and attaches it; positions 1 and 5
		 * both use tableViews.get(1), so setDataToView has to reset every view state it sets.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View view = tableViews.get(position % 4);
			setDataToView(view, position);
			((ViewPager) container).addView(view);
			return view;
		}

		/**
		 * A page is identified by its view, which is the object instantiateItem returns.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Builds one tab per category into linearLayoutMenu. The first tab starts selected: it gets
	 * the highlight colours, sets bookTypeId, gets a WdDetailAdapter over its books and seeds
	 * ClassiFication_list with copies of them so later pages can be appended. Every tab listener
	 * reselects through the relatvie and textView lists, whose indexes match list_WdClassiFication
	 * because all three are filled in this loop.
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void setSlideMenu() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout_lin_fl = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		final List<FrameLayout> relatvie = new ArrayList<FrameLayout>();
		final List<TextView> textView = new ArrayList<TextView>();
		for (int i = 0; i < list_WdClassiFication.size(); i++) {
			final int position = i;
			LinearLayout layout_item = (LinearLayout) inflater.inflate(
					R.layout.linearlayoutmenu, null).findViewById(
					R.id.linearlayoutmenu_id);
			final FrameLayout linearlayoutmenu_relative = (FrameLayout) layout_item
					.findViewById(R.id.linearlayoutmenu_relative);
			final TextView linearlayoutmenu_text = (TextView) layout_item
					.findViewById(R.id.linearlayoutmenu_text);
			// Names shorter than four characters get a full-width space on each side, so a
			// two-character name takes the width of four characters.
			if (list_WdClassiFication.get(i).getTypeName().length() < 4) {
				linearlayoutmenu_text.setText("　"
						+ list_WdClassiFication.get(i).getTypeName() + "　");
			} else {
				linearlayoutmenu_text.setText(list_WdClassiFication.get(i)
						.getTypeName());
			}
			if (i == 0) {
				linearlayoutmenu_relative
						.setBackgroundResource(R.color.reading_zhuse);
				linearlayoutmenu_text.setTextColor(getResources().getColor(
						R.color.reading_zhuse));

				bookTypeId = list_WdClassiFication.get(0).getBookTypeId();

				mWdDetailAdapter = new WdDetailAdapter(WdDetailActivity.this,
						list_WdClassiFication.get(i).getmClassiFication(),
						preferences.getString("userId", ""), storeType,
						linearLayoutMenu_list, title_gwc, title_gwc_text,
						checkHandler, list_StockBookBean, storeId);
				linearLayoutMenu_list.setAdapter(mWdDetailAdapter);

				// Copies the first category's books field by field into new objects in
				// ClassiFication_list, so that list starts out holding the default tab's books.
				for (int j = 0; j < list_WdClassiFication.get(0)
						.getmClassiFication().size(); j++) {

					classiFication = new ClassiFication();
					classiFication.setIsbn(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getIsbn());
					classiFication.setBookName(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getBookName());
					classiFication.setAuthor(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getAuthor());
					classiFication.setPress(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getPress());
					classiFication.setBookPic(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getBookPic());
					classiFication.setHasSubscribe(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getHasSubscribe());
					classiFication.setHasDonate(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getHasDonate());
					classiFication.setHasRead(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getHasRead());
					classiFication.setReadCount(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getReadCount());
					classiFication.setPrice(list_WdClassiFication.get(0)
							.getmClassiFication().get(j).getPrice());

					ClassiFication_list.add(classiFication);
				}

			} else {
				linearlayoutmenu_relative
						.setBackgroundResource(R.color.reading_backgound);
				linearlayoutmenu_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			}
			relatvie.add(linearlayoutmenu_relative);
			textView.add(linearlayoutmenu_text);

			// A tab click highlights the clicked tab and resets the others in one pass. For the
			// clicked one it switches bookTypeId and position_setSlideMenu, reopens paging
			// (isRefresh false, footer hidden, pagenums 1), flags islinearLayoutMenuCheck so the
			// reply replaces the old books, and requests page 1.
			linearlayoutmenu_relative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linearLayoutMenu_list_notinfo.setVisibility(View.GONE);
					for (int n = 0; n < list_WdClassiFication.size(); n++) {
						if (n == position) {
							bookTypeId = list_WdClassiFication.get(n)
									.getBookTypeId();
							position_setSlideMenu = n;
							isRefresh = false;
							scrolleview_load_footer_lin
									.setVisibility(View.GONE);
							relatvie.get(n).setBackgroundResource(
									R.color.reading_zhuse);
							textView.get(n)
									.setTextColor(
											getResources()
													.getColor(
															R.color.reading_zhuse));
							pagenums = 1;
							islinearLayoutMenuCheck = true;
							getBooksByBookType(pagenums);
						} else {
							relatvie.get(n).setBackgroundResource(
									R.color.reading_backgound);
							textView.get(n).setTextColor(
									getResources().getColor(R.color.reading_zt_fuzhu));
						}
					}
				}
			});
			layout_lin_fl.addView(layout_item);

		}
		// The progress dialog shown by getAllListInfo closes here, once the tabs exist.
		if (Tools.progressDialog.isShowing()) {
			Tools.progressDialog.dismiss();
		}
	}

	/**
	 * 获取网点轮播图
	 * 
	 */
	private void getLunBoViewPager() {

		// Requests the store's banner pictures by storeId. On code 200 infos is refilled and a 200
		// message tells checkHandler to build the carousel; other codes send -200 with the server
		// message, and network errors are ignored. The request carries the tag addOrDeleteStore,
		// so the cancel of that tag in onStop also drops a pending banner request.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("shufflingFigure");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());

							Message msg = new Message();
							// Emptied before parsing so a repeated reply does not duplicate banner
							// entries.
							if (infos != null) {
								if (infos.size() > 0) {
									infos.clear();
								}
							}
							if (obj.getString("code").equals("200")) {
								JSONArray array = obj.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									ADInfo info = new ADInfo();
									info.setUrl(jsonObject.getString("picUrl")
											.trim());
									// The content is a label with the index, e.g. the third
									// picture gets 图片-->2.
									info.setContent("图片-->" + i);
									infos.add(info);
								}

								msg.what = 200;
								msg.obj = "获取网点轮播图成功";
								checkHandler.sendMessage(msg);

							} else {
								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("storeId", storeId);
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("addOrDeleteStore");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);
	}

	/**
	 * Wires the title bar, the cart badge views, the scroll view's bottom-loading touch listener
	 * and the footer views. It reads storeName, so it runs after getIntentInfo.
	 */
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title_title);
		// An empty store name falls back to the generic 网点详情 title.
		if (storeName.equals("")) {
			title.setText("网点详情");
		} else {
			title.setText(storeName);
		}
		title.setVisibility(View.VISIBLE);

		title_gwc = findViewById(R.id.title_gwc);
		title_gwc_text = (TextView) findViewById(R.id.title_gwc_text);
		title_gwc.setOnClickListener(this);
		title_gwc.setVisibility(View.VISIBLE);
		title_gwc_text.setVisibility(View.GONE);

		wd_detail_scroll = (ScrollView) findViewById(R.id.wd_detail_scroll);
		// Reaching the bottom is detected in TouchListenerImpl rather than in a scroll callback,
		// so a page load starts only while a finger moves over the scroll view.
		wd_detail_scroll.setOnTouchListener(new TouchListenerImpl());

		scrolleview_load_footer_lin = findViewById(R.id.scrolleview_load_footer_lin);
		scrolleview_load_footer_progressbar = (ProgressBar) findViewById(R.id.scrolleview_load_footer_progressbar);
		scrolleview_load_footer_textview = (TextView) findViewById(R.id.scrolleview_load_footer_textview);
		wd_detail_scroll.setVisibility(View.VISIBLE);

	}

	/**
	 * Refreshes the cart badge each time the screen becomes visible, e.g. after returning from the
	 * cart: a count of 3 shows 3, while a count of 0 hides the badge and keeps the cart icon.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 更改购物车角标
		DatabaseAdapter gwcNumber = new DatabaseAdapter(this);
		int gwcNumbers = gwcNumber.queryGWCNumbers(UserId);
		gwcNumber.close();
		if (gwcNumbers > 0) {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumbers));
			title_gwc_text.setVisibility(View.VISIBLE);
		} else {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
	}

	// initilize DiscCached
	private void configImageLoader() {
		// Sets up the global Universal Image Loader with stub, empty and error drawables, memory
		// and disk caching, MD5-named cache files and last-in-first-out task order. The book pager
		// loads its covers through Volley's ImageLoader instead.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * Handles the header, tab and pager-arrow clicks; any other view falls to default and does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// 结束当前activity，并回传数据
			Intent intent = new Intent();
			// The caller receives result code 2002 with an intent that carries no extras.
			setResult(2002, intent);
			finish();
			break;
		case R.id.title_gwc:
			// 点击跳转购物车
			Tools.startActivity(this, ShoppingActivity.class);
			break;
		case R.id.wd_detail_attention:
			// Sends the opposite of the current state: followed ("1") sends operType "2", not
			// followed ("2") sends "1". attention itself changes only when the success message
			// reaches checkHandler. Without a connection the failure dialog shows ConnectingError.
			if (Tools.isConnectingToInternet(this)) {
				if (attention.equals("1")) {
					addOrDeleteStore("2");
				}
				if (attention.equals("2")) {
					addOrDeleteStore("1");
				}
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		case R.id.wd_detail_phone:
			// An empty phone shows the hasNophone dialog instead of the call confirmation.
			if (!phone.equals("")) {
				showDeleteDialog("phone");
			} else {
				showProgress(true, "hasNophone");
			}
			break;
		// Opens a chat with the store's member id as the other party and msgType "1"; an empty
		// memberId shows the hasNoMemberId dialog.
		case R.id.wd_detail_sl:
			// 跳入私聊界面
			if (!memberId.equals("")) {
				// 聊天跳入
				Bundle bundle = new Bundle();
				bundle.putString("otherParty", memberId);
				bundle.putString("userId", preferences.getString("userId", ""));
				bundle.putString("nickName", storeName);
				bundle.putString("msgType", "1");
				Tools.start_activity(WdDetailActivity.this,
						MessageDetailsActivity.class, bundle);
			} else {
				showProgress(true, "hasNoMemberId");
			}
			break;
		// Selects the stock tab: isIntroTab false lets bottom scrolling load pages again, and
		// either the stock panel or its empty notice shows, depending on whether data1 had any
		// books.
		case R.id.wd_detail_cs:
			isIntroTab = false;
			wd_detail_cs_text.setTextColor(getResources().getColor(
					R.color.reading_zhuse));
			wd_detail_cs_view
					.setBackgroundResource(R.color.reading_zhuse);
			wd_detail_wdjs_text.setTextColor(getResources().getColor(
					R.color.reading_zt_fuzhu));
			wd_detail_wdjs_view
					.setBackgroundResource(R.color.reading_backgound);
			if (list_StockBookBean != null) {
				if (list_StockBookBean.size() > 0) {
					cs_lin.setVisibility(View.VISIBLE);
					cs_lin_notinfo.setVisibility(View.GONE);
				} else {
					cs_lin.setVisibility(View.GONE);
					cs_lin_notinfo.setVisibility(View.VISIBLE);
				}
			} else {
				cs_lin.setVisibility(View.GONE);
				cs_lin_notinfo.setVisibility(View.VISIBLE);
			}
			wdjs_lin.setVisibility(View.GONE);
			break;
		case R.id.wd_detail_wdjs:
			// isIntroTab set to true marks the intro tab; the scroll listener loads no pages
			// while it is set.
			isIntroTab = true;
			wd_detail_wdjs_text.setTextColor(getResources().getColor(
					R.color.reading_zhuse));
			wd_detail_wdjs_view
					.setBackgroundResource(R.color.reading_zhuse);
			wd_detail_cs_text.setTextColor(getResources().getColor(
					R.color.reading_zt_fuzhu));
			wd_detail_cs_view
					.setBackgroundResource(R.color.reading_backgound);
			cs_lin.setVisibility(View.GONE);
			cs_lin_notinfo.setVisibility(View.GONE);
			wdjs_lin.setVisibility(View.VISIBLE);
			break;
		// The arrows step the pager by one; setCurrentItem clamps an index out of range, so left
		// on page 0 stays on page 0.
		case R.id.left_move:
			myViewFlipper.setCurrentItem(myViewFlipper.getCurrentItem() - 1);
			break;
		case R.id.right_move:
			myViewFlipper.setCurrentItem(myViewFlipper.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the next category page when the user drags at the bottom of wd_detail_scroll. The
	 * bottom is reached when the scroll offset plus the visible height equals the content height,
	 * e.g. offset 1400 plus height 1000 against a content height of 2400.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {

			case MotionEvent.ACTION_MOVE:

				int scrollY = view.getScrollY();

				int height = view.getHeight();

				int scrollViewMeasuredHeight = wd_detail_scroll.getChildAt(0)
						.getMeasuredHeight();

				// 滑动到底部时加载下一页
				if (scrollY + height == scrollViewMeasuredHeight
						&& !isIntroTab) {
					// The footer doubles as an in-flight guard: a load starts only while it is
					// GONE, and the success and failure messages hide it again, so repeated move
					// events during one request send nothing more. Once isRefresh says all pages
					// are loaded, the footer only shows the finished text.
					if (!isRefresh) {
						// 倒拉
						if (scrolleview_load_footer_lin.getVisibility() == View.GONE) {
							scrolleview_load_footer_lin
									.setVisibility(View.VISIBLE);
							scrolleview_load_footer_progressbar
									.setVisibility(View.VISIBLE);
							scrolleview_load_footer_textview
									.setVisibility(View.VISIBLE);
							scrolleview_load_footer_textview
									.setText("正在加载中");
							getBooksByBookType(pagenums);
						}
					} else if (isRefresh) {
						// 数据已加载完成
						scrolleview_load_footer_lin.setVisibility(View.VISIBLE);
						scrolleview_load_footer_progressbar
								.setVisibility(View.GONE);
						scrolleview_load_footer_textview
								.setVisibility(View.VISIBLE);
						scrolleview_load_footer_textview.setText("数据已加载完");
					}
				}
				break;

			default:

				break;
			}
			// Returning false leaves the touch to the ScrollView so it still scrolls.
			return false;
		}
	}

	/**
	 * 拨打网点电话确认框
	 * 
	 * @param type
	 */
	private void showDeleteDialog(final String type) {
		// Confirmation before dialling the store. The book-mark confirmation uses the same
		// mIsDeleteDialog field, so any earlier instance is cancelled first.
		if (mIsDeleteDialog != null) {
			mIsDeleteDialog.cancel();
		}
		OnDeleteDialogListener deleteDialogListener = new OnDeleteDialogListener() {

			@Override
			public void getIsDelete(Boolean isAdd) {
				// Confirming dials with ACTION_CALL and a tel: URI built from phone; either answer
				// dismisses the dialog.
				if (isAdd) {
					Intent m_intent = new Intent();
					m_intent.setAction(Intent.ACTION_CALL);
					m_intent.setData(Uri.parse("tel:" + phone));
					startActivity(m_intent);
					mIsDeleteDialog.dismiss();
				} else {
					mIsDeleteDialog.dismiss();
				}
			}
		};

		mIsDeleteDialog = new IsDeleteDialog(this, deleteDialogListener,
				phone, type);
		mIsDeleteDialog.show();

		// 设置对话框尺寸
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow()
				.getAttributes();
		// The width is the saved screen width and the height a third of the saved screen height,
		// e.g. 1920 gives 640; without those preferences both are 0.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 3; // 高度设置为屏幕的三分之一
		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	/**
	 * 根据网点ID获取网点的所有详情(默认)
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void getAllListInfo() {
		// Main load for the store: shows the shared progress dialog and posts userId and storeId.
		// On code 200 it parses data2 into category tabs with their books and data1 into the book
		// pager list, then sends 200 so checkHandler runs initView. Any other code sends -200; a
		// JSON or network error closes the progress dialog and shows the empty notice directly.
		Tools.showProgress(this, R.string.dialog_msg, true);

		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("getBooksByStore");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response);
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								JSONObject data = obj.getJSONObject("data");
								// 分类存书
								JSONArray array_data2 = data
										.getJSONArray("data2");
								// Each data2 entry is one category with typeName, bookTypeId and a
								// level2 array of its books.
								for (int i = 0; i < array_data2.length(); i++) {
									JSONObject fl_data_obj = array_data2
											.getJSONObject(i);
									mWdClassiFication = new WdClassiFication();
									mWdClassiFication.setTypeName(fl_data_obj
											.getString("typeName"));
									mWdClassiFication.setBookTypeId(fl_data_obj
											.getString("bookTypeId"));
									List<ClassiFication> list = new ArrayList<ClassiFication>();
									JSONArray level2 = fl_data_obj
											.getJSONArray("level2");
									for (int j = 0; j < level2.length(); j++) {
										JSONObject level2_obj = level2
												.getJSONObject(j);
										ClassiFication classiFication = new ClassiFication();
										classiFication.setHasSubscribe(level2_obj
												.getString("hasSubscribe"));
										classiFication.setAuthor(level2_obj
												.getString("author"));
										classiFication.setIsbn(level2_obj
												.getString("isbn"));
										classiFication.setHasRead(level2_obj
												.getString("hasRead"));
										classiFication.setBookPic(level2_obj
												.getString("bookPic"));
										classiFication.setPress(level2_obj
												.getString("press"));
										classiFication.setReadCount(level2_obj
												.getString("readCount"));
										classiFication.setBookName(level2_obj
												.getString("bookName"));
										// The server's key for the donation flag is HasDonate with
										// a capital H, here and in the other book parsers.
										classiFication.setHasDonate(level2_obj
												.getString("HasDonate"));
										classiFication.setPrice(level2_obj
												.getString("price"));
										classiFication
												.setCanDaonteNum(level2_obj
														.getString("canDaonteNum"));
										list.add(classiFication);
									}
									mWdClassiFication
											.setmClassiFication(list);
									list_WdClassiFication
											.add(mWdClassiFication);

								}

								// 第一页图书
								JSONArray array_data1 = data
										.getJSONArray("data1");
								// data1 holds the books shown in the horizontal pager, in pager
								// order.
								for (int i = 0; i < array_data1.length(); i++) {
									JSONObject first_data_obj = array_data1
											.getJSONObject(i);
									mStockBookBean = new StockBookBean();
									mStockBookBean.setIsbn(first_data_obj
											.getString("isbn"));
									mStockBookBean.setBookName(first_data_obj
											.getString("bookName"));
									mStockBookBean.setAuthor(first_data_obj
											.getString("author"));
									mStockBookBean.setPress(first_data_obj
											.getString("press"));
									mStockBookBean.setBookPic(first_data_obj
											.getString("bookPic"));
									mStockBookBean
											.setHasSubscribe(first_data_obj
													.getString("hasSubscribe"));
									mStockBookBean.setHasDonate(first_data_obj
											.getString("HasDonate"));
									mStockBookBean.setHasRead(first_data_obj
											.getString("hasRead"));
									mStockBookBean.setReadCount(first_data_obj
											.getString("readCount"));
									mStockBookBean.setPrice(first_data_obj
											.getString("price"));
									mStockBookBean
											.setCanDaonteNum(first_data_obj
													.getString("canDaonteNum"));
									list_StockBookBean.add(mStockBookBean);
								}

								msg.what = 200;
								msg.obj = "获取默认数据成功";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "获取默认数据失败";
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							
							// A malformed reply keeps any entries already appended to the lists
							// and shows the empty notice instead of building the views.
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();

							} 
							cs_lin_notinfo.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						cs_lin_notinfo.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));
				map.put("storeId", storeId);
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("getBooksByStore");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * 关注或取消关注网点
	 * 
	 */
	private void addOrDeleteStore(final String operType) {
		// Follows (operType "1") or unfollows (operType "2") this store for the current user. Code
		// 200 sends a 200 message that flips attention and the button in checkHandler; other codes
		// send -202 with the reply's data field as the text to show.
		Tools.showProgress(this, R.string.dialog_msg, true);

		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("addOrDeleteStore");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "关注或取消网点";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -202;
								msg.obj = obj.getString("data");
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Once the activity is destroyed, the shared progress dialog is left
							// alone.
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isDestroy) {
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}

						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));
				map.put("storeId", storeId);
				map.put("operType", operType);
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("addOrDeleteStore");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * Receives every result message of this screen on the thread that created the activity, the
	 * main thread. msg.what groups outcomes: 200 success, 201 no more category pages, -200
	 * failures, -201 donation refused, -202 follow failure. Within a group the msg.obj text says
	 * which request it was, so a new message needs both a code and a text matched here. onStop and
	 * onDestroy drop messages still queued at that moment.
	 */
	@SuppressLint("NewApi")
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Code 201: the category has no more pages, and isRefresh stops further bottom loads.
			// If books are listed, the footer says everything is loaded; if none, the list gets a
			// fresh adapter over the category's books and the empty notice shows.
			case 201:
				if (msg.obj.toString().equals("分类存书数据加载完成")) {
					islinearLayoutMenuCheck = false;
					isRefresh = true;
					if (ClassiFication_list != null) {
						if (ClassiFication_list.size() > 0) {
							scrolleview_load_footer_lin
									.setVisibility(View.VISIBLE);
							scrolleview_load_footer_progressbar
									.setVisibility(View.GONE);
							scrolleview_load_footer_textview
									.setVisibility(View.VISIBLE);
							scrolleview_load_footer_textview.setText("数据已加载完");
						} else {
							mWdDetailAdapter = new WdDetailAdapter(
									WdDetailActivity.this,
									list_WdClassiFication.get(
											position_setSlideMenu)
											.getmClassiFication(), preferences
											.getString("userId", ""),
									storeType, linearLayoutMenu_list,
									title_gwc, title_gwc_text, checkHandler,
									list_StockBookBean, storeId);
							linearLayoutMenu_list.setAdapter(mWdDetailAdapter);
							scrolleview_load_footer_lin
									.setVisibility(View.GONE);
							linearLayoutMenu_list_notinfo
									.setVisibility(View.VISIBLE);
						}
					} else {
						mWdDetailAdapter = new WdDetailAdapter(
								WdDetailActivity.this,
								list_WdClassiFication.get(position_setSlideMenu)
										.getmClassiFication(), preferences
										.getString("userId", ""), storeType,
								linearLayoutMenu_list, title_gwc,
								title_gwc_text, checkHandler,
								list_StockBookBean, storeId);
						linearLayoutMenu_list.setAdapter(mWdDetailAdapter);
						linearLayoutMenu_list_notinfo.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Most success texts are acted on only while the activity is alive; the texts checked
			// after the isDestroy block run regardless.
			case 200:
				if (!isDestroy) {
					if (msg.obj.equals("关注或取消网点")) {
						// Sets the SConfig markers for the follow and store lists after a follow
						// change.
						SConfig.GZIsStart = "FragmentGZ";
						SConfig.WDIsStart = "FragmentWD";
						// 更改按钮样式
						if (attention.equals("1")) {
							// 关注
							wd_detail_attention.setText("+关注");
							// Swaps the state that onClick sends next: a successful unfollow turns
							// "1" into "2" and shows +关注, and a successful follow turns "2" into
							// "1".
							wd_detail_attention
									.setBackgroundResource(R.drawable.attention);
							attention = "2";
						} else if (attention.equals("2")) {
							// 取消关注
							attention = "1";
							wd_detail_attention.setText("取消关注");
							wd_detail_attention
									.setBackgroundResource(R.drawable.cancle_attention);
						}
						// 关闭加载框
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
					// The main load succeeded, so the pager and tabs can be built from the parsed
					// lists.
					if (msg.obj.toString().equals("获取默认数据成功")) {
						initView();
					}
					// A store without pictures gets no banner: both branches below read
					// indexes size() - 1 and 0.
					if (msg.obj.equals("获取网点轮播图成功") && infos.size() > 0) {
						if (infos.size() > 1) {
							// The carousel gets n + 2 views: the last image in front and the first
							// at the end, so wrapping from either edge shows the right picture.
							// For images a, b, c the views are c, a, b, c, a.
							views.add(ViewFactory.getImageView(
									WdDetailActivity.this,
									infos.get(infos.size() - 1).getUrl(),
									"notonlyone"));
							for (int i = 0; i < infos.size(); i++) {
								views.add(ViewFactory.getImageView(
										WdDetailActivity.this, infos.get(i)
												.getUrl(), "notonlyone"));
							}
							views.add(ViewFactory.getImageView(
									WdDetailActivity.this, infos.get(0)
											.getUrl(), "notonlyone"));
						} else {
							views.add(ViewFactory.getImageView(
									WdDetailActivity.this,
									infos.get(infos.size() - 1).getUrl(),
									"onlyone"));
							for (int i = 0; i < infos.size(); i++) {
								views.add(ViewFactory.getImageView(
										WdDetailActivity.this, infos.get(i)
												.getUrl(), "onlyone"));
							}
							views.add(ViewFactory.getImageView(
									WdDetailActivity.this, infos.get(0)
											.getUrl(), "onlyone"));
						}

						// With one picture, cycling and the wheel are turned off; with two or more
						// both are on.
						if (infos.size() > 1) {
							cycleViewPager.setCycle(true);
							cycleViewPager.setWheel(true);
						} else {
							cycleViewPager.setCycle(false);
							cycleViewPager.setWheel(false);
						}
						cycleViewPager.setData(views, infos,
								mAdCycleViewListener);
						cycleViewPager.setTime(5000);
						cycleViewPager
								.setIndicatorCenter();
					}
					// The share dialog opens once getDialogInfo has refilled
					// mHasSubscribeDialog_list; arg1 carries the book's index in
					// list_StockBookBean.
					if (msg.obj.toString().equals("获取最新上架认购分享信息成功")) {
						showProgress(mHasSubscribeDialog_list, true, msg.arg1,
								"最新上架");
					}
					if (msg.obj.toString().equals("获取网点分类认购分享信息成功")) {
						showProgress(mHasSubscribeDialog_list, true, msg.arg1,
								"网点分类");
					}
				}
				if (msg.obj.equals("标记想读成功")) {
					SConfig.BookIsStart = "FragmentBook";
					Toast.makeText(WdDetailActivity.this, "已加入想读列表", Toast.LENGTH_SHORT).show();
				}
				if (msg.obj.equals("标记已读成功")) {
					SConfig.BookIsStart = "FragmentBook";
					Toast.makeText(WdDetailActivity.this, "已加入已读列表", Toast.LENGTH_SHORT).show();
				}
				// Sent by GetIsCanDoante when the donation check for the go_subscribe button
				// passes: arg2 is the chosen count and arg1 the chosen store row, and settlement
				// follows.
				if (msg.obj.toString().equals("最新上架")) {
					GoSubscribe(String.valueOf(msg.arg2), msg.arg1, "最新上架");
				}
				// Sent by GetIsCanDoante after a passed check for the add_subscribe button; the
				// book is then written to the cart.
				if (msg.obj.toString().equals("认捐图书添加至购物车")) {
					AddSubcribe(wdName, String.valueOf(msg.arg2), msg.arg1,
							"最新上架");
				}
				// A category page arrived: pagenums advances so the next bottom reach asks for the
				// following page, and the list gets a new adapter over the category's updated
				// books. Hiding the footer reopens loading in TouchListenerImpl.
				if (msg.obj.toString().equals("分类存书数据加载成功")) {
					islinearLayoutMenuCheck = false;
					pagenums++;
					mWdDetailAdapter = new WdDetailAdapter(
							WdDetailActivity.this,
							list_WdClassiFication.get(position_setSlideMenu)
									.getmClassiFication(), preferences
									.getString("userId", ""), storeType,
							linearLayoutMenu_list, title_gwc, title_gwc_text,
							checkHandler, list_StockBookBean, storeId);
					linearLayoutMenu_list.setAdapter(mWdDetailAdapter);
					scrolleview_load_footer_lin.setVisibility(View.GONE);
					scrolleview_load_footer_progressbar
							.setVisibility(View.GONE);
					scrolleview_load_footer_textview
							.setVisibility(View.GONE);
				}
				break;
			// Failures: a share lookup failure shows the SubscribeFail dialog, a category page
			// failure hides the footer so the next bottom reach asks for the same page again, and
			// a main load failure closes the progress dialog and shows the empty notice.
			case -200:
				if (!isDestroy && msg.obj.toString().equals("获取最认购分享信息失败")) {
					showProgress(true, "SubscribeFail");
				}
				if (msg.obj.toString().equals("分类存书数据加载失败")) {
					islinearLayoutMenuCheck = false;
					scrolleview_load_footer_lin.setVisibility(View.GONE);
				}
				if (msg.obj.toString().equals("获取默认数据失败")) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					cs_lin_notinfo.setVisibility(View.VISIBLE);
				}
				break;
			// The donation check was refused; the server message appears in CannotDoanteDialog.
			case -201:
				showCannotDanteDialog(true, msg.obj.toString());
				break;
			case -202:
				// 关注或取消关注失败: the dialog closes and the server's reason shows.
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(WdDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	/**
	 * Opens the full-screen gallery with all banner URLs when a carousel picture is clicked. A
	 * single picture does not cycle, and a click on it opens nothing.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				// views starts with an extra copy of the last picture, so subtracting one gives
				// the index in infos: with pictures a, b, c, a click on the first a at position 1
				// opens image_index 0.
				position = position - 1;

				Intent intent_viewpager = new Intent(WdDetailActivity.this,
						ImagePagerActivity.class);
				String[] arr_list = new String[infos.size()];
				for (int i = 0; i < arr_list.length; i++) {
					arr_list[i] = infos.get(i).getUrl();
				}
				intent_viewpager.putExtra("image_urls", arr_list);
				intent_viewpager.putExtra("image_index", position);
				startActivity(intent_viewpager);
			}
		}

	};

	/**
	 * 获取对话框内容
	 * 
	 * @param position
	 * @param strType
	 * 
	 */
	private void getDialogInfo(final int position, final String strType) {

		// Loads the stores holding the book at position in list_StockBookBean, keeps only this
		// store's row in mHasSubscribeDialog_list and sends 200 with the position in arg1 so the
		// share dialog opens; other codes send -200. Network errors are ignored.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("getStoresByISBN");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							// The dialog rows are emptied before each parse, so rows do not pile
							// up between lookups.
							if (mHasSubscribeDialog_list != null) {
								if (mHasSubscribeDialog_list.size() > 0) {
									mHasSubscribeDialog_list.clear();
								}
							}
							if (obj.getString("code").equals("200")) {
								JSONArray data = obj.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject data_obj = data
											.getJSONObject(i);
									// get returns the raw JSON value, so a row matches only when
									// storeId arrives as a string equal to this store's id.
									if (data_obj.get("storeId").equals(storeId)) {
										dialog_map = new HashMap<String, Object>();
										dialog_map.put("storeName",
												data_obj.get("storeName"));
										dialog_map.put("storeId",
												data_obj.get("storeId"));
										// The fxbPercent entry holds fxbPercent for storeType "1"
										// but jfPercent for storeType "2", so AddSubcribe and
										// GoSubscribe pass the jfPercent value under the name
										// fxbPercent for the latter.
										if (storeType.equals("1")) {
											dialog_map.put("fxbPercent",
													data_obj.get("fxbPercent"));
											canDaonteNum_str = "";
										} else if (storeType.equals("2")) {
											dialog_map.put("fxbPercent",
													data_obj.get("jfPercent"));
											if (strType.equals("最新上架")) {
												canDaonteNum_str = data_obj
														.getString("canDaonteNum");
											} else if (strType.equals("网点分类")) {
											}
										}
										dialog_map.put("rjPayPercent",
												data_obj.get("rjPayPercent"));
										mHasSubscribeDialog_list
												.add(dialog_map);
									}

								}
								msg.what = 200;
								if (strType.equals("最新上架")) {
									msg.obj = "获取最新上架认购分享信息成功";
								} else if (strType.equals("网点分类")) {
									msg.obj = "获取网点分类认购分享信息成功";
								}
								// arg1 takes the book index to showProgress, which titles the
								// dialog with that book.
								msg.arg1 = position;
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "获取最认购分享信息失败";
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isbn", list_StockBookBean.get(position).getIsbn());
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("getStoresByISBN");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * 认购分享弹出框
	 * 
	 * @param position
	 * 
	 */
	protected void showProgress(final List<Map<String, Object>> list,
			boolean isAdd, final int position, final String type) {
		// Shows the share dialog for the book at position over the rows in list. The dialog
		// reports the picked store row, count and name through getText; the add and buy buttons
		// then go straight to the cart or settlement for storeType "1", and for storeType "2"
		// first ask GetIsCanDoante, whose success message reaches the same step through
		// checkHandler.
		if (mHasSubscribeDialog != null) {
			mHasSubscribeDialog.cancel();
		}
		DialogClickListener mDialogClickListener = new DialogClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dimiss_btn:
					mHasSubscribeDialog.dismiss();
					break;
				case R.id.add_subscribe:
					if (storeType.equals("2")) {
						GetIsCanDoante(number, position_chose, "认捐图书添加至购物车");
					} else {
						AddSubcribe(wdName, number, position_chose, type);
					}
					break;
				case R.id.go_subscribe:
					if (storeType.equals("2")) {
						GetIsCanDoante(number, position_chose, type);
					} else {
						GoSubscribe(number, position_chose, type);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void getText(String wdname, String numbers, int position) {
				wdName = wdname;
				number = numbers;
				position_chose = position;
			}

		};

		String titleName = list_StockBookBean.get(position).getBookName();

		mHasSubscribeDialog = new HasSubscribeDialog(this, list,
				mDialogClickListener, titleName, storeType, "wdyes",
				canDaonteNum_str);
		mHasSubscribeDialog.show();

		// 设置对话框尺寸
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeDialog.getWindow()
				.getAttributes();
		// Half the saved screen height, e.g. 1920 gives 960.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2; // 高度设置为屏幕的0.5
		mHasSubscribeDialog.getWindow().setAttributes(lp);
		mHasSubscribeDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);

	}

	/**
	 * 是否可认捐
	 * 
	 * @param number
	 * @param position_chose
	 * 
	 */
	protected void GetIsCanDoante(final String number, final int position_chose,
			final String type) {

		// Asks the server whether the chosen count of the book may be donated to the chosen store.
		// Code 200 sends 200 with type as the text, so checkHandler goes on to settlement or to
		// the cart; other codes send -201 with the server message. Network errors are ignored.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("isCanDoante");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();

							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								// type comes back as msg.obj, telling checkHandler which button
								// started the check.
								msg.obj = type;
								msg.arg1 = position_chose;
								// number has to be a decimal integer string, since it is parsed
								// into arg2 and turned back into a string for the next step.
								msg.arg2 = Integer.valueOf(number);
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -201;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// The single json parameter carries the array built by setJsonArray.
				map.put("json", setJsonArray(number, position_chose));
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("isCanDoante");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * Builds a one-element JSON array with the book's isbn (from position_book), the store id of
	 * the picked dialog row (from the field position_chose) and the count, e.g.
	 * [{"isbn":...,"storeId":...,"num":"2"}]. On a JSONException the trace is printed and the
	 * array is returned as far as it was built, possibly [].
	 */
	private String setJsonArray(String num, int chosenPosition) {
		JSONArray obj_array = new JSONArray();
		JSONObject obj_list = new JSONObject();
		try {
			obj_list.put("isbn", list_StockBookBean.get(position_book)
					.getIsbn());
			obj_list.put("storeId", mHasSubscribeDialog_list
					.get(position_chose).get("storeId").toString());
			obj_list.put("num", num);
			obj_array.put(obj_list);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj_array.toString();
	}

	/**
	 * 认购分享添加至购物车
	 * 
	 * @param wdname
	 * @param numbers
	 * @param position
	 * @param type
	 * 
	 */
	protected void AddSubcribe(String wdname, String numbers, int position,
			String type) {
		// Writes the chosen book and store into the local cart table for the user, then refreshes
		// the cart badge, closes the share dialog and shows a toast. position is the store row in
		// mHasSubscribeDialog_list.
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(this);
		String wdId = mHasSubscribeDialog_list.get(position).get("storeId")
				.toString();
		String comeFxb = mHasSubscribeDialog_list.get(position)
				.get("fxbPercent").toString();
		String bookPic = "";
		String bookName = "";
		String isbn = "";
		String author = "";
		String press = "";
		String price = "";
		// Book details are filled only for the newest-stock type; any other type stores empty
		// strings.
		if (type.equals("最新上架")) {
			bookPic = list_StockBookBean.get(position_book).getBookPic();
			bookName = list_StockBookBean.get(position_book).getBookName();
			isbn = list_StockBookBean.get(position_book).getIsbn();
			author = list_StockBookBean.get(position_book).getAuthor();
			press = list_StockBookBean.get(position_book).getPress();
			price = list_StockBookBean.get(position_book).getPrice();
		}
		String canDaonteNum;
		// An empty donation count, as set for storeType "1", is stored as -1.
		if (!canDaonteNum_str.equals("")) {
			canDaonteNum = canDaonteNum_str;
		} else {
			canDaonteNum = "-1";
		}
		String rjPayPercent = mHasSubscribeDialog_list.get(position)
				.get("rjPayPercent").toString();
		mDatabaseAdapter.updateGWCInfo(UserId, storeType, wdId, wdname,
				bookPic, bookName, isbn, author, press, price, numbers,
				comeFxb, canDaonteNum, rjPayPercent);
		mDatabaseAdapter.close();
		// 更改购物车角标
		DatabaseAdapter gwcNumber = new DatabaseAdapter(this);
		int gwcNumbers = gwcNumber.queryGWCNumbers(UserId);
		gwcNumber.close();
		if (gwcNumbers > 0) {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumbers));
			title_gwc_text.setVisibility(View.VISIBLE);
		} else {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
		mHasSubscribeDialog.dismiss();
		Toast.makeText(this, "已添加到购物车", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 立即认购
	 * 
	 * @param number_chose
	 * @param position_chose
	 * 
	 */
	protected void GoSubscribe(String number_chose, int position_chose,
			String type) {
		// Opens SettlementActivity for a direct purchase of the book at position_book from the
		// chosen store row with the chosen count. Only the newest-stock type fills the bundle; any
		// other type starts settlement with an empty bundle.
		Bundle bundle = new Bundle();
		if (type.equals("最新上架")) {
			bundle.putString("type", "直接结算");
			bundle.putString("wdId", mHasSubscribeDialog_list
					.get(position_chose).get("storeId").toString());
			bundle.putString("fxbPercent", mHasSubscribeDialog_list
					.get(position_chose).get("fxbPercent").toString());
			bundle.putString("rjPayPercent", mHasSubscribeDialog_list
					.get(position_chose).get("rjPayPercent").toString());
			bundle.putString("isbn", list_StockBookBean.get(position_book)
					.getIsbn());
			bundle.putString("price", list_StockBookBean.get(position_book)
					.getPrice());
			bundle.putString("storeType", storeType);
			bundle.putString("number", number_chose);
		}
		Tools.start_activity(this, SettlementActivity.class,
				bundle);
		mHasSubscribeDialog.dismiss();
	}

	/**
	 * 标记想读或者已读
	 * 
	 * @param type
	 * @param isbn_number
	 * 
	 */
	protected void getMarkBook(final String type, final String isbn_number,
			final TextView myviewfipper_hasRead_btn) {
		// Marks a book as want-to-read (markType "1") or read (markType "2") for the user. On code
		// 200 the want-to-read case updates the local lists and the pager button, and both cases
		// send 200 with the matching text for a toast; other codes send -200. Network errors are
		// ignored.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("markBook");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();

							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								if (type.equals("想读")) {
									msg.obj = "标记想读成功";
									// Sets hasRead to "1" on the books with this ISBN in the first
									// category whose book list is not null, then refreshes the
									// list adapter; the break ends the scan after that category.
									for (int i = 0; i < list_WdClassiFication
											.size(); i++) {
										if (list_WdClassiFication.get(i)
												.getmClassiFication() != null) {
											for (int j = 0; j < list_WdClassiFication
													.get(i)
													.getmClassiFication()
													.size(); j++) {
												if (list_WdClassiFication
														.get(i)
														.getmClassiFication()
														.get(j).getIsbn()
														.equals(isbn_number)) {
													list_WdClassiFication
															.get(i)
															.getmClassiFication()
															.get(j)
															.setHasRead("1");
												}
											}
											mWdDetailAdapter
													.notifyDataSetChanged();
											break;
										}
									}
									// The pager button shows the same 已加想读 state that
									// setDataToView gives a book with hasRead "1".
									myviewfipper_hasRead_btn.setText("已加想读");
									myviewfipper_hasRead_btn
											.setBackgroundResource(R.color.white);
								} else if (type.equals("已读")) {
									msg.obj = "标记已读成功";
								}
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "标记失败";
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));
				map.put("isbn", isbn_number);
				if (type.equals("想读")) {
					map.put("markType", "1");
				} else if (type.equals("已读")) {
					map.put("markType", "2");
				}
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("markBook");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * Shows the failure dialog with a message key such as ConnectingError or volleyError,
	 * replacing any earlier one, sized like the share dialog.
	 */
	private void showProgress(boolean isAdd, final String message) {
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		DialogFailClickListener mDialogFailClickListener = new DialogFailClickListener() {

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
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, message);
		mHasSubscribeFailDialog.show();

		// 设置对话框尺寸
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2; // 高度设置为屏幕的0.5
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);

	}

	/**
	 * 标记想读确认框
	 * 
	 * @param position
	 * @param type
	 * @param myviewfipper_hasRead_btn
	 */
	private void showDeleteDialog(final int position, final String type,
			final TextView myviewfipper_hasRead_btn) {
		// Confirmation before marking the book at position as want-to-read. It shares
		// mIsDeleteDialog with the call confirmation, so the earlier one is cancelled first.
		if (mIsDeleteDialog != null) {
			mIsDeleteDialog.cancel();
		}
		OnDeleteDialogListener deleteDialogListener = new OnDeleteDialogListener() {

			@Override
			public void getIsDelete(Boolean isAdd) {
				if (isAdd) {
					if (type.equals("isHasRead")) {
						getMarkBook("想读", list_StockBookBean.get(position)
								.getIsbn(), myviewfipper_hasRead_btn);
						// The local flag changes at once, before the server answers, so a page the
						// pager rebuilds afterwards already shows 已加想读.
						list_StockBookBean.get(position).setHasRead("1");
						mIsDeleteDialog.dismiss();
					}
				} else {
					mIsDeleteDialog.dismiss();
				}
			}
		};

		String titleName = list_StockBookBean.get(position).getBookName();

		mIsDeleteDialog = new IsDeleteDialog(this, deleteDialogListener,
				titleName, type);
		mIsDeleteDialog.show();

		// 设置对话框尺寸
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 3; // 高度设置为屏幕的三分之一
		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stopping cancels pending requests tagged getBooksByStore and addOrDeleteStore (follow
		// and banner) and drops every queued message; requests under the other tags keep running.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("getBooksByStore");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("addOrDeleteStore");
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	/**
	 * 分类查询
	 * 
	 */
	public void getBooksByBookType(final int pageIndex) {

		// Fetches one page of ten books for bookTypeId. Page 1 or a fresh tab click first empties
		// the current tab's books and ClassiFication_list; code 200 appends the page to
		// ClassiFication_list and gives it to the tab, 201 reports no more pages and other codes
		// report failure, all through checkHandler. A network error shows the volleyError dialog.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.url));
		sb.append("getBooksByBookType");

		StringRequest request = new StringRequest(Method.POST, sb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							// Starting from page 1 replaces whatever the tab held, e.g. the copies
							// seeded by setSlideMenu.
							if (pageIndex == 1) {
								if (ClassiFication_list != null) {
									if (ClassiFication_list.size() > 0) {
										list_WdClassiFication.get(
												position_setSlideMenu)
												.getmClassiFication().clear();
									}
									ClassiFication_list.clear();
								}
							}
							// After a tab click the books of the previous tab in
							// ClassiFication_list are dropped, whatever page is asked for.
							if (islinearLayoutMenuCheck) {
								if (ClassiFication_list != null) {
									if (ClassiFication_list.size() > 0) {
										list_WdClassiFication.get(
												position_setSlideMenu)
												.getmClassiFication().clear();
									}
									ClassiFication_list.clear();
								}
							}
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {

								JSONArray jsonArray_data = obj
										.getJSONArray("data");
								for (int i = 0; i < jsonArray_data.length(); i++) {
									classiFication = new ClassiFication();
									JSONObject jsonObject_data = jsonArray_data
											.getJSONObject(i);
									classiFication.setIsbn(jsonObject_data
											.getString("isbn"));
									classiFication.setBookName(jsonObject_data
											.getString("bookName"));
									classiFication.setAuthor(jsonObject_data
											.getString("author"));
									classiFication.setPress(jsonObject_data
											.getString("press"));
									classiFication.setBookPic(jsonObject_data
											.getString("bookPic"));
									classiFication
											.setHasSubscribe(jsonObject_data
													.getString("hasSubscribe"));
									classiFication.setHasDonate(jsonObject_data
											.getString("HasDonate"));
									classiFication.setHasRead(jsonObject_data
											.getString("hasRead"));
									classiFication
											.setReadCount(jsonObject_data
													.getString("readCount"));
									classiFication.setPrice(jsonObject_data
											.getString("price"));
									classiFication
											.setCanDaonteNum(jsonObject_data
													.getString("canDaonteNum"));
									ClassiFication_list.add(classiFication);
								}

								// The selected tab's book list becomes the accumulated
								// ClassiFication_list, so the next adapter shows every page loaded
								// so far: after pages 1 and 2 of ten books each it holds twenty.
								list_WdClassiFication
										.get(position_setSlideMenu)
										.setmClassiFication(
												ClassiFication_list);

								msg.what = 200;
								msg.obj = "分类存书数据加载成功";
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("201")) {
								msg.what = 201;
								msg.obj = "分类存书数据加载完成";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "分类存书数据加载失败";
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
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
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", UserId);
				map.put("storeId", storeId);
				map.put("bookTypeId", bookTypeId);
				map.put("pageIndex", String.valueOf(pageIndex));
				// The page size is fixed at ten books.
				map.put("pageNumber", "10");
				return map;
			}
		};

		// 为请求设置TAG标志
		request.setTag("getBooksByBookType");
		// 访问网络
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);

	}

	/**
	 * 给每一个布局赋值（）
	 * 
	 * @param view
	 * @param position
	 */

	private void setDataToView(View view, final int position) {

		// Fills a reused pager view for the book at position: cover, name, author, press, read
		// count, the want-to-read button, the share button chosen by storeType, and a click on the
		// whole page that opens BookDetailActivity.
		ImageView myviewfipper_item_img = (ImageView) view
				.findViewById(R.id.myviewfipper_item_img);
		// A picture value without a host, such as a bare path, gets the placeholder; otherwise
		// Volley loads it, showing the placeholder while loading and on error.
		if (Uri.parse(list_StockBookBean.get(position).getBookPic()).getHost() == null) {
			myviewfipper_item_img.setBackgroundResource(R.drawable.book_img);
		} else {
			ImageListener listener = ImageLoader.getImageListener(
					myviewfipper_item_img, R.drawable.book_img,
					R.drawable.book_img);
			mImageLoader_cs.get(list_StockBookBean.get(position).getBookPic(),
					listener);
		}

		TextView myviewfipper_bookname = (TextView) view
				.findViewById(R.id.myviewfipper_bookname);
		myviewfipper_bookname.setText(list_StockBookBean.get(position)
				.getBookName());

		TextView myviewfipper_auth = (TextView) view
				.findViewById(R.id.myviewfipper_auth);
		myviewfipper_auth.setText("作者:"
				+ list_StockBookBean.get(position).getAuthor());

		TextView myviewfipper_press = (TextView) view
				.findViewById(R.id.myviewfipper_press);
		myviewfipper_press
				.setText(list_StockBookBean.get(position).getPress());

		TextView myviewfipper_readCount = (TextView) view
				.findViewById(R.id.myviewfipper_readCount);
		myviewfipper_readCount.setText(list_StockBookBean.get(position)
				.getReadCount());

		final TextView myviewfipper_hasRead_btn = (TextView) view
				.findViewById(R.id.myviewfipper_hasRead_btn);
		// A page view is reused for every fourth book, so what an earlier book set on the
		// button is undone first.
		myviewfipper_hasRead_btn.setVisibility(View.VISIBLE);
		myviewfipper_hasRead_btn.setBackgroundResource(R.color.reading_backgound);
		myviewfipper_hasRead_btn.setOnClickListener(null);
		// hasRead "1" shows the marked state, "2" hides the button, and "3" or an empty value
		// makes it a clickable 想读 button that opens the mark confirmation.
		if (list_StockBookBean.get(position).getHasRead().equals("1")) {
			// 已加想读
			myviewfipper_hasRead_btn.setText("已加想读");
			myviewfipper_hasRead_btn.setBackgroundResource(R.color.white);
		} else if (list_StockBookBean.get(position).getHasRead().equals("2")) {
			// 已读
			myviewfipper_hasRead_btn.setText("已读");
			myviewfipper_hasRead_btn.setVisibility(View.GONE);
		} else if (list_StockBookBean.get(position).getHasRead().equals("3")
				|| list_StockBookBean.get(position).getHasRead().equals("")) {
			// 想读
			myviewfipper_hasRead_btn.setText("想读");
			myviewfipper_hasRead_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isConnectingToInternet(WdDetailActivity.this)) {
						showDeleteDialog(position, "isHasRead",
								myviewfipper_hasRead_btn);
					} else {
						showProgress(true, "ConnectingError");
					}
				}
			});
		}

		final TextView myviewfipper_hasSubscribe = (TextView) view
				.findViewById(R.id.myviewfipper_hasSubscribe);
		/**
		 * 2表示是认捐价格可用
		 */

		if (storeType.equals("1")) {
			// storeType "1" offers subscription sharing. The page's position goes into
			// position_book before the store lookup, because the later dialog steps read the book
			// from that field.
			myviewfipper_hasSubscribe.setText("认购分享");
			myviewfipper_hasSubscribe.setFocusable(true);
			myviewfipper_hasSubscribe
					.setBackgroundResource(R.drawable.hassubscribe);
			myviewfipper_hasSubscribe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isConnectingToInternet(WdDetailActivity.this)) {
						position_book = position;
						getDialogInfo(position, "最新上架");
					} else {
						showProgress(true, "ConnectingError");
					}
				}
			});

		} else if (storeType.equals("2")) {
			myviewfipper_hasSubscribe.setText("认捐分享");
			// storeType "2" offers donation sharing; a canDaonteNum of "0" greys out and disables
			// the button.
			if (list_StockBookBean.get(position).getCanDaonteNum().equals("0")) {
				myviewfipper_hasSubscribe
						.setBackgroundResource(R.drawable.button_hui);
				myviewfipper_hasSubscribe.setEnabled(false);
			} else {
				myviewfipper_hasSubscribe
						.setBackgroundResource(R.drawable.hassubscribe_rj);
				myviewfipper_hasSubscribe.setEnabled(true);
			}
			myviewfipper_hasSubscribe.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.isConnectingToInternet(WdDetailActivity.this)) {
						position_book = position;
						getDialogInfo(position, "最新上架");
					} else {
						showProgress(true, "ConnectingError");
					}
				}
			});
		} else if (storeType.equals("3")) {
			// storeType "3" hides the share button.
			myviewfipper_hasSubscribe.setVisibility(View.GONE);
		}

		view.setBackgroundResource(R.drawable.listselector_white);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("Isbn", list_StockBookBean.get(position)
						.getIsbn());
				bundle.putString("storeType", storeType);
				bundle.putString("storeId", storeId);
				bundle.putString("payPercent", payPercent);
				bundle.putString("canDaonteNum", list_StockBookBean.get(
						position).getCanDaonteNum());
				Tools.start_activity(WdDetailActivity.this,
						BookDetailActivity.class, bundle);
			}
		});

	}

	/**
	 * Shows the server's refusal text in CannotDoanteDialog, replacing any earlier one; its size
	 * follows the same half-height rule as the other dialogs.
	 */
	private void showCannotDanteDialog(boolean isAdd, final String message) {
		if (mCannotDoanteDialog != null) {
			mCannotDoanteDialog.cancel();
		}

		mCannotDoanteDialog = new CannotDoanteDialog(this, message);
		mCannotDoanteDialog.show();

		// 设置对话框尺寸
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mCannotDoanteDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2; // 高度设置为屏幕的0.5
		mCannotDoanteDialog.getWindow().setAttributes(lp);
		mCannotDoanteDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);

	}
}
