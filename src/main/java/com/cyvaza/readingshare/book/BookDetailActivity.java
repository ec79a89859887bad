/*
 * Shows one book's details, looked up by the ISBN passed in the starting intent, together with the
 * comments on that book, and lets the user mark the book, add it to a local list or go to
 * settlement through a store picker dialog. Each network call is a Volley POST whose response
 * listener turns the result into a Message for checkHandler, and the handler decides what to draw.
 * The Message's what holds the outcome and its obj holds one of the string fields. The loaded book
 * is kept at index 0 of list_bookdetai, and most later steps read it from there. The store rows
 * and the row the user picks are kept in fields that the dialog callbacks, GoSubscribe,
 * AddSubcribe and setJsonArray all read.
 */
package com.cyvaza.readingshare.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.cyvaza.readingshare.bean.BookDetailBaseBean;
import com.cyvaza.readingshare.bean.GZCommentTwo;
import com.cyvaza.readingshare.bean.GZPeopleListViewBean;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.gz.GoodPeopleDetailActivity;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.ShuoMClickableSpan;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.CannotDoanteDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialogimage.ImagePagerActivity;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the title bar, mark, store and cover-image clicks through its own onClick. Comment rows
 * and dialogs use their own inner listeners.
 */
public class BookDetailActivity extends Activity implements OnClickListener {

	private View back;
	private TextView title;
	private ImageView bookdetail_book_img;
	private TextView bookdetail_book_price;
	private TextView bookdetail_jr_price;
	private TextView bookdetail_book_bookName;
	private TextView bookdetail_book_author;
	private TextView bookdetail_book_press;
	private TextView bookdetail_book_binding;
	private TextView bookdetail_book_pageNum;
	private TextView bookdetail_book_translator;
	private TextView bookdetail_book_publishingTime;
	private TextView bookdetail_book_isbn;
	private TextView bookdetail_book_hasSubscribe;
	private TextView bookdetail_book_hasReading_btn;
	private TextView bookdetail_book_hasRead;
	private TextView bookdetail_book_authorInfo;
	private TextView bookdetail_book_brief;
	private TextView bookdetail_book_comment;

	private ProgressBar mProgress;
	private View title_gwc;
	private TextView title_gwc_text;
	private TextView mProgress_text;
	private View bookdetail_progressBar_top;

	private ScrollView bookdetail_scrollview;
	private SharedPreferences preferences;
	/**
	 * Scratch bean filled by getBookInfoByISBN and then appended to list_bookdetai. Screen code
	 * reads the list, not this field.
	 */
	private BookDetailBaseBean mBookDetailBaseBean;
	/**
	 * The success path of getBookInfoByISBN adds one bean here. initView, the dialogs,
	 * GoSubscribe, AddSubcribe and setJsonArray all read get(0), so none of them may run before
	 * the book has loaded.
	 */
	private List<BookDetailBaseBean> list_bookdetai = new ArrayList<BookDetailBaseBean>();

	/**
	 * One map per store row from getStoresByISBN, with the keys storeName, storeId, fxbPercent and
	 * rjPayPercent. The dialog positions index into this list, so it must not change while the
	 * dialog is open.
	 */
	private List<Map<String, Object>> mHasSubscribeDialog_list = new ArrayList<Map<String, Object>>();

	private String isbn;
	/**
	 * Starts at 1 and nothing in this class changes it, so every comment response clears
	 * list_comment before it adds rows.
	 */
	private int pageNumber = 1;
	private List<GZPeopleListViewBean> list_comment = new ArrayList<GZPeopleListViewBean>();
	private GZPeopleListViewBean mCommentBean;

	private HasSubscribeDialog mHasSubscribeDialog;
	/**
	 * Comes from the "storeType" intent extra. It is compared with "1", "2" and "3" to choose the
	 * button text, the dialog mode and the donation check. It stays empty when the extra is
	 * absent.
	 */
	private String storeType = "";
	private String storeId = "";
	/**
	 * Defaults to "0", which means the full price is shown. Any other value must parse as an
	 * integer percentage, because initView passes it to Integer.valueOf.
	 */
	private String payPercent = "0";
	/**
	 * The price after payPercent is applied, before it is rounded for display.
	 */
	private double price_rj = 0.0;
	private String wdName, number;
	/**
	 * Index into mHasSubscribeDialog_list, set through the dialog's getText callback. It must be
	 * set before add_subscribe or go_subscribe is clicked.
	 */
	private int position_chose;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private HashMap<String, Object> dialog_map;
	private IsDeleteDialog mIsDeleteDialog;
	/**
	 * These strings are message tags. The handler compares msg.obj against them with equals, so
	 * each one must stay different from the others and from every other obj a sender posts.
	 */
	private String GET_BOOKINFO_SUCCESS = "获取图书详情数据成功";
	private String GET_BOOKINFO_FAIL = "获取图书详情数据失败";
	private String GET_GOODPEOPLEINFO_SUCCESS = "好友评论列表数据成功";
	private String GET_SUBSCRIBEINFO_SUCCESS = "获取认购分享信息成功";
	private String GET_SUBSCRIBEINFO_FAIL = "获取认购分享信息失败";

	private String TAG_HASREADING_SUCCESS = "标记想读成功";
	private String TAG_READED_SUCCESS = "标记已读成功";

	private String DONORS_BOOK_TO_SHOPPING = "认捐图书添加至购物车";

	private String DIRECT_SETTEMENT = "直接结算";
	/**
	 * Holds the canDaonteNum of the matching store row when storeType is "2", and is reset to ""
	 * for "1". It is passed into the store dialog.
	 */
	private String canDaonteNum_str = "";

	private CannotDoanteDialog mCannotDoanteDialog;

	/**
	 * Reads the intent extras and the preferences before any request is built, because the
	 * getParams overrides read isbn and userId when Volley sends the request. Then it starts the
	 * book request and the comment request together. They may answer in either order: initView
	 * needs only the book, and initViewComment needs only list_comment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isbn = getIntent().getStringExtra("Isbn");
		if (getIntent().hasExtra("storeType")) {
			storeType = getIntent().getStringExtra("storeType");
		}
		if (getIntent().hasExtra("storeId")) {
			storeId = getIntent().getStringExtra("storeId");
		}
		if (getIntent().hasExtra("payPercent")) {
			payPercent = getIntent().getStringExtra("payPercent");
		}
		// The userId sent with each request and the screen sizes used to size the dialogs are read
		// from this preferences file.
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_bookdetail);
		initTitle();
		getBookInfoByISBN(); // 获取图书详情
		getCommentList(pageNumber); // 获取图书好友评论
	}

	/**
	 * Runs only from the handler after the book loaded. It hides the loading bar, shows the scroll
	 * view and fills every field from list_bookdetai.get(0).
	 */
	protected void initView() {

		bookdetail_progressBar_top.setVisibility(View.GONE);

		bookdetail_scrollview = (ScrollView) findViewById(R.id.bookdetail_scrollview);
		bookdetail_scrollview.setVisibility(View.VISIBLE);

		bookdetail_book_img = (ImageView) findViewById(R.id.bookdetail_book_img);
		bookdetail_book_img.setOnClickListener(this);
		// A picture value that Uri parses without a host, such as a relative path, is not fetched.
		// The bundled book_img drawable is shown instead. Otherwise the shared Volley ImageLoader
		// fetches it and uses book_img as both the placeholder and the error image.
		if (Uri.parse(list_bookdetai.get(0).getBookPic()).getHost() == null) {
			bookdetail_book_img.setBackgroundResource(R.drawable.book_img);
		} else {
			ImageListener listener = ImageLoader.getImageListener(
					bookdetail_book_img, R.drawable.book_img,
					R.drawable.book_img);
			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(list_bookdetai.get(0).getBookPic(), listener);
		}

		bookdetail_book_price = (TextView) findViewById(R.id.bookdetail_book_price);
		bookdetail_jr_price = (TextView) findViewById(R.id.bookdetail_jr_price);
		// When payPercent is not "0", the main price shows the reduced amount and the original
		// price appears struck through. Example: price "19.99" with payPercent "75" gives 19.99 ×
		// 75 / 100 = 14.9925, which is rounded to 14.99.
		if (payPercent.equals("0")) {
			bookdetail_book_price.setText("￥"
					+ list_bookdetai.get(0).getPrice());
			bookdetail_jr_price.setVisibility(View.GONE);
		} else {
			price_rj = (Double.valueOf(list_bookdetai.get(0).getPrice()) * Integer
					.valueOf(payPercent)) / 100;
			// The double is wrapped in BigDecimal and rounded HALF_UP to 2 places, so the label
			// shows at most two decimals.
			BigDecimal b = new BigDecimal(price_rj);
			double price_str = b.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			bookdetail_book_price.setText("￥" + String.valueOf(price_str));
			bookdetail_jr_price
					.setText("￥" + list_bookdetai.get(0).getPrice());
			bookdetail_jr_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		}

		bookdetail_book_bookName = (TextView) findViewById(R.id.bookdetail_book_bookName);
		bookdetail_book_bookName.setText(list_bookdetai.get(0).getBookName());

		bookdetail_book_author = (TextView) findViewById(R.id.bookdetail_book_author);
		bookdetail_book_author.setText(list_bookdetai.get(0).getAuthor());

		bookdetail_book_press = (TextView) findViewById(R.id.bookdetail_book_press);
		bookdetail_book_press.setText(list_bookdetai.get(0).getPress());

		bookdetail_book_binding = (TextView) findViewById(R.id.bookdetail_book_binding);
		bookdetail_book_binding.setText("装帧:"
				+ list_bookdetai.get(0).getBinding());

		bookdetail_book_pageNum = (TextView) findViewById(R.id.bookdetail_book_pageNum);
		bookdetail_book_pageNum.setText("页数:"
				+ list_bookdetai.get(0).getPageNum());

		bookdetail_book_translator = (TextView) findViewById(R.id.bookdetail_book_translator);
		bookdetail_book_translator.setText("译者:"
				+ list_bookdetai.get(0).getTranslator());

		bookdetail_book_publishingTime = (TextView) findViewById(R.id.bookdetail_book_publishingTime);
		bookdetail_book_publishingTime.setText("出版年月:"
				+ list_bookdetai.get(0).getPublishingTime());

		bookdetail_book_isbn = (TextView) findViewById(R.id.bookdetail_book_isbn);
		bookdetail_book_isbn.setText("ISBN号:"
				+ list_bookdetai.get(0).getIsbn());

		// The action button is set up by storeType. For "2" it is disabled and greyed only when
		// the canDaonteNum extra is "0". For "1" only the text changes, and for "3" it is hidden
		// but keeps its space. Any other value keeps the layout's text. The click listener is
		// attached in every case.
		bookdetail_book_hasSubscribe = (TextView) findViewById(R.id.bookdetail_book_hasSubscribe);
		bookdetail_book_hasSubscribe.setFocusable(true);
		bookdetail_book_hasSubscribe.setBackgroundResource(R.drawable.hassubscribe);

		if (storeType.equals("2")) {
			bookdetail_book_hasSubscribe.setText("认捐分享");
			if (getIntent().hasExtra("canDaonteNum")) {
				if (getIntent().getStringExtra("canDaonteNum").equals("0")) {
					bookdetail_book_hasSubscribe.setEnabled(false);
					bookdetail_book_hasSubscribe.setBackgroundResource(R.drawable.button_hui);
				} else {
					bookdetail_book_hasSubscribe.setEnabled(true);
					bookdetail_book_hasSubscribe.setBackgroundResource(R.drawable.hassubscribe_rj);
				}
			}
		} else if (storeType.equals("1")) {
			bookdetail_book_hasSubscribe.setText("认购分享");
		} else if (storeType.equals("3")) {
			bookdetail_book_hasSubscribe.setVisibility(View.INVISIBLE);
		}
		bookdetail_book_hasSubscribe.setOnClickListener(this);

		bookdetail_book_hasReading_btn = (TextView) findViewById(R.id.bookdetail_book_hasReading_btn);
		bookdetail_book_hasRead = (TextView) findViewById(R.id.bookdetail_book_hasRead);
		// hasRead chooses which mark buttons show. For "1" only bookdetail_book_hasRead is visible
		// and clickable. For "2" both are gone. For "3" and for an empty value both are shown and
		// clickable. Any other value leaves the layout defaults with no listeners.
		if (list_bookdetai.get(0).getHasRead().equals("1")) {
			bookdetail_book_hasReading_btn.setVisibility(View.INVISIBLE);
			bookdetail_book_hasRead.setVisibility(View.VISIBLE);
			bookdetail_book_hasRead.setOnClickListener(this);
		} else if (list_bookdetai.get(0).getHasRead().equals("2")) {
			bookdetail_book_hasReading_btn.setVisibility(View.GONE);
			bookdetail_book_hasRead.setVisibility(View.GONE);
		} else if (list_bookdetai.get(0).getHasRead().equals("3")) {
			bookdetail_book_hasReading_btn.setVisibility(View.VISIBLE);
			bookdetail_book_hasRead.setVisibility(View.VISIBLE);
			bookdetail_book_hasReading_btn.setOnClickListener(this);
			bookdetail_book_hasRead.setOnClickListener(this);
		} else if (list_bookdetai.get(0).getHasRead().equals("")) {
			bookdetail_book_hasReading_btn.setVisibility(View.VISIBLE);
			bookdetail_book_hasRead.setVisibility(View.VISIBLE);
			bookdetail_book_hasReading_btn.setOnClickListener(this);
			bookdetail_book_hasRead.setOnClickListener(this);
		}
		bookdetail_book_authorInfo = (TextView) findViewById(R.id.bookdetail_book_authorInfo);
		// The indentation uses two full-width spaces, matching the Chinese paragraph style. The
		// brief, unlike the author info, is shown without that prefix when present.
		if (list_bookdetai.get(0).getAuthorInfo().equals("")) {
			bookdetail_book_authorInfo.setText("　　暂无简介");
		} else {
			bookdetail_book_authorInfo.setText("　　"
					+ list_bookdetai.get(0).getAuthorInfo());
		}

		bookdetail_book_brief = (TextView) findViewById(R.id.bookdetail_book_brief);
		if (list_bookdetai.get(0).getBrief().equals("")) {
			bookdetail_book_brief.setText("　　暂无简介");
		} else {
			bookdetail_book_brief
					.setText(list_bookdetai.get(0).getBrief());
		}

		bookdetail_scrollview.setVisibility(View.VISIBLE);

	}

	/**
	 * Must run after setContentView and before any response arrives, because it captures the
	 * progress views and the cart badge that the handlers and onStart use later. It also sets the
	 * "no comments" placeholder, which stays if the comment load fails.
	 */
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title_title);
		title.setText("图书详情");
		title.setVisibility(View.VISIBLE);

		title_gwc = findViewById(R.id.title_gwc);
		title_gwc_text = (TextView) findViewById(R.id.title_gwc_text);
		title_gwc.setOnClickListener(this);
		title_gwc.setVisibility(View.VISIBLE);
		title_gwc_text.setVisibility(View.GONE);

		bookdetail_progressBar_top = findViewById(R.id.bookdetail_progressBar_top);
		bookdetail_progressBar_top.setVisibility(View.VISIBLE);

		mProgress = (ProgressBar) findViewById(R.id.mProgress);
		mProgress.setVisibility(View.VISIBLE);

		mProgress_text = (TextView) findViewById(R.id.mProgress_text);
		mProgress_text.setVisibility(View.VISIBLE);

		bookdetail_book_comment = (TextView) findViewById(R.id.bookdetail_book_comment);
		bookdetail_book_comment.setText("暂无评论。");

	}

	/**
	 * Fetches the book for isbn and userId and copies each field of data into a new bean. Any
	 * missing key throws JSONException, and that path shows the empty-data text directly instead
	 * of posting a message.
	 */
	private void getBookInfoByISBN() {
		String url = getResources().getString(R.string.url) + "getBookInfoByISBN";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							// Only code "200" fills the bean. Any other code posts -200 with
							// GET_BOOKINFO_FAIL, and the handler turns that into the same "no
							// data" display.
							if (obj.getString("code").equals("200")) {
								JSONObject data = obj.getJSONObject("data");
								mBookDetailBaseBean = new BookDetailBaseBean();
								mBookDetailBaseBean.setBrief(data
										.getString("brief"));
								mBookDetailBaseBean.setHasSubscribe(data
										.getString("hasSubscribe"));
								mBookDetailBaseBean.setAuthor(data
										.getString("author"));
								mBookDetailBaseBean.setIsbn(data
										.getString("isbn"));
								mBookDetailBaseBean.setAuthorInfo(data
										.getString("authorInfo"));
								mBookDetailBaseBean.setTranslator(data
										.getString("translator"));
								mBookDetailBaseBean.setBinding(data
										.getString("binding"));
								mBookDetailBaseBean.setBookName(data
										.getString("bookName"));
								mBookDetailBaseBean.setPageNum(data
										.getString("pageNum"));
								mBookDetailBaseBean.setPublishingTime(data
										.getString("publishingTime"));
								mBookDetailBaseBean.setPrice(data
										.getString("price"));
								mBookDetailBaseBean.setHasRead(data
										.getString("hasRead"));
								mBookDetailBaseBean.setBookPic(data
										.getString("bookPic"));
								mBookDetailBaseBean.setPress(data
										.getString("press"));
								// The bean is appended, not stored at a fixed slot, so later reads
								// of get(0) see the first book loaded.
								list_bookdetai.add(mBookDetailBaseBean);
								msg.what = 200;
								msg.obj = GET_BOOKINFO_SUCCESS;
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = GET_BOOKINFO_FAIL;
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mProgress.setVisibility(View.GONE);
							mProgress_text.setText("暂无数据");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network failures skip the handler and replace the spinner with the
						// empty-data text right away.
						mProgress.setVisibility(View.GONE);
						mProgress_text.setText("暂无数据");
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));
				map.put("isbn", isbn);
				return map;
			}
		};

		// The tag lets onStop cancel this request while it is still queued.
		request.setTag("getBookInfoByISBN");
		MySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(request);

	}

	/**
	 * Loads the comments and their nested replies into list_comment and posts
	 * GET_GOODPEOPLEINFO_SUCCESS so the handler can build the rows. A missing key in any item
	 * throws JSONException. That stops the remaining items and posts no message, so the
	 * placeholder text stays.
	 */
	private void getCommentList(final int page) {
		String url = getResources().getString(R.string.url) + "getCommentList";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							// The list is cleared before the code is checked, so a non-200 reply
							// on page 1 also leaves it empty.
							if (pageNumber == 1 && list_comment != null) {
								list_comment.clear();
							}
							if (obj.getString("code").equals("200")) {
								JSONArray first_array = obj
										.getJSONArray("data");
								for (int i = 0; i < first_array.length(); i++) {
									JSONObject first_obj = first_array
											.getJSONObject(i);
									// Items that are empty JSON objects are skipped, for top-level
									// comments and for replies alike.
									if (first_obj.length() > 0) {
										mCommentBean = new GZPeopleListViewBean();
										mCommentBean.setCommentId(first_obj
												.getString("commentId"));
										mCommentBean.setMemberId(first_obj
												.getString("memberId"));
										mCommentBean.setAvatar(first_obj
												.getString("avatar"));
										// An empty nickName is replaced by "匿名", and an empty fxb
										// is stored as "0", so the views and the bundles built
										// later never get blanks for these two.
										if (!first_obj.getString("nickName")
												.equals("")) {
											mCommentBean
													.setNickName(first_obj
															.getString("nickName"));
										} else {
											mCommentBean
													.setNickName("匿名");
										}
										mCommentBean
												.setLevelType(first_obj
														.getString("levelType"));
										mCommentBean
												.setIsbn(first_obj
														.getString("isbn"));
										mCommentBean
												.setBookName(first_obj
														.getString("bookName"));
										mCommentBean
												.setHasRead(first_obj
														.getString("hasRead"));
										mCommentBean
												.setComment(first_obj
														.getString("comment"));
										mCommentBean
												.setCommentTime(first_obj
														.getString("commentTime"));
										mCommentBean
												.setPraisNumber(first_obj
														.getString("praisNumber"));
										mCommentBean
												.setCardNo(first_obj
														.getString("cardNo"));
										if (first_obj
												.getString("fxb")
												.equals("")) {
											mCommentBean.setFxb("0");
										} else {
											mCommentBean
													.setFxb(first_obj
															.getString("fxb"));
										}
										// Starts each comment in state "1". The full-text toggle
										// in initViewComment switches between "1" and "2".
										mCommentBean.setIsCkqw("1");
										mCommentBean
												.setBookPic(first_obj
														.getString("bookPic"));
										mCommentBean
												.setCardNo(first_obj
														.getString("cardNo"));

										// listLevel2 must be present as an array, even an empty
										// one. Otherwise getJSONArray throws and the parse stops.
										JSONArray second_array = first_obj
												.getJSONArray("listLevel2");

										List<GZCommentTwo> list_gz_second = new ArrayList<GZCommentTwo>();
										for (int j = 0; j < second_array
												.length(); j++) {
											GZCommentTwo mCommentTwo = new GZCommentTwo();
											JSONObject second_obj = second_array
													.getJSONObject(j);
											if (second_obj.length() > 0) {
												mCommentTwo.setCommentReplyId(second_obj
														.getString("commentReplyId"));
												mCommentTwo
														.setMemberId(second_obj
																.getString("memberId"));
												mCommentTwo
														.setAvatar(second_obj
																.getString("avatar"));
												if (!second_obj
														.getString("nickName")
														.equals("")) {
													mCommentTwo
															.setNickName(second_obj
																	.getString("nickName"));
												} else {
													mCommentTwo
															.setNickName("匿名");
												}
												mCommentTwo
														.setComment(second_obj
																.getString("comment"));
												mCommentTwo
														.setReplyTime(second_obj
																.getString("replyTime"));
												mCommentTwo
														.setReviewedMemberId(second_obj
																.getString("reviewedMemberId"));
												mCommentTwo
														.setReviewedNickName(second_obj
																.getString("reviewedNickName"));
												mCommentTwo
														.setCommentType(second_obj
																.getString("commentType"));
												mCommentTwo
														.setLevelType(second_obj
																.getString("levelType"));
												if (second_obj.getString("fxb")
														.equals("")) {
													mCommentTwo.setFxb("0");
												} else {
													mCommentTwo
															.setFxb(second_obj
																	.getString("fxb"));
												}
												mCommentTwo.setCardNo(second_obj.getString("cardNo"));
												mCommentTwo.setReviewedCardNo(second_obj.getString("reviewedCardNo"));

												list_gz_second
														.add(mCommentTwo);
											}
										}

										mCommentBean
												.setmCommentTwos(list_gz_second);

										list_comment.add(mCommentBean);
									}
								}
								msg.what = 200;
								msg.obj = GET_GOODPEOPLEINFO_SUCCESS;
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("201")) {
								msg.what = 201;
								msg.obj = "好友评论列表数据加载完成";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "好友评论列表数据失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));
				map.put("isbn", isbn);
				map.put("operType", "3");
				map.put("pageIndex", String.valueOf(page));
				// Page size 10000, so in practice one request returns all comments for page 1.
				map.put("pageNumber", "10000");
				return map;
			}
		};

		// The tag matches the cancelAll call in onStop.
		request.setTag("getBookCommentList");
		MySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(request);

	}

	/**
	 * Built while the activity is constructed on the main thread, so the Handler uses the main
	 * Looper and each branch may touch views. Returning false only lets the Handler's own
	 * handleMessage run after this callback, and this class does not override it.
	 */
	private Handler checkHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200: // 获取数据成功
				// For what 200, obj says which request succeeded. Each check compares the whole
				// string, so a message can match at most one branch.
				if (msg.obj.toString().equals(GET_BOOKINFO_SUCCESS)) {
					initView();
				}

				if (msg.obj.toString().equals(GET_GOODPEOPLEINFO_SUCCESS)) {
					initViewComment();
				}

				if (msg.obj.toString().equals(GET_SUBSCRIBEINFO_SUCCESS)) {
					showProgress(mHasSubscribeDialog_list, true);
				}

				// After a successful mark the mark buttons hide and SConfig.BookIsStart is set to
				// "FragmentBook", a shared flag that other screens can read.
				if (msg.obj.equals(TAG_HASREADING_SUCCESS)) {
					bookdetail_book_hasReading_btn
							.setVisibility(View.INVISIBLE);
					SConfig.BookIsStart = "FragmentBook";
				}

				if (msg.obj.equals(TAG_READED_SUCCESS)) {
					SConfig.BookIsStart = "FragmentBook";
					bookdetail_book_hasReading_btn
							.setVisibility(View.INVISIBLE);
					bookdetail_book_hasRead.setVisibility(View.INVISIBLE);
				}

				// These two tags come back from GetIsCanDoante once the donation check passes.
				// arg1 carries the chosen row and arg2 the quantity as an int, which is turned
				// back into a string. For example, a quantity of 3 is sent as arg2 3 and becomes
				// "3" again.
				if (msg.obj.toString().equals(DONORS_BOOK_TO_SHOPPING)) {
					AddSubcribe(wdName, String.valueOf(msg.arg2), msg.arg1);
				}

				if (msg.obj.toString().equals(DIRECT_SETTEMENT)) {
					GoSubscribe(String.valueOf(msg.arg2), msg.arg1);
				}
				break;
			// Only the book-load failure and the store-list failure change the screen. The mark
			// failure and comment failure strings fall through without any effect.
			case -200: // 获取数据失败
				if (msg.obj.toString().equals(GET_BOOKINFO_FAIL)) {
					mProgress.setVisibility(View.GONE);
					mProgress_text.setText("暂无数据");
				}
				if (msg.obj.toString().equals(GET_SUBSCRIBEINFO_FAIL)) {
					showProgress(true, "SubscribeFail");
				}

				break;
			// The donation check failed. The server's message text is shown in CannotDoanteDialog.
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
	 * Builds one inflated row per comment in list_comment and appends each row to
	 * bookdetail_book_comment_listview without removing what is already there. The first two
	 * replies go in an always-visible container, and the rest go in a second container that a
	 * toggle shows and hides.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	protected void initViewComment() {

		final LayoutInflater inflater = LayoutInflater.from(this);
		final LayoutInflater layoutInflater = LayoutInflater.from(this);

		LinearLayout layout_comment = (LinearLayout) findViewById(R.id.bookdetail_book_comment_listview);

		// position_i is a final copy of i, so each click listener reads its own comment from
		// list_comment when tapped.
		for (int i = 0; i < list_comment.size(); i++) {
			final int position_i = i;

			RelativeLayout layout_comment_item = (RelativeLayout) inflater
					.inflate(R.layout.gzcomment_listview_item, null)
					.findViewById(R.id.comment_relative);

			CircularImage gz_first_item_img = (CircularImage) layout_comment_item
					.findViewById(R.id.gz_first_item_img);
			TextView gz_first_item_nickname = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_nickname);
			ImageView gz_first_item_sl_img = (ImageView) layout_comment_item
					.findViewById(R.id.gz_first_item_sl_img);
			ImageView gz_first_item_star = (ImageView) layout_comment_item
					.findViewById(R.id.gz_first_item_star);
			TextView gz_first_item_bookname = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_bookname);
			TextView gz_first_item_hasRead_btn = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_hasRead_btn);
			TextView gz_first_item_commentTime = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_commentTime);
			final TextView gz_first_item_comment = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_comment);
			final TextView gz_first_item_ckqw = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_ckqw);
			ImageView gz_first_item_share = (ImageView) layout_comment_item
					.findViewById(R.id.gz_first_item_share);
			TextView gz_first_item_pinlun = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_pinlun);
			final TextView gz_first_item_praiseNumber = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_praiseNumber);
			ImageView gz_first_item_praiseNumber_img = (ImageView) layout_comment_item
					.findViewById(R.id.gz_first_item_praiseNumber_img);
			TextView gz_first_item_delete = (TextView) layout_comment_item
					.findViewById(R.id.gz_first_item_delete);

			final View gzcomment_second_relative_down = layout_comment_item
					.findViewById(R.id.gzcomment_second_relative_down);
			final ImageView gzcomment_second_relative_down_img = (ImageView) layout_comment_item
					.findViewById(R.id.gzcomment_second_relative_down_img);

			gz_first_item_delete.setVisibility(View.GONE);

			// Avatars without a host use the hy_mr_picture drawable. Otherwise the shared
			// ImageLoader fetches the picture, with that drawable as placeholder and error image.
			if (Uri.parse(list_comment.get(i).getAvatar()).getHost() == null) {
				gz_first_item_img
						.setBackgroundResource(R.drawable.hy_mr_picture);
			} else {
				ImageListener listener = ImageLoader.getImageListener(
						gz_first_item_img, R.drawable.hy_mr_picture,
						R.drawable.hy_mr_picture);
				MySingleton.getInstance(getApplicationContext())
						.getImageLoader()
						.get(list_comment.get(i).getAvatar(), listener);
			}

			// Tapping the avatar opens GoodPeopleDetailActivity with the commenter's id, avatar,
			// fxb, level, nickname and cardNo taken from this comment.
			gz_first_item_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putString("FriendId", list_comment.get(position_i)
							.getMemberId());
					bundle.putString("Avatar", list_comment.get(position_i)
							.getAvatar());
					bundle.putString("Fxb", list_comment.get(position_i)
							.getFxb());
					bundle.putString("LevelType", list_comment
							.get(position_i).getLevelType());
					bundle.putString("NickName", list_comment
							.get(position_i).getNickName());
					bundle.putString("cardNo", list_comment
							.get(position_i).getCardNo());
					Tools.start_activity(BookDetailActivity.this,
							GoodPeopleDetailActivity.class, bundle);
				}
			});

			gz_first_item_nickname.setText(list_comment.get(i).getNickName());

			gz_first_item_sl_img.setVisibility(View.GONE);

			// A levelType of "" or "0" hides the star. "1" to "5" each pick the matching star
			// drawable. Any other value leaves the layout's default star.
			if (list_comment.get(i).getLevelType().equals("")) {
				gz_first_item_star.setVisibility(View.INVISIBLE);
			} else if (list_comment.get(i).getLevelType().equals("0")) {
				gz_first_item_star.setVisibility(View.INVISIBLE);
			} else if (list_comment.get(i).getLevelType().equals("1")) {
				gz_first_item_star.setBackgroundResource(R.drawable.star_one);
			} else if (list_comment.get(i).getLevelType().equals("2")) {
				gz_first_item_star.setBackgroundResource(R.drawable.star_two);
			} else if (list_comment.get(i).getLevelType().equals("3")) {
				gz_first_item_star.setBackgroundResource(R.drawable.star_three);
			} else if (list_comment.get(i).getLevelType().equals("4")) {
				gz_first_item_star.setBackgroundResource(R.drawable.star_four);
			} else if (list_comment.get(i).getLevelType().equals("5")) {
				gz_first_item_star.setBackgroundResource(R.drawable.star_five);
			}

			gz_first_item_bookname.setVisibility(View.GONE);

			gz_first_item_hasRead_btn.setVisibility(View.GONE);

			gz_first_item_commentTime.setText("　　"
					+ list_comment.get(i).getCommentTime());

			gz_first_item_comment.setText(list_comment.get(i).getComment());

			// Only comments longer than 100 characters get the full-text toggle. Tapping it flips
			// isCkqw: "1" expands to unlimited lines and changes the label, and "2" collapses back
			// to 4 lines.
			if (list_comment.get(i).getComment().length() > 100) {
				gz_first_item_ckqw.setVisibility(View.VISIBLE);
				gz_first_item_ckqw.setText("全文");
				gz_first_item_ckqw.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						if (list_comment.get(position_i)
								.getIsCkqw().equals("1")) {
							list_comment.get(position_i).setIsCkqw("2");
							gz_first_item_ckqw.setText("收起");
							gz_first_item_comment
									.setMaxLines(Integer.MAX_VALUE);
							gz_first_item_comment.requestLayout();
						} else if (list_comment.get(position_i)
								.getIsCkqw().equals("2")) {
							list_comment.get(position_i).setIsCkqw("1");
							gz_first_item_ckqw.setText("全文");
							gz_first_item_comment.setMaxLines(4);
							gz_first_item_comment.requestLayout();
						}

					}
				});
			} else {
				gz_first_item_ckqw.setVisibility(View.GONE);
			}

			gz_first_item_share.setVisibility(View.GONE);

			gz_first_item_pinlun.setVisibility(View.GONE);

			gz_first_item_praiseNumber.setVisibility(View.GONE);

			gz_first_item_praiseNumber_img.setVisibility(View.GONE);

			// layout_lin_fl holds replies 0 and 1. layout_lin_second holds reply 2 and later, and
			// it starts hidden.
			final LinearLayout layout_lin_fl = (LinearLayout) layout_comment_item
					.findViewById(R.id.gz_second_relative_btn);

			final LinearLayout layout_lin_second = (LinearLayout) layout_comment_item
					.findViewById(R.id.gz_second_relative_btn_second);

			for (int j = 0; j < list_comment.get(position_i)
					.getmCommentTwos().size(); j++) {

				final int position_j = j;

				// With 5 replies, indexes 0 and 1 go to layout_lin_fl and indexes 2, 3 and 4 go to
				// layout_lin_second. The two branches build the reply text the same way.
				if (j < 2) {
					LinearLayout layout_item = (LinearLayout) layoutInflater
							.inflate(R.layout.bookdetail_comment_second_item,
									null)
							.findViewById(R.id.bookdetail_comment_second_item_id);

					final TextView bookdetail_second_member_comment = (TextView) layout_item
							.findViewById(R.id.bookdetail_second_member_comment);

					String nickName_one = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getNickName();
					String FriendId = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getMemberId();
					String ReviewedFriendId = list_comment.get(position_i)
							.getmCommentTwos().get(position_j)
							.getReviewedMemberId();
					String Avatar = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getAvatar();
					String Fxb = list_comment.get(position_i).getmCommentTwos()
							.get(position_j).getFxb();
					String LevelType = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getLevelType();
					String ReviewedNickName = list_comment.get(position_i)
							.getmCommentTwos().get(position_j)
							.getReviewedNickName();
					String cardNo = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getCardNo();
					String reviewedCardNo = list_comment.get(position_i)
							.getmCommentTwos().get(position_j)
							.getReviewedCardNo();

					// commentType "1" shows "nickname : text". commentType "2" adds "回复" and the
					// nickname of the person replied to, drawn in reading_zhuse. Any other type
					// leaves the inflated text as it is.
					if (list_comment.get(position_i).getmCommentTwos()
							.get(position_j).getCommentType().equals("1")) {

						SpannableString span_nickName_one = new SpannableString(
								nickName_one);
						ClickableSpan click_nickName_one = new ShuoMClickableSpan(
								nickName_one, FriendId, Avatar, Fxb, LevelType,
								BookDetailActivity.this, cardNo, "bookdetail");
						// The ClickableSpan covers the whole nickname, so a tap anywhere on the
						// name reaches ShuoMClickableSpan. The "bookdetail" argument is passed
						// through to that class.
						span_nickName_one.setSpan(click_nickName_one, 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_nickName_one.setSpan(new AbsoluteSizeSpan(
								(int) getResources().getDimension(
										R.dimen.y28)), 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						bookdetail_second_member_comment.setText("");
						bookdetail_second_member_comment
								.append(span_nickName_one);
						bookdetail_second_member_comment.append(" : ");
						bookdetail_second_member_comment.append(list_comment
								.get(position_i).getmCommentTwos()
								.get(position_j).getComment());
						// Without LinkMovementMethod a TextView does not pass taps on to its
						// ClickableSpans.
						bookdetail_second_member_comment
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					} else if (list_comment.get(position_i).getmCommentTwos()
							.get(position_j).getCommentType().equals("2")) {

						SpannableString span_nickName_one = new SpannableString(
								nickName_one);
						ClickableSpan click_nickName_one = new ShuoMClickableSpan(
								nickName_one, FriendId, Avatar, Fxb, LevelType,
								BookDetailActivity.this, cardNo, "bookdetail");
						span_nickName_one.setSpan(click_nickName_one, 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_nickName_one.setSpan(new AbsoluteSizeSpan(
								(int) getResources().getDimension(
										R.dimen.y28)), 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						// The replied-to name gets its own ClickableSpan built from
						// reviewedMemberId and reviewedCardNo, with "GZPeople" as the last
						// argument.
						SpannableString span_ReviewedNickName = new SpannableString(
								ReviewedNickName);
						ClickableSpan click_nickName_review = new ShuoMClickableSpan(
								ReviewedNickName, ReviewedFriendId, Avatar,
								Fxb, LevelType, BookDetailActivity.this,
								reviewedCardNo, "GZPeople");
						span_ReviewedNickName.setSpan(click_nickName_review, 0,
								ReviewedNickName.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_ReviewedNickName.setSpan(new ForegroundColorSpan(
								getResources().getColor(R.color.reading_zhuse)),
								0, span_ReviewedNickName.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						span_ReviewedNickName.setSpan(new AbsoluteSizeSpan(
								(int) getResources().getDimension(
										R.dimen.y28)), 0,
								ReviewedNickName.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						bookdetail_second_member_comment.setText("");
						bookdetail_second_member_comment
								.append(span_nickName_one);
						bookdetail_second_member_comment.append(" 回复 ");
						bookdetail_second_member_comment
								.append(span_ReviewedNickName);
						bookdetail_second_member_comment.append(" : ");
						bookdetail_second_member_comment.append(list_comment
								.get(position_i).getmCommentTwos()
								.get(position_j).getComment());
						bookdetail_second_member_comment
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					}

					layout_lin_fl.addView(layout_item);

				} else if (j > 1) {

					// Same text building as the branch above, but the row goes into the hidden
					// container for replies after the second.
					LinearLayout layout_item_second = (LinearLayout) layoutInflater
							.inflate(R.layout.bookdetail_comment_second_item,
									null)
							.findViewById(R.id.bookdetail_comment_second_item_id);

					final TextView bookdetail_second_member_comment = (TextView) layout_item_second
							.findViewById(R.id.bookdetail_second_member_comment);

					String nickName_one = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getNickName();
					String FriendId = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getMemberId();
					String ReviewedFriendId = list_comment.get(position_i)
							.getmCommentTwos().get(position_j)
							.getReviewedMemberId();
					String Avatar = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getAvatar();
					String Fxb = list_comment.get(position_i).getmCommentTwos()
							.get(position_j).getFxb();
					String LevelType = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getLevelType();
					String ReviewedNickName = list_comment.get(position_i)
							.getmCommentTwos().get(position_j)
							.getReviewedNickName();
					String cardNo = list_comment.get(position_i)
							.getmCommentTwos().get(position_j).getCardNo();
					String reviewedCardNo = list_comment.get(position_i)
							.getmCommentTwos().get(position_j)
							.getReviewedCardNo();

					if (list_comment.get(position_i).getmCommentTwos()
							.get(position_j).getCommentType().equals("1")) {

						SpannableString span_nickName_one = new SpannableString(
								nickName_one);
						ClickableSpan click_nickName_one = new ShuoMClickableSpan(
								nickName_one, FriendId, Avatar, Fxb, LevelType,
								BookDetailActivity.this, cardNo, "bookdetail");
						span_nickName_one.setSpan(click_nickName_one, 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_nickName_one.setSpan(new AbsoluteSizeSpan(
								(int) getResources().getDimension(
										R.dimen.y28)), 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						bookdetail_second_member_comment.setText("");
						bookdetail_second_member_comment
								.append(span_nickName_one);
						bookdetail_second_member_comment.append(":");
						bookdetail_second_member_comment.append(list_comment
								.get(position_i).getmCommentTwos()
								.get(position_j).getComment());
						bookdetail_second_member_comment
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					} else if (list_comment.get(position_i).getmCommentTwos()
							.get(position_j).getCommentType().equals("2")) {

						SpannableString span_nickName_one = new SpannableString(
								nickName_one);
						ClickableSpan click_nickName_one = new ShuoMClickableSpan(
								nickName_one, FriendId, Avatar, Fxb, LevelType,
								BookDetailActivity.this, cardNo, "bookdetail");
						span_nickName_one.setSpan(click_nickName_one, 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_nickName_one.setSpan(new AbsoluteSizeSpan(
								(int) getResources().getDimension(
										R.dimen.y28)), 0,
								nickName_one.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						SpannableString span_ReviewedNickName = new SpannableString(
								ReviewedNickName);
						ClickableSpan click_nickName_review = new ShuoMClickableSpan(
								ReviewedNickName, ReviewedFriendId, Avatar,
								Fxb, LevelType, BookDetailActivity.this,
								reviewedCardNo, "GZPeople");
						span_ReviewedNickName.setSpan(click_nickName_review, 0,
								ReviewedNickName.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_ReviewedNickName.setSpan(new ForegroundColorSpan(
								getResources().getColor(R.color.reading_zhuse)),
								0, span_ReviewedNickName.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						span_ReviewedNickName.setSpan(new AbsoluteSizeSpan(
								(int) getResources().getDimension(
										R.dimen.y28)), 0,
								ReviewedNickName.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						bookdetail_second_member_comment.setText("");
						bookdetail_second_member_comment
								.append(span_nickName_one);
						bookdetail_second_member_comment.append(" 回复 ");
						bookdetail_second_member_comment
								.append(span_ReviewedNickName);
						bookdetail_second_member_comment.append(" : ");
						bookdetail_second_member_comment.append(list_comment
								.get(position_i).getmCommentTwos()
								.get(position_j).getComment());
						bookdetail_second_member_comment
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					}

					layout_lin_second.addView(layout_item_second);
				}
				// This runs on every pass of the loop, so the overflow container stays hidden
				// until the user taps the toggle.
				layout_lin_second.setVisibility(View.GONE);

			}

			// The expand control shows only when there are at least 3 replies, which is exactly
			// when layout_lin_second has children.
			if (list_comment.get(position_i)
					.getmCommentTwos().size() < 3) {
				gzcomment_second_relative_down.setVisibility(View.GONE);
			} else {
				gzcomment_second_relative_down.setVisibility(View.VISIBLE);
			}

			gzcomment_second_relative_down
					.setOnClickListener(new OnClickListener() {

						// Each row's listener keeps its own isDown flag, so expanding one comment
						// does not affect another.
						boolean isDown = false;

						@Override
						public void onClick(View v) {
							if (!isDown) {
								layout_lin_second.setVisibility(View.VISIBLE);
								gzcomment_second_relative_down_img
										.setBackgroundResource(R.drawable.up_hui);
								isDown = true;
							} else if (isDown) {
								layout_lin_second.setVisibility(View.GONE);
								gzcomment_second_relative_down_img
										.setBackgroundResource(R.drawable.drow_hui);
								isDown = false;
							}

						}
					});

			layout_comment.addView(layout_comment_item);
		}

	}

	/**
	 * Shared click handler for the title bar, the action button, the two mark buttons and the
	 * cover image. Each network action is tried only when Tools.isConnectingToInternet reports a
	 * connection. Otherwise the failure dialog is shown with type "ConnectingError".
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_gwc:
			Tools.startActivity(this, ShoppingActivity.class);
			break;
		// The action button first loads the store list. The picker dialog opens from the handler
		// only after that list arrives.
		case R.id.bookdetail_book_hasSubscribe:
			if (Tools.isConnectingToInternet(BookDetailActivity.this)) {
				getDialogInfo();
			} else {
				showProgress(true, "ConnectingError");
			}

			break;
		case R.id.bookdetail_book_hasReading_btn:
			if (Tools.isConnectingToInternet(BookDetailActivity.this)) {
				showDeleteDialog("isHasRead");
			} else {
				showProgress(true, "ConnectingError");
			}

			break;
		case R.id.bookdetail_book_hasRead:
			if (Tools.isConnectingToInternet(BookDetailActivity.this)) {
				showDeleteDialog("isReaded");
			} else {
				showProgress(true, "ConnectingError");
			}

			break;
		case R.id.bookdetail_book_img:

			// Opens ImagePagerActivity with a one-item URL array holding the cover picture and
			// passes an image_index of 1.
			String[] arr_list = { list_bookdetai.get(0).getBookPic() };

			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", arr_list);
			intent.putExtra("image_index", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the stores for this ISBN into mHasSubscribeDialog_list and then posts
	 * GET_SUBSCRIBEINFO_SUCCESS, or GET_SUBSCRIBEINFO_FAIL for a non-200 code. Parse and network
	 * errors show a toast chosen by storeType, and no dialog opens.
	 */
	private void getDialogInfo() {
		String url = getResources().getString(R.string.url)
				+ "getStoresByISBN";

		final StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							// The old rows are cleared before the code is checked, so a failed
							// reload never leaves stale stores behind for positions to index.
							if (mHasSubscribeDialog_list != null) {
								if (mHasSubscribeDialog_list.size() > 0) {
									mHasSubscribeDialog_list.clear();
								}
							}

							if (obj.getString("code").equals("200")) {
								JSONArray data = obj.getJSONArray("data");

								for (int i = 0; i < data.length(); i++) {
									JSONObject data_obj = data.getJSONObject(i);
									// With a storeType extra, only the row whose storeId equals
									// the intent's storeId is kept, and nothing is kept if storeId
									// is empty. Without the extra, every store row is kept with
									// its own fxbPercent.
									if (getIntent().hasExtra("storeType")) {
										if (!storeId.equals("")) {
											if (data_obj.get("storeId").equals(
													storeId)) {
												dialog_map = new HashMap<String, Object>();
												dialog_map.put("storeName",
														data_obj.get("storeName"));
												dialog_map.put("storeId",
														data_obj.get("storeId"));
												// For storeType "2" the dialog's fxbPercent slot is
												// filled from jfPercent, so the code that reads
												// "fxbPercent" later gets that value for donation
												// stores.
												if (storeType.equals("1")) {
													dialog_map.put("fxbPercent",
															data_obj.get("fxbPercent"));
													canDaonteNum_str = "";
												} else if (storeType
														.equals("2")) {
													dialog_map
															.put("fxbPercent",
																	data_obj.get("jfPercent"));
													canDaonteNum_str = data_obj.getString("canDaonteNum");
												}
												dialog_map.put("rjPayPercent",
														data_obj.get("rjPayPercent"));
												mHasSubscribeDialog_list
														.add(dialog_map);
											}
										}

									} else {
										dialog_map = new HashMap<String, Object>();
										dialog_map.put("storeName",
												data_obj.get("storeName"));
										dialog_map.put("storeId",
												data_obj.get("storeId"));

										dialog_map.put("fxbPercent",
												data_obj.get("fxbPercent"));
										dialog_map.put("rjPayPercent",
												data_obj.get("rjPayPercent"));
										mHasSubscribeDialog_list
												.add(dialog_map);
									}
								}
								msg.what = 200;
								msg.obj = GET_SUBSCRIBEINFO_SUCCESS;
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = GET_SUBSCRIBEINFO_FAIL;
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (storeType.equals("1")) {
								Toast.makeText(BookDetailActivity.this,
										"由于系统网络繁忙，获取认购分享信息失败！",
										Toast.LENGTH_SHORT).show();
							} else if (storeType.equals("2")) {
								Toast.makeText(BookDetailActivity.this,
										"由于系统网络繁忙，获取认捐分享信息失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (storeType.equals("1")) {
							Toast.makeText(BookDetailActivity.this,
									"由于系统网络繁忙，获取认购分享信息失败！", Toast.LENGTH_SHORT)
									.show();
						} else if (storeType.equals("2")) {
							Toast.makeText(BookDetailActivity.this,
									"由于系统网络繁忙，获取认捐分享信息失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}) {
			// 这里是添加参数，可以添加多个
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Only isbn is sent. The store list does not depend on userId.
				Map<String, String> map = new HashMap<String, String>();
				map.put("isbn", isbn);
				return map;
			}
		};
		request.setTag("getStoresByISBN");
		MySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(request);
	}

	/**
	 * Opens the store picker for list and keeps it in mHasSubscribeDialog. Any earlier picker is
	 * cancelled first, so only one is ever open.
	 */
	protected void showProgress(List<Map<String, Object>> list,
			final boolean show) {
		if (mHasSubscribeDialog != null) {
			mHasSubscribeDialog.cancel();
		}
		HasSubscribeDialog.DialogClickListener mDialogClickListener = new HasSubscribeDialog.DialogClickListener() {
			// The dialog reports the chosen store name, quantity and row index here. Both action
			// buttons read these fields, so getText must have been called before they act.
			@Override
			public void getText(String wdname, String numbers, int position) {
				wdName = wdname;
				number = numbers;
				position_chose = position;
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dimiss_btn:
					mHasSubscribeDialog.dismiss();
					break;
				case R.id.add_subscribe:
					// When storeType is "2", the action first asks the server through
					// GetIsCanDoante and continues through the handler only if the check passes.
					// Every other case acts at once.
					if (getIntent().hasExtra("storeType")) {
						if (storeType.equals("2")) {
							GetIsCanDoante(number, position_chose, DONORS_BOOK_TO_SHOPPING);
						} else {
							AddSubcribe(wdName, number, position_chose);
						}
					} else {
						AddSubcribe(wdName, number, position_chose);
					}

					break;
				case R.id.go_subscribe:
					if (getIntent().hasExtra("storeType")) {
						if (storeType.equals("2")) {
							GetIsCanDoante(number, position_chose, DIRECT_SETTEMENT);
						} else {
							GoSubscribe(number, position_chose);
						}
					} else {
						GoSubscribe(number, position_chose);
					}

					break;
				default:
					break;
				}
			}
		};

		String titleName = list_bookdetai.get(0).getBookName();

		// With a storeType extra, the dialog gets storeType, "wdyes" and the stored
		// canDaonteNum_str. Without it, the dialog gets "1", "wdno" and "".
		if (getIntent().hasExtra("storeType")) {
			mHasSubscribeDialog = new HasSubscribeDialog(this, list,
					mDialogClickListener, titleName, storeType, "wdyes", canDaonteNum_str);
		} else {
			mHasSubscribeDialog = new HasSubscribeDialog(this, list,
					mDialogClickListener, titleName, "1", "wdno", "");
		}

		mHasSubscribeDialog.setCanceledOnTouchOutside(false);
		mHasSubscribeDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeDialog.getWindow()
				.getAttributes();
		// The dialog is sized from the stored screen size: full width and half the height. For
		// example, a stored height of 1920 gives 960. If the sizes were never saved, both values
		// fall back to 0.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = (preferences.getInt("screen_height", 0)) / 2;
		mHasSubscribeDialog.getWindow().setAttributes(lp);
		mHasSubscribeDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on every return to the screen, for example coming back from ShoppingActivity. It
	 * recounts the rows stored for this user through queryGWCNumbers so the title badge stays
	 * current.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(this);
		int gwcNumber = mDatabaseAdapter.queryGWCNumbers(preferences
				.getString("userId", ""));
		mDatabaseAdapter.close();

		// The title_gwc icon is always shown. Only the number badge hides when the count is 0 or
		// less.
		if (gwcNumber > 0) {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumber));
			title_gwc_text.setVisibility(View.VISIBLE);
		} else {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels the two loading requests by their tags and removes every message still queued on
	 * checkHandler. This stops a response already posted from rebuilding views after the screen
	 * has stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("getBookCommentList");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("getBookInfoByISBN");
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	/**
	 * Starts SettlementActivity for the chosen store row, passing its storeId, fxbPercent and
	 * rjPayPercent plus the book's isbn and price. position must be a valid index into
	 * mHasSubscribeDialog_list.
	 */
	protected void GoSubscribe(String number, int position) {
		Bundle bundle = new Bundle();
		bundle.putString("type", "直接结算");
		bundle.putString("wdId", mHasSubscribeDialog_list.get(position)
				.get("storeId").toString());
		bundle.putString("fxbPercent", mHasSubscribeDialog_list.get(position)
				.get("fxbPercent").toString());
		bundle.putString("rjPayPercent", mHasSubscribeDialog_list.get(position)
				.get("rjPayPercent").toString());
		bundle.putString("isbn", list_bookdetai.get(0).getIsbn());
		bundle.putString("price", list_bookdetai.get(0).getPrice());
		bundle.putString("number", number);
		// Reassigns the storeType field: it becomes the extra when one was given, and "1"
		// otherwise. This value is then passed to SettlementActivity.
		if (getIntent().hasExtra("storeType")) {
			storeType = getIntent().getStringExtra("storeType");
		} else {
			storeType = "1";
		}
		bundle.putString("storeType", storeType);
		Tools.start_activity(this, SettlementActivity.class, bundle);
		mHasSubscribeDialog.dismiss();
	}

	/**
	 * Writes the chosen book and store through DatabaseAdapter.updateGWCInfo, refreshes the title
	 * badge, closes the picker and shows a toast. Each adapter is closed right after its single
	 * use.
	 */
	protected void AddSubcribe(String wdname, String numbers, int position) {
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(this);
		String userId = preferences.getString("userId", "");
		String wdId = mHasSubscribeDialog_list.get(position).get("storeId")
				.toString();
		String wdName = wdname;
		String number = numbers;
		String comeFxb = mHasSubscribeDialog_list.get(position)
				.get("fxbPercent").toString();
		String bookPic = list_bookdetai.get(0).getBookPic();
		String bookName = list_bookdetai.get(0).getBookName();
		String isbn = list_bookdetai.get(0).getIsbn();
		String author = list_bookdetai.get(0).getAuthor();
		String press = list_bookdetai.get(0).getPress();
		String price = list_bookdetai.get(0).getPrice();
		// The canDaonteNum column is always written as "-1" here, whatever value the store row
		// had.
		String canDaonteNum = "-1";
		String rjPayPercent = mHasSubscribeDialog_list.get(position)
				.get("rjPayPercent").toString();

		// The row is written with storeType when the extra was given, and with "1" otherwise, the
		// same default GoSubscribe uses.
		if (getIntent().hasExtra("storeType")) {
			mDatabaseAdapter.updateGWCInfo(userId, storeType, wdId, wdName,
					bookPic, bookName, isbn, author, press, price, number,
					comeFxb, canDaonteNum, rjPayPercent);
		} else {
			mDatabaseAdapter.updateGWCInfo(userId, "1", wdId, wdName, bookPic,
					bookName, isbn, author, press, price, number, comeFxb,
					canDaonteNum, rjPayPercent);
		}

		mDatabaseAdapter.close();

		// The count is read after the write has finished and its adapter is closed, so the badge
		// includes the row just written.
		DatabaseAdapter mDatabaseAdapter2 = new DatabaseAdapter(this);
		int gwcNumber = mDatabaseAdapter2.queryGWCNumbers(preferences
				.getString("userId", ""));
		mDatabaseAdapter2.close();

		if (gwcNumber > 0) {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumber));
			title_gwc_text.setVisibility(View.VISIBLE);
		} else {
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}

		mHasSubscribeDialog.dismiss();
		Toast.makeText(this, "已添加到购物车", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Marks the book for the current user. type "想读" is sent as markType "1" and "已读" as markType
	 * "2". On code 200 the handler gets TAG_HASREADING_SUCCESS or TAG_READED_SUCCESS, which hide
	 * the matching buttons.
	 */
	protected void getMarkBook(final String type) {
		String url = getResources().getString(R.string.url) + "markBook";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								if (type.equals("想读")) {
									msg.obj = TAG_HASREADING_SUCCESS;
								} else if (type.equals("已读")) {
									msg.obj = TAG_READED_SUCCESS;
								}
								checkHandler.sendMessage(msg);
							} else {
								// A non-200 reply posts a -200 message with an obj string the
								// handler does not check for, so the screen stays unchanged.
								msg.what = -200;
								msg.obj = "标记失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse errors skip the handler and show a toast naming the failed
							// mark type.
							if (type.equals("想读")) {
								Toast.makeText(BookDetailActivity.this,
										"标记想读失败，请重新操作!", Toast.LENGTH_SHORT)
										.show();
							} else if (type.equals("已读")) {
								Toast.makeText(BookDetailActivity.this,
										"标记已读失败，请重新操作!", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));
				map.put("isbn", isbn);
				if (type.equals("想读")) {
					map.put("markType", "1");
				} else if (type.equals("已读")) {
					map.put("markType", "2");
				}
				return map;
			}
		};

		request.setTag("markBook");
		MySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(request);
	}

	/**
	 * Shows the single-button HasSubscribeFailDialog for type, which callers pass as
	 * "ConnectingError" or "SubscribeFail". Any earlier one is cancelled first, and the dialog is
	 * sized like the store picker.
	 */
	private void showProgress(final boolean show, final String type) {
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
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
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, type);
		mHasSubscribeFailDialog.setCanceledOnTouchOutside(false);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = (preferences.getInt("screen_height", 0)) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

	/**
	 * Asks the user to confirm a mark. type "isHasRead" leads to getMarkBook("想读") and "isReaded"
	 * to getMarkBook("已读"). A negative answer only dismisses the dialog.
	 */
	private void showDeleteDialog(final String type) {
		if (mIsDeleteDialog != null) {
			mIsDeleteDialog.cancel();
		}
		IsDeleteDialog.OnDeleteDialogListener deleteDialogListener = new IsDeleteDialog.OnDeleteDialogListener() {
			@Override
			public void getIsDelete(Boolean isAdd) {

				if (isAdd) {
					if (type.equals("isHasRead")) {
						getMarkBook("想读");
						mIsDeleteDialog.dismiss();
					} else if (type.equals("isReaded")) {
						getMarkBook("已读");
						mIsDeleteDialog.dismiss();
					}
				} else {
					mIsDeleteDialog.dismiss();
				}

			}
		};

		// The dialog title is the book name, so this needs list_bookdetai to hold the loaded book.
		String titleName = list_bookdetai.get(0).getBookName();
		mIsDeleteDialog = new IsDeleteDialog(this, deleteDialogListener,
				titleName, type);
		mIsDeleteDialog.setCanceledOnTouchOutside(false);
		mIsDeleteDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		// This dialog is a third of the stored screen height, for example 640 for 1920, and has no
		// bottom padding, unlike the other dialogs.
		lp.height = (preferences.getInt("screen_height", 0)) / 3;
		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	/**
	 * Asks the server whether this quantity may be donated from the chosen store. On code 200 it
	 * posts type back with what 200, and the handler then calls AddSubcribe or GoSubscribe. Any
	 * other code posts -201 with the server's message for CannotDoanteDialog.
	 */
	protected void GetIsCanDoante(final String number, final int position_chose, final String type) {
		String url = getResources().getString(R.string.url) + "isCanDoante";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = type;
								msg.arg1 = position_chose;
								// number must parse as an int so that it can travel in arg2. The
								// handler turns it back into a string.
								msg.arg2 = Integer.valueOf(number);
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -201;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BookDetailActivity.this, "数据异常，请稍后再试!",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(BookDetailActivity.this, "网络繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// The whole body is sent as a single "json" form field that holds the array built
				// by setJsonArray.
				map.put("json", setJsonArray(number, position_chose));

				return map;
			}
		};

		// This tag is not among those cancelled in onStop.
		request.setTag("isCanDoante");
		MySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(request);

	}

	/**
	 * Builds a one-element array holding isbn, storeId and num, and returns it as text. If a put
	 * throws, the exception is printed and whatever had been added so far is still returned.
	 */
	private String setJsonArray(String num, int position) {
		JSONArray obj_array = new JSONArray();
		JSONObject obj_list = new JSONObject();
		try {
			obj_list.put("isbn", list_bookdetai.get(0).getIsbn());
			// the store is taken from the currently chosen dialog position
			obj_list.put("storeId",
					mHasSubscribeDialog_list.get(position_chose).get("storeId")
							.toString());
			obj_list.put("num", num);
			obj_array.put(obj_list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, a book whose chosen store row has storeId S and num "2" gives
		// [{"isbn":…,"storeId":"S","num":"2"}].
		return obj_array.toString();
	}

	/**
	 * Shows the server's refusal text in CannotDoanteDialog. Any earlier instance is cancelled
	 * first, and it is sized at full width and half the stored screen height, like the store
	 * picker.
	 */
	private void showCannotDanteDialog(boolean show, String message) {
		if (mCannotDoanteDialog != null) {
			mCannotDoanteDialog.cancel();
		}
		mCannotDoanteDialog = new CannotDoanteDialog(this, message);
		mCannotDoanteDialog.setCanceledOnTouchOutside(false);
		mCannotDoanteDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mCannotDoanteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = (preferences.getInt("screen_height", 0)) / 2;
		mCannotDoanteDialog.getWindow().setAttributes(lp);
		mCannotDoanteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}

}
