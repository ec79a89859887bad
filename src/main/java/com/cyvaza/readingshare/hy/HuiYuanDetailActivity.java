/*
 * Shows and edits a member's profile. When opened with a member id, it fetches that member's
 * record, fills the form from it, lets the user pick an avatar from the camera or album and upload
 * it, and posts the edited form back. The Volley and FinalHttp callbacks turn each network result
 * into a Message on checkHandler. The message's what code (200 or -200) and its obj text decide
 * which UI step runs next. The "activity" intent extra puts the screen into post-registration
 * mode: the right title button skips to IndexFragment and a separate submit button sends the form
 * with type "1". Otherwise the right button saves with type "2".
 */
package com.cyvaza.readingshare.hy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.HuiYuanDetailsBean;
import com.cyvaza.readingshare.bean.Path;
import com.cyvaza.readingshare.tools.AddLengthFilter;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.camde.FeedbackActionSheet;
import com.cyvaza.readingshare.tools.camde.FileUtil;
import com.cyvaza.readingshare.tools.camde.ImageUtil;
import com.cyvaza.readingshare.tools.camde.IntentCenter;
import com.cyvaza.readingshare.tools.datapick.DatePickDialogUtil;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the action-sheet callback that picks the avatar source, and
 * as the dialog cancel listener.
 */
public class HuiYuanDetailActivity extends Activity implements FeedbackActionSheet.OnActionSheetSelected,
		View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Request codes passed to startActivityForResult in OnClick and matched in onActivityResult to
	 * tell album results from camera results.
	 */
	public static final int REQ_CODE_ALBUM = 1;
	public static final int REQ_CODE_CAMERA = 2;
	/**
	 * Holds the picked album file path in src and a target file path in dst. After a successful
	 * upload, showImage displays one of them, chosen by upload_type.
	 */
	private Path mPath = new Path();

	public RelativeLayout detail_radio_sex;
	private View detail_radio_boy, detail_radio_girl,detail_birthday_lin, detail_tuj_lin;
	private ImageView detail_radio_boy_img, detail_radio_girl_img;
	private TextView detail_phone_btn, hydetail_register_summit, title, save;
	private View back,check_way;
	private EditText detail_name_text, detail_nichen_text, detail_mailbox_text, detail_qq_text, detail_occ_text, detail_city_text;
	/**
	 * Stays empty until an avatar is known, and both submit paths refuse to send while it is
	 * empty. It is set either from the server's avatar URL or from the local path of a compressed
	 * picked image.
	 */
	public String img_url = "";
	private TextView detail_birthday_text, detail_phone_text;
	/**
	 * Today's date as a formatted string, built once in initView and passed to the date picker as
	 * its starting value.
	 */
	private String current_time;
	private CircularImage hydetail_picture;
	private CheckBox check_friend, check_weixin, check_weibo, check_xcd, check_hanout, check_tg, check_other;
	private CheckBox check_jdwx,check_lxwx,check_history,check_sh_science,check_nature_science,check_art,check_jingji,check_education,check_child,check_heart,check_life,check_other_booktype;
	/**
	 * Toggle state for the know-way checkbox panel. True means check_way is hidden and the arrow
	 * points down.
	 */
	private Boolean isHidden_checkway = true;
	/**
	 * One slot per know-way checkbox, in the order friend, weixin, weibo, xcd, hanout, tg, other.
	 * A slot holds its 1-based id as a string when chosen and "0" otherwise; for example, choosing
	 * weibo sets slot 2 to "3".
	 */
	private String[] check_group = { "0", "0", "0", "0", "0", "0", "0" };
	/**
	 * Uses the same scheme for the twelve book-type checkboxes: slot i holds the string of i+1
	 * when chosen, else "0". For example, slot 9, which belongs to check_heart, holds "10" when
	 * chosen.
	 */
	private String[] check_type_group = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
	private ImageView choose_knowWay_img;
	/**
	 * Member id taken from the "userId" or the "userIdRegist" extra. It is sent with the fetch,
	 * the form submit and the avatar upload.
	 */
	private String huiyuan_userid = "";
	/**
	 * Holds at most one bean, built from the latest fetch. The handler and the sex fallback in
	 * perfectMemberInfo read element 0.
	 */
	private List<HuiYuanDetailsBean> list_huiyuan = new ArrayList<HuiYuanDetailsBean>();
	/**
	 * Set to "1" or "2" only by taps on the sex radios at the end of onClick. A fetch changes the
	 * radio images but not this field.
	 */
	private String sex = "";
	private HuiYuanDetailsBean huiYuanDetailsBean;
	/**
	 * Comma-joined id lists built in onClick just before perfectMemberInfo runs, then sent as
	 * knowWay and likeBookType. book_type_groups is assigned only when at least one book type is
	 * checked, so otherwise it keeps its earlier value.
	 */
	private String know_way_groups = "";
	private String book_type_groups = "";
	/**
	 * Set to "1" after an album pick and "2" after a camera shot. The upload-success branch uses
	 * it to choose which path to show and then clears it.
	 */
	private String upload_type="";
	/**
	 * At most one error dialog is kept. showProgress cancels the previous one before building a
	 * new one.
	 */
	private HasSubscribeFailDialog mHasSubscribeFailDialog;

	/**
	 * Base folder for compressed avatars. onActivityResult builds the upload path as this folder
	 * plus the timestamp passed to FileUtil.save plus ".png".
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/ReadingShare/";
	
	/**
	 * Created in a field initializer, so it is bound to the activity's main thread. It receives
	 * every network outcome as a Message. Any code other than 200 only closes the shared progress
	 * dialog; code 200 runs the branches whose obj text matches.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The switch has only a 200 case, so failure codes such as -200 need their progress
			// dialog closed here, before the switch.
			if (msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				// Fetch succeeded: fill the form from the single bean that getUserById added.
				if (msg.obj.equals("获取会员详细列表成功")) {

					// An avatar string that parses without a host, such as a relative path, counts
					// as no avatar. The default drawable is shown and img_url is left empty, which
					// blocks submitting until a new picture is uploaded.
					if (Uri.parse(list_huiyuan.get(0).getAvatar()).getHost() == null) {
						hydetail_picture.setBackgroundResource(R.drawable.hy_mr_picture);
						img_url = "";
					} else {
						// Otherwise the remote URL is kept in img_url and loaded through the
						// shared Volley ImageLoader, which shows the default drawable while
						// loading and on error.
						img_url = list_huiyuan.get(0).getAvatar();
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(
								hydetail_picture, R.drawable.hy_mr_picture,
								R.drawable.hy_mr_picture);
						MySingleton.getInstance(getApplicationContext())
								.getImageLoader()
								.get(list_huiyuan.get(0).getAvatar(), listener);
					}
					detail_name_text.setText(list_huiyuan.get(0).getUserName());
					// Moves the cursor to the end of the filled-in name.
					detail_name_text.setSelection(list_huiyuan.get(0).getUserName().length());
					detail_phone_text.setText(list_huiyuan.get(0).getCity());
					// Sex "1" marks the first radio image as checked and "2" marks the second. Any
					// other value leaves both images unchanged.
					if (list_huiyuan.get(0).getSex().equals("1")) {
						setItem(detail_radio_boy_img, detail_radio_girl_img);
					} else if (list_huiyuan.get(0).getSex().equals("2")) {
						setItem(detail_radio_girl_img, detail_radio_boy_img);
					}
					detail_nichen_text.setText(list_huiyuan.get(0).getNickName());
					detail_birthday_text.setText(list_huiyuan.get(0).getBirthday());
					detail_phone_text.setText(list_huiyuan.get(0).getMobile());
					detail_mailbox_text.setText(list_huiyuan.get(0).getEmail());
					detail_qq_text.setText(list_huiyuan.get(0).getQq());
					detail_occ_text.setText(list_huiyuan.get(0).getJob());
					detail_city_text.setText(list_huiyuan.get(0).getCity());
					// Added on each fetch success. On every change it runs Tools.stringChinaFilter
					// and writes the result back only when the filter changed the text. The nested
					// change caused by that setText therefore stops as soon as the filter returns
					// the text unchanged.
					detail_city_text.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							String cs_new = detail_city_text.getText().toString();
							String cs_new1 = Tools.stringChinaFilter(cs_new
									.toString());
							if (!cs_new.equals(cs_new1)) {
								detail_city_text.setText(cs_new1);
								detail_city_text.setSelection(cs_new1.length());
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					// The whole knowWay string is parsed as one number, so it is expected to be a
					// single id from 1 to 7. This matches CheckListener, which lets only one
					// know-way box stay checked. For "3", the loop runs once and sets
					// check_group[2] to "3", which checks check_weibo below; an empty string skips
					// the loop.
					String rusult = list_huiyuan.get(0).getKnowWay();
					for (int i = 0; i < rusult.length(); i++) {
						if (!rusult.equals("")) {
							int j = Integer.parseInt(rusult) - 1;
							check_group[j] = rusult;
						}
					}
					// Each slot is compared with its own id, so only the slots filled above turn
					// their checkbox on. Boxes are not turned off here, unlike the book types
					// below.
					if (check_group[0].equals("1")) {
						check_friend.setChecked(true);
					}
					if (check_group[1].equals("2")) {
						check_weixin.setChecked(true);
					}
					if (check_group[2].equals("3")) {
						check_weibo.setChecked(true);
					}
					if (check_group[3].equals("4")) {
						check_xcd.setChecked(true);
					}
					if (check_group[4].equals("5")) {
						check_hanout.setChecked(true);
					}
					if (check_group[5].equals("6")) {
						check_tg.setChecked(true);
					}
					if (check_group[6].equals("7")) {
						check_other.setChecked(true);
					}
					// Book types arrive as semicolon-separated ids from 1 to 12. For example,
					// "2;10" sets slot 1 to "2" and slot 9 to "10", which checks check_lxwx and
					// check_heart. Empty pieces, such as one between two semicolons, are skipped.
					if (!list_huiyuan.get(0).getLikeBookType().equals("") && list_huiyuan.get(0).getLikeBookType()!=null) {
						String[] type_rusult = list_huiyuan.get(0).getLikeBookType().split(";");
						for (int i = 0; i < type_rusult.length; i++) {
							if (!type_rusult[i].equals("")) {
								int j = Integer.parseInt(type_rusult[i]) - 1;
								check_type_group[j] = type_rusult[i];
							}
						}
						// Each book-type box is set both on and off, so the boxes mirror
						// check_type_group exactly after parsing.
						if (check_type_group[0].equals("1")) {
							check_jdwx.setChecked(true);
						}else{
							check_jdwx.setChecked(false);
						}
						if (check_type_group[1].equals("2")) {
							check_lxwx.setChecked(true);
						}else{
							check_lxwx.setChecked(false);
						}
						if (check_type_group[2].equals("3")) {
							check_history.setChecked(true);
						}else{
							check_history.setChecked(false);
						}
						if (check_type_group[3].equals("4")) {
							check_sh_science.setChecked(true);
						}else{
							check_sh_science.setChecked(false);
						}
						if (check_type_group[4].equals("5")) {
							check_nature_science.setChecked(true);
						}else{
							check_nature_science.setChecked(false);
						}
						if (check_type_group[5].equals("6")) {
							check_art.setChecked(true);
						}else{
							check_art.setChecked(false);
						}
						if (check_type_group[6].equals("7")) {
							check_jingji.setChecked(true);
						}else{
							check_jingji.setChecked(false);
						}
						if (check_type_group[7].equals("8")) {
							check_education.setChecked(true);
						}else{
							check_education.setChecked(false);
						}
						if (check_type_group[8].equals("9")) {
							check_child.setChecked(true);
						}else{
							check_child.setChecked(false);
						}
						if (check_type_group[9].equals("10")) {
							check_heart.setChecked(true);
						}else{
							check_heart.setChecked(false);
						}
						if (check_type_group[10].equals("11")) {
							check_life.setChecked(true);
						}else{
							check_life.setChecked(false);
						}
						if (check_type_group[11].equals("12")) {
							check_other_booktype.setChecked(true);
						}else{
							check_other_booktype.setChecked(false);
						}
					}
				}
				// The edit was saved (type "2"): toast the server text, set SConfig.HYIsStart to
				// "FragmentHy", and close the screen.
				if (msg.obj.toString().equals("修改会员信息成功")) {
					Tools.toast(HuiYuanDetailActivity.this, msg.obj.toString());
					SConfig.HYIsStart="FragmentHy";
					HuiYuanDetailActivity.this.finish();
				}
				// Registration was completed (type "1"): open IndexFragment, set the same SConfig
				// flag, then close this screen.
				if (msg.obj.toString().equals("注册界面进入")) {
					Tools.startActivity(HuiYuanDetailActivity.this,
							IndexFragment.class);
					SConfig.HYIsStart="FragmentHy";
					HuiYuanDetailActivity.this.finish();
				}
				// The avatar was uploaded: show the picked picture, from mPath.src for an album
				// pick or mPath.dst for a camera shot. Clearing upload_type afterwards stops a
				// later success message from showing it again.
				if (msg.obj.toString().equals("上传头像成功")) {
					if(upload_type.equals("1")){
						showImage(mPath.src);
						upload_type="";
					}
					if(upload_type.equals("2")){
						showImage(mPath.dst);
						upload_type="";
					}
				}
				// The 200 paths skip the early dismissal above, so the progress dialog is closed
				// here for them.
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FileUtil and ImageUtil are set up before the views so the avatar picker can use them.
		// initTitle and initView both read the "activity" extra to choose the mode.
		setContentView(R.layout.activity_hydetail);
		FileUtil.initDir();
		ImageUtil.initImageLoader(this);
		initTitle();
		initView();
		// Only the "userId" extra triggers a fetch. "userIdRegist" just records the id, so the
		// form starts empty apart from the phone number that initView may fill.
		if (getIntent().hasExtra("userId")) {
			huiyuan_userid = getIntent().getStringExtra("userId");
			getUserById(huiyuan_userid);
		}
		if (getIntent().hasExtra("userIdRegist")) {
			huiyuan_userid = getIntent().getStringExtra("userIdRegist");
		}
	}

	/**
	 * Shows the shared progress dialog and posts the member id to the getUserById endpoint. On
	 * code "200" it rebuilds list_huiyuan with one bean and sends the fetch-success message; any
	 * other code sends -200. Every outcome closes the dialog: success and other codes through the
	 * handler, JSON and network errors directly below.
	 */
	private void getUserById(final String userId) {
		Tools.showProgress(this, R.string.dialog_msg, true);
		// Endpoint URLs are the url string resource with the method name appended.
		String local_url = getResources().getString(R.string.url) + "getUserById";
		final StringRequest myStringRequest = new StringRequest(
				Request.Method.POST, local_url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(response.toString());
							Message msg = new Message();
							if (jsonobject.getString("code").equals("200")) {
								// Cleared first so that index 0 always holds the newest reply.
								if (list_huiyuan.size() > 0) {
									list_huiyuan.clear();
								}
								// Every key read below must be present in data. A missing key
								// throws JSONException, which is caught below and only closes the
								// dialog, leaving the form unfilled.
								JSONObject jsonObject = jsonobject
										.getJSONObject("data");
								huiYuanDetailsBean = new HuiYuanDetailsBean();
								huiYuanDetailsBean.setUserId(jsonObject
										.getString("userId"));
								huiYuanDetailsBean.setUserName(jsonObject
										.getString("userName"));
								huiYuanDetailsBean.setAvatar(jsonObject
										.getString("avatar"));
								huiYuanDetailsBean.setCardNo(jsonObject
										.getString("cardNo"));
								huiYuanDetailsBean.setSex(jsonObject
										.getString("sex"));
								huiYuanDetailsBean.setBirthday(jsonObject
										.getString("birthday"));
								// An empty nickName is replaced with a fixed placeholder name, so
								// the nickname field is never empty after a fetch.
								if (!jsonObject.getString("nickName").equals(""))
									huiYuanDetailsBean.setNickName(jsonObject
											.getString("nickName"));
								else
									huiYuanDetailsBean.setNickName("匿名");
								huiYuanDetailsBean.setMobile(jsonObject
										.getString("mobile"));
								huiYuanDetailsBean.setEmail(jsonObject
										.getString("email"));
								huiYuanDetailsBean.setQq(jsonObject
										.getString("qq"));
								huiYuanDetailsBean.setJob(jsonObject
										.getString("job"));
								huiYuanDetailsBean.setCity(jsonObject
										.getString("city"));
								huiYuanDetailsBean.setKnowWay(jsonObject
										.getString("knowWay"));
								huiYuanDetailsBean.setLikeBookType(jsonObject
										.getString("likeBookType"));
								huiYuanDetailsBean
										.setLevelType(jsonObject.getString("userLevelName"));
								huiYuanDetailsBean.setFxb(jsonObject
										.getString("fxb"));
								huiYuanDetailsBean.setCumulationFxb(jsonObject
										.getString("cumulationFxb"));
								huiYuanDetailsBean.setQrCode(jsonObject
										.getString("qrCode"));
								huiYuanDetailsBean.setBarCode(jsonObject
										.getString("barCode"));
								list_huiyuan.add(huiYuanDetailsBean);
								msg.what = 200;
								msg.obj = "获取会员详细列表成功";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "获取会员详细列表失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so this reads the field
				// as it is at that time, not the userId argument.
				params.put("userId", huiyuan_userid);// 用户ID
				return params;
			}
		};
		// The tag lets onStop cancel this request by name.
		myStringRequest.setTag("getUserById");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				myStringRequest);
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		hydetail_picture = (CircularImage) findViewById(R.id.hydetail_picture);
		hydetail_picture.setOnClickListener(this);
		detail_name_text = (EditText) findViewById(R.id.detail_name_text);
		AddLengthFilter.lengthFilter(HuiYuanDetailActivity.this,
				detail_name_text, 21, "姓名不能超过20个字符!");

		detail_radio_sex = (RelativeLayout) findViewById(R.id.detail_radio_sex);
		detail_radio_boy = findViewById(R.id.detail_radio_boy);
		detail_radio_girl = findViewById(R.id.detail_radio_girl);
		detail_radio_girl.setOnClickListener(this);
		detail_radio_boy.setOnClickListener(this);

		detail_radio_boy_img = (ImageView) findViewById(R.id.detail_radio_boy_img);
		detail_radio_girl_img = (ImageView) findViewById(R.id.detail_radio_girl_img);

		detail_nichen_text = (EditText) findViewById(R.id.detail_nichen_text);
		detail_nichen_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String cs_new = detail_nichen_text.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		AddLengthFilter.lengthFilter(HuiYuanDetailActivity.this,
				detail_nichen_text, 21, "昵称不能超过20个字符!");

		detail_birthday_lin = findViewById(R.id.detail_birthday_lin);
		detail_birthday_lin.setOnClickListener(this);
		detail_birthday_text = (TextView) findViewById(R.id.detail_birthday_text);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		// The formatted date is used only as the date picker's starting value.
		current_time = formatter.format(curDate);
		detail_phone_text = (TextView) findViewById(R.id.detail_phone_text);
		detail_phone_btn = (TextView) findViewById(R.id.detail_phone_btn);
		detail_phone_btn.setOnClickListener(this);
		detail_mailbox_text = (EditText) findViewById(R.id.detail_mailbox_text);
		detail_qq_text = (EditText) findViewById(R.id.detail_qq_text);
		detail_occ_text = (EditText) findViewById(R.id.detail_occ_text);
		detail_city_text = (EditText) findViewById(R.id.detail_city_text);

		detail_tuj_lin = findViewById(R.id.detail_tuj_lin);
		detail_tuj_lin.setOnClickListener(this);
		// check_way is the panel of know-way boxes that detail_tuj_lin shows and hides.
		check_way = findViewById(R.id.check_way);
		check_friend = (CheckBox) findViewById(R.id.check_friend);
		// Each know-way box gets a CheckListener, which keeps at most one of them checked and
		// records the choice in check_group.
		check_friend.setOnClickListener(new CheckListener());
		check_weixin = (CheckBox) findViewById(R.id.check_weixin);
		check_weixin.setOnClickListener(new CheckListener());
		check_weibo = (CheckBox) findViewById(R.id.check_weibo);
		check_weibo.setOnClickListener(new CheckListener());
		check_xcd = (CheckBox) findViewById(R.id.check_xcd);
		check_xcd.setOnClickListener(new CheckListener());
		check_hanout = (CheckBox) findViewById(R.id.check_hanout);
		check_hanout.setOnClickListener(new CheckListener());
		check_tg = (CheckBox) findViewById(R.id.check_tg);
		check_tg.setOnClickListener(new CheckListener());
		check_other = (CheckBox) findViewById(R.id.check_other);
		check_other.setOnClickListener(new CheckListener());
		
		check_jdwx = (CheckBox) findViewById(R.id.check_jdwx);
		// The book-type boxes use CheckBookTypeListener, which allows any number of boxes to be
		// checked.
		check_jdwx.setOnClickListener(new CheckBookTypeListener());
		check_lxwx = (CheckBox) findViewById(R.id.check_lxwx);
		check_lxwx.setOnClickListener(new CheckBookTypeListener());
		check_history = (CheckBox) findViewById(R.id.check_history);
		check_history.setOnClickListener(new CheckBookTypeListener());
		check_sh_science = (CheckBox) findViewById(R.id.check_sh_science);
		check_sh_science.setOnClickListener(new CheckBookTypeListener());
		check_nature_science = (CheckBox) findViewById(R.id.check_nature_science);
		check_nature_science.setOnClickListener(new CheckBookTypeListener());
		check_art = (CheckBox) findViewById(R.id.check_art);
		check_art.setOnClickListener(new CheckBookTypeListener());
		check_jingji = (CheckBox) findViewById(R.id.check_jingji);
		check_jingji.setOnClickListener(new CheckBookTypeListener());
		check_education = (CheckBox) findViewById(R.id.check_education);
		check_education.setOnClickListener(new CheckBookTypeListener());
		check_child = (CheckBox) findViewById(R.id.check_child);
		check_child.setOnClickListener(new CheckBookTypeListener());
		check_heart = (CheckBox) findViewById(R.id.check_heart);
		check_heart.setOnClickListener(new CheckBookTypeListener());
		check_life = (CheckBox) findViewById(R.id.check_life);
		check_life.setOnClickListener(new CheckBookTypeListener());
		check_other_booktype = (CheckBox) findViewById(R.id.check_other_booktype);
		check_other_booktype.setOnClickListener(new CheckBookTypeListener());

		choose_knowWay_img = (ImageView) findViewById(R.id.choose_knowWay_img);
		// In registration mode the submit button is looked up and shown, and the phone number
		// comes from the "phoneNum" extra. Outside this mode the button is never bound.
		if (getIntent().hasExtra("activity")) {
			hydetail_register_summit = (TextView) findViewById(R.id.hydetail_register_summit);
			hydetail_register_summit.setVisibility(View.VISIBLE);
			hydetail_register_summit.setOnClickListener(this);
			detail_phone_text.setText(getIntent().getStringExtra("phoneNum"));
		}
	}

	/**
	 * The "activity" extra chooses registration wording for the title and turns the right button
	 * into a skip button; otherwise the right button reads as save. Both variants are handled in
	 * onClick's title_right_text case.
	 */
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		if (getIntent().hasExtra("activity"))
			title.setText("完善会员信息");
		else
			title.setText("会员资料");
		title.setVisibility(View.VISIBLE);
		save = (TextView) findViewById(R.id.title_right_text);
		if (getIntent().hasExtra("activity"))
			save.setText("跳过");
		else
			save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hydetail_picture:
			// Changing the avatar and replacing the phone number both need a connection. When
			// offline, the error dialog is shown with the "ConnectingError" key instead.
			if (Tools.isConnectingToInternet(getApplicationContext())) {
				FeedbackActionSheet.showSheet(HuiYuanDetailActivity.this,
						HuiYuanDetailActivity.this, HuiYuanDetailActivity.this);
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		case R.id.detail_birthday_lin:
			showDate(detail_birthday_text);
			break;
		case R.id.detail_phone_btn:
			if (Tools.isConnectingToInternet(getApplicationContext())) {
				Tools.startActivity(HuiYuanDetailActivity.this,
						ReplacePhoneActivity.class);
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		case R.id.detail_tuj_lin:
			// Toggles the know-way panel and swaps the arrow image to match.
			if (isHidden_checkway == true) {
				check_way.setVisibility(View.VISIBLE);
				isHidden_checkway = false;
				choose_knowWay_img.setBackground(getResources().getDrawable(
						R.drawable.drow_up));
			} else if (isHidden_checkway == false) {
				check_way.setVisibility(View.GONE);
				isHidden_checkway = true;
				choose_knowWay_img.setBackground(getResources().getDrawable(
						R.drawable.drow_hui));
			}
			break;
		case R.id.hydetail_register_summit:
			// Registration submit. The checks run in order and stop at the first failure with a
			// toast: avatar, name, nickname, sex, birthday, phone, email present, email format,
			// city, then at least one know-way box. Book types are optional. Only when every check
			// passes is the form posted with type "1".
			if (Tools.isConnectingToInternet(getApplicationContext())) {
				if (img_url.equals("")) {
					Toast.makeText(HuiYuanDetailActivity.this, "照片不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (detail_name_text.getText().toString().equals("")
						|| detail_name_text.getText().toString() == null) {
					Tools.toast(this, "请输入姓名");
				} else {
					if (detail_nichen_text.getText().toString().equals("")
							|| detail_nichen_text.getText().toString() == null) {
						Tools.toast(this, "请输入昵称");
					} else {
						// sex is set only by a radio tap, so a registering user must tap one
						// during this session before submitting.
						if (sex.equals("") || sex == null) {
							Tools.toast(this, "请选择性别");
						} else {
							if (detail_birthday_text.getText().toString()
									.equals("")
									|| detail_birthday_text.getText()
											.toString() == null) {
								Tools.toast(this, "请输入出身年月");
							} else {
								if (detail_phone_text.getText().toString()
										.equals("")
										|| detail_phone_text.getText()
												.toString() == null) {
									Tools.toast(this, "请输入手机号");
								} else {
									if (detail_mailbox_text
											.getText()
											.toString()
											.equals("")
											|| detail_mailbox_text.getText()
													.toString() == null) {
										Tools.toast(this, "请输入邮箱");
									} else {
										// Tools.isEmailAddr decides the format. An address that
										// fails it gets the format toast and stops the submit
										// before the city check.
										if (Tools.isEmailAddr(detail_mailbox_text.getText().toString())) {
											if (detail_city_text.getText().toString().equals("") || detail_city_text.getText().toString() == null) {
												Tools.toast(this, "请输入常住城市");
											} else {
												// Only checked boxes add to the list, each prefixed
												// with a comma. For example, with only check_weibo
												// checked, know_way_id becomes ",3", and substring(1)
												// gives "3".
												String know_way_id = "";
												if (check_friend.isChecked()) {
													know_way_id += "," + check_group[0];
												}
												if (check_weixin.isChecked()) {
													know_way_id += "," + check_group[1];
												}
												if (check_weibo.isChecked()) {
													know_way_id += "," + check_group[2];
												}
												if (check_xcd.isChecked()) {
													know_way_id += "," + check_group[3];
												}
												if (check_hanout.isChecked()) {
													know_way_id += "," + check_group[4];
												}
												if (check_tg.isChecked()) {
													know_way_id += "," + check_group[5];
												}
												if (check_other.isChecked()) {
													know_way_id += "," + check_group[6];
												}
												// If no know-way box is checked, the string stays
												// empty and the submit stops with a toast.
												if (know_way_id.equals("")|| know_way_id == null) {
													Tools.toast(this, "请选择获得阅分享途径");
												} else {
													know_way_groups = know_way_id.substring(1);// 去除最前面的逗号
                                                    //选取的图书类别
                                                    String book_id="";
                                                    // Book-type ids are built the same way as the
                                                    // know-way ids. For example, with check_jdwx and
                                                    // check_heart checked, book_id becomes ",1,10" and
                                                    // is sent as "1,10".
                                                    if (check_jdwx.isChecked()) {
                                                        book_id += "," + check_type_group[0];
                                                    }
                                                    if (check_lxwx.isChecked()) {
                                                        book_id += "," + check_type_group[1];
                                                    }
                                                    if (check_history.isChecked()) {
                                                        book_id += "," + check_type_group[2];
                                                    }
                                                    if (check_sh_science.isChecked()) {
                                                        book_id += "," + check_type_group[3];
                                                    }
                                                    if (check_nature_science.isChecked()) {
                                                        book_id += "," + check_type_group[4];
                                                    }
                                                    if (check_art.isChecked()) {
                                                        book_id += "," + check_type_group[5];
                                                    }
                                                    if (check_jingji.isChecked()) {
                                                        book_id += "," + check_type_group[6];
                                                    }
                                                    if (check_education.isChecked()) {
                                                        book_id += "," + check_type_group[7];
                                                    }
                                                    if (check_child.isChecked()) {
                                                        book_id += "," + check_type_group[8];
                                                    }
                                                    if (check_heart.isChecked()) {
                                                        book_id += "," + check_type_group[9];
                                                    }
                                                    if (check_life.isChecked()) {
                                                        book_id += "," + check_type_group[10];
                                                    }
                                                    if (check_other_booktype.isChecked()) {
                                                        book_id += "," + check_type_group[11];
                                                    }
                                                    // With no book type checked, book_type_groups is
                                                    // left unchanged.
                                                    if (book_id.equals("")|| book_id == null) {

                                                    }else {
                                                        book_type_groups = book_id.substring(1);
                                                    }
													
													// Type "1" makes a success reply open IndexFragment
													// and close this screen.
													perfectMemberInfo("1");
												}
											}
										}else{
											Tools.toast(this, "请输入正确的邮箱格式");
										}
									}
								}
							}
						}
					}
				}
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_text:
			// In registration mode this button skips: it goes straight to IndexFragment without
			// saving, but still requires a connection. Otherwise it saves, running the same checks
			// as the submit above except for sex, and posts with type "2".
			if (Tools.isConnectingToInternet(getApplicationContext())) {
				if (getIntent().hasExtra("activity")) {
					Tools.startActivity(HuiYuanDetailActivity.this,
							IndexFragment.class);
					this.finish();
				} else {
					if (img_url.equals("")) {
						Toast.makeText(HuiYuanDetailActivity.this, "照片不能为空!",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (v.equals(detail_radio_boy)) {
						sex = "1";
						setItem(detail_radio_boy_img, detail_radio_girl_img);
					} else if (v.equals(detail_radio_girl)) {
						sex = "2";
						setItem(detail_radio_girl_img, detail_radio_boy_img);
					}
					if (detail_name_text.getText().toString().equals("")
							|| detail_name_text.getText().toString() == null) {
						Tools.toast(this, "请输入姓名");
					} else {
						if (detail_nichen_text.getText().toString().equals("")
								|| detail_nichen_text.getText().toString() == null) {
							Tools.toast(this, "请输入昵称");
						} else {
							if (detail_birthday_text.getText().toString()
									.equals("")
									|| detail_birthday_text.getText()
											.toString() == null) {
								Tools.toast(this, "请输入出身年月");
							} else {
								if (detail_phone_text.getText().toString()
										.equals("")
										|| detail_phone_text.getText()
												.toString() == null) {
									Tools.toast(this, "请输入手机号");
								} else {
									if (detail_mailbox_text
											.getText()
											.toString()
											.equals("")
											|| detail_mailbox_text.getText()
													.toString() == null) {
										Tools.toast(this, "请输入邮箱");
									} else {
										if (Tools.isEmailAddr(detail_mailbox_text.getText().toString())) {
											if (detail_city_text.getText().toString().equals("") || detail_city_text.getText().toString() == null) {
												Tools.toast(this, "请输入常住城市");
											} else {
												String know_way_id = "";
												if (check_friend.isChecked()) {
													know_way_id += "," + check_group[0];
												}
												if (check_weixin.isChecked()) {
													know_way_id += "," + check_group[1];
												}
												if (check_weibo.isChecked()) {
													know_way_id += "," + check_group[2];
												}
												if (check_xcd.isChecked()) {
													know_way_id += "," + check_group[3];
												}
												if (check_hanout.isChecked()) {
													know_way_id += "," + check_group[4];
												}
												if (check_tg.isChecked()) {
													know_way_id += "," + check_group[5];
												}
												if (check_other.isChecked()) {
													know_way_id += "," + check_group[6];
												}
												if (know_way_id.equals("")|| know_way_id == null) {
													Tools.toast(this, "请选择获得阅分享途径");
												} else {
													// As in the submit path, substring(1) drops the
													// leading comma; a single checked box, for example
													// weixin, gives ",2", which is sent as "2".
													know_way_groups = know_way_id.substring(1);// 去除最前面的逗号
                                                    //选取的图书类别
                                                    String book_id="";
                                                    if (check_jdwx.isChecked()) {
                                                        book_id += "," + check_type_group[0];
                                                    }
                                                    if (check_lxwx.isChecked()) {
                                                        book_id += "," + check_type_group[1];
                                                    }
                                                    if (check_history.isChecked()) {
                                                        book_id += "," + check_type_group[2];
                                                    }
                                                    if (check_sh_science.isChecked()) {
                                                        book_id += "," + check_type_group[3];
                                                    }
                                                    if (check_nature_science.isChecked()) {
                                                        book_id += "," + check_type_group[4];
                                                    }
                                                    if (check_art.isChecked()) {
                                                        book_id += "," + check_type_group[5];
                                                    }
                                                    if (check_jingji.isChecked()) {
                                                        book_id += "," + check_type_group[6];
                                                    }
                                                    if (check_education.isChecked()) {
                                                        book_id += "," + check_type_group[7];
                                                    }
                                                    if (check_child.isChecked()) {
                                                        book_id += "," + check_type_group[8];
                                                    }
                                                    if (check_heart.isChecked()) {
                                                        book_id += "," + check_type_group[9];
                                                    }
                                                    if (check_life.isChecked()) {
                                                        book_id += "," + check_type_group[10];
                                                    }
                                                    if (check_other_booktype.isChecked()) {
                                                        book_id += "," + check_type_group[11];
                                                    }
                                                    if (book_id.equals("")|| book_id == null) {

                                                    }else {
                                                        book_type_groups = book_id.substring(1);
                                                    }

													
													// Type "2" makes a success reply toast the server
													// text and close the screen.
													perfectMemberInfo("2");
												}
											}
										}else{
											Tools.toast(this, "请输入正确的邮箱格式");
										}
									}
								}
							}
						}
					}
				}
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		}

		// Runs after the switch for every click. The sex radio views have no case above, so their
		// taps are handled only here.
		if (v.equals(detail_radio_boy)) {
			sex = "1";
			setItem(detail_radio_boy_img, detail_radio_girl_img);
		} else if (v.equals(detail_radio_girl)) {
			sex = "2";
			setItem(detail_radio_girl_img, detail_radio_boy_img);
		}
	}

	/**
	 * Posts the form. into_type picks the success message: "1" for registration and "2" for edit.
	 * A non-200 code sends what -200, which only closes the progress dialog. A network error shows
	 * the volleyError dialog.
	 */
	private void perfectMemberInfo(final String into_type) {
		// No progress dialog is opened for this request. The handler's failure path closes the
		// shared dialog only if one is still showing.
		String local_url = getResources().getString(R.string.url) + "perfectMemberInfo";
		final StringRequest myStringRequest = new StringRequest(Request.Method.POST, local_url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(response.toString());
					Message msg = new Message();
					if (jsonobject.getString("code").equals("200")) {
						if (into_type.equals("1")) {
							msg.what = 200;
							msg.obj = "注册界面进入";
							checkHandler.sendMessage(msg);
						} else if (into_type.equals("2")) {
							msg.what = 200;
							msg.obj = "修改会员信息成功";
							checkHandler.sendMessage(msg);
						}
					} else {
						msg.what = -200;
						msg.obj = "修改会员信息失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged. No message is sent and the
					// screen stays open.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure shows the error dialog with the "volleyError" key and sends
				// nothing to checkHandler.
				showProgress(true, "volleyError");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Built when Volley sends the request, so each value is read from the form at that
				// moment.
				Map<String, String> params = new HashMap<String, String>();
				// 用户ID,用户名,性别,出生日期,呢称,邮箱,QQ,职业,常驻城市,获得阅分享路径,图书类别（首选)
				params.put("userId", huiyuan_userid);
				params.put("username", detail_name_text.getText().toString());
				// sex is compared by reference. The "1" and "2" assigned in onClick are string
				// literals, which Java interns, so radio taps match here. An empty sex falls back
				// to the fetched bean's sex, which needs list_huiyuan to have been filled by a
				// fetch.
				if (sex=="1") {
					params.put("sex", sex);//1:男 2:女
				}else if(sex=="2"){
					params.put("sex", sex);
				}else{
					params.put("sex",list_huiyuan.get(0).getSex());
				}
				params.put("birthday", detail_birthday_text.getText().toString());
				params.put("nickName", detail_nichen_text.getText().toString());
				// The email is sent under the key "mail" and the city under "residentCity", names
				// that differ from the keys read in getUserById.
				params.put("mail", detail_mailbox_text.getText().toString());
				params.put("qq", detail_qq_text.getText().toString());
				params.put("job", detail_occ_text.getText().toString());
				params.put("residentCity", detail_city_text.getText().toString());
				params.put("knowWay", know_way_groups);
				params.put("likeBookType", book_type_groups);
				return params;
			}
		};
		myStringRequest.setTag("perfectMemberInfo");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				myStringRequest);
	}

	/**
	 * Opens the date picker with today's date as its start value, passing the target field and its
	 * current text.
	 */
	private void showDate(TextView data_text) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
				HuiYuanDetailActivity.this, "" + current_time);
		dateTimePicKDialog.dateTimePicKDialog(data_text,
				data_text.getText().toString());
	}

	/**
	 * Gives img1 the checked drawable and img2 the normal drawable, so the two sex radios show
	 * exactly one choice.
	 */
	public void setItem(ImageView img1, ImageView img2) {
		img1.setBackgroundResource(R.drawable.checked);
		img2.setBackgroundResource(R.drawable.check_normal);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Toast.makeText(this, "--取消--", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void OnClick(int which) {
		switch (which) {
		case 0: {
			String dir = FileUtil.dir_image + "/imgs_"
					+ System.currentTimeMillis() + ".png";
			mPath.dst = dir;
			Uri save = Uri.fromFile(new File(dir));
			Intent camera = IntentCenter.getCameraIntent(save);
			startActivityForResult(camera, REQ_CODE_CAMERA);
		}
			break;
		case 1:
			Intent album = IntentCenter.getAlbumIntent();
			startActivityForResult(album, REQ_CODE_ALBUM);
			break;
		case 2:
			Toast.makeText(this, "您点击了取消", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_ALBUM:
				// Resolves the picked Uri to a file path and loads a reduced bitmap from it. The
				// bitmap is saved under a timestamp name, and that saved file is uploaded rather
				// than the original.
				upload_type="1";
				Uri uri = data.getData();// 相册uri类型
				String path = ImageUtil.getAlbumImagePath(this, uri);// 获取路线
				mPath.src = path;
				mPath.dst = FileUtil.dir_image + "/imgs_"
						+ System.currentTimeMillis() + ".png";
				Bitmap bm = FileUtil.getSmallBitmap(mPath.src);// 此处获取图片进行压缩
				// The same timestamp string names the saved file and builds img_url, so the upload
				// path matches the saved name. img_url is set here, before the upload result
				// arrives.
				String head = String.valueOf(System.currentTimeMillis());
				FileUtil.save(bm, head);// 保存压缩后的图片信息
				img_url = SDPATH + head + ".png";
				upload(huiyuan_userid, img_url);
				break;
			case REQ_CODE_CAMERA:
				upload_type="2";
				// Reads the photo from mPath.dst, the path chosen before the camera was launched,
				// then compresses and uploads it as in the album case.
				Bitmap bm_camera = FileUtil.getSmallBitmap(mPath.dst);
				String head_camera = String.valueOf(System.currentTimeMillis());
				FileUtil.save(bm_camera, head_camera);// 保存压缩后的图片信息
				img_url = SDPATH + head_camera + ".png";
				upload(huiyuan_userid, img_url);
				break;
			}
		}
	}

	/**
	 * Sends the member id and the image file as a multipart POST to the upload endpoint through
	 * FinalHttp, with one retry and a 5000 ms timeout. A "200" code sends the upload-success
	 * message. Other codes forward the server's message text with -200, which the handler treats
	 * as a failure. Request failures and parse errors toast a retry notice.
	 */
	private void upload(String uid, String imgloc) {
		try {
			FinalHttp fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(1);// 设置失败重连
			fh.configTimeout(5000);
			File file = new File(imgloc);
			AjaxParams params = new AjaxParams();
			params.put("userId", uid);
			params.put("avatar", file);
			fh.post(getResources().getString(R.string.url) + "upload", params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							Tools.toast(HuiYuanDetailActivity.this,
									"上传失败，请稍后再试!");

						}

						@Override
						public void onStart() {
							super.onStart();// 开始http请求的时候回调
							Tools.toast(HuiYuanDetailActivity.this, "开始上传");
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							// An empty response body is ignored, with no toast and no message.
							if (!TextUtils.isEmpty(t)) {
								JSONObject jsonobject;
								try {
									jsonobject = new JSONObject(t);
									Message msg = new Message();
									if (jsonobject.getString("code").equals(
											"200")) {
										// SConfig.HYIsStart is set on a successful upload as well
										// as after saving.
										SConfig.HYIsStart="FragmentHy";
										msg.what = 200;
										msg.obj = "上传头像成功";
										checkHandler.sendMessage(msg);
									}else{
										msg.what = -200;
										msg.obj = jsonobject.getString("message");
										checkHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Tools.toast(HuiYuanDetailActivity.this,
											"上传失败,请稍后再试!");
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Tools.toast(this, "上传失败,请稍后再试!");
		}
	}

	/**
	 * Loads a downscaled copy of a local file, with a target size of 160, into the avatar view. An
	 * empty path or a failed decode leaves the view unchanged.
	 */
	public void showImage(String path_url) {
		if (!TextUtils.isEmpty(path_url)) {
			Bitmap bitmap = null;
			bitmap = ImageUtil.getResizedBitmap(path_url, 160);
			if (bitmap != null) {
				hydetail_picture.setImageBitmap(bitmap);
			}
			if (bitmap == null || bitmap.isRecycled()) {
			} else {
				bitmap.isRecycled();
				System.gc();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("perfectMemberInfo");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("getUserById");
		checkHandler.removeCallbacks(null);
		checkHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Replaces any open error dialog with a new HasSubscribeFailDialog carrying the message key,
	 * and closes it when subscribe_fail_btn is tapped. The dialog is sized to the saved screen
	 * width and half the saved screen height from the "ReadingShare" preferences, with 30 px side
	 * padding and 50 px bottom padding. If those keys are absent, both sizes read as 0.
	 */
	private void showProgress(boolean button, String message) {
		if (mHasSubscribeFailDialog != null)
			mHasSubscribeFailDialog.cancel();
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
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, message);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		lp.width = getSharedPreferences("ReadingShare", MODE_PRIVATE).getInt(
				"screen_width", 0);
		lp.height = getSharedPreferences("ReadingShare", MODE_PRIVATE)
				.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

	/**
	 * Makes the know-way boxes a single choice. Checking one writes its id into its slot and
	 * unchecks the others; unchecking one writes "0". Slots of boxes unchecked from here keep
	 * their ids, but the submit path reads only the slots whose boxes are checked, so the stale
	 * ids are not sent.
	 */
	private class CheckListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_friend:
				if (check_friend.isChecked()) {
					check_group[0] = "1";
					check_weixin.setChecked(false);
					check_weibo.setChecked(false);
					check_xcd.setChecked(false);
					check_hanout.setChecked(false);
					check_tg.setChecked(false);
					check_other.setChecked(false);
				} else {
					check_group[0] = "0";
				}
				break;
			case R.id.check_weixin:
				if (check_weixin.isChecked()) {
					check_group[1] = "2";
					check_friend.setChecked(false);
					check_weibo.setChecked(false);
					check_xcd.setChecked(false);
					check_hanout.setChecked(false);
					check_tg.setChecked(false);
					check_other.setChecked(false);
				} else {
					check_group[1] = "0";
				}
				break;
			case R.id.check_weibo:
				if (check_weibo.isChecked()) {
					check_group[2] = "3";
					check_weixin.setChecked(false);
					check_friend.setChecked(false);
					check_xcd.setChecked(false);
					check_hanout.setChecked(false);
					check_tg.setChecked(false);
					check_other.setChecked(false);
				} else {
					check_group[2] = "0";
				}
				break;
			case R.id.check_xcd:
				if (check_xcd.isChecked()) {
					check_group[3] = "4";
					check_weixin.setChecked(false);
					check_weibo.setChecked(false);
					check_friend.setChecked(false);
					check_hanout.setChecked(false);
					check_tg.setChecked(false);
					check_other.setChecked(false);
				} else {
					check_group[3] = "0";
				}
				break;
			case R.id.check_hanout:
				if (check_hanout.isChecked()) {
					check_group[4] = "5";
					check_weixin.setChecked(false);
					check_weibo.setChecked(false);
					check_xcd.setChecked(false);
					check_friend.setChecked(false);
					check_tg.setChecked(false);
					check_other.setChecked(false);
				} else {
					check_group[4] = "0";
				}
				break;
			case R.id.check_tg:
				if (check_tg.isChecked()) {
					check_group[5] = "6";
					check_weixin.setChecked(false);
					check_weibo.setChecked(false);
					check_xcd.setChecked(false);
					check_hanout.setChecked(false);
					check_friend.setChecked(false);
					check_other.setChecked(false);
				} else {
					check_group[5] = "0";
				}
				break;
			case R.id.check_other:
				if (check_other.isChecked()) {
					check_group[6] = "7";
					check_weixin.setChecked(false);
					check_weibo.setChecked(false);
					check_xcd.setChecked(false);
					check_hanout.setChecked(false);
					check_tg.setChecked(false);
					check_friend.setChecked(false);
				} else {
					check_group[6] = "0";
				}
				break;
			}
		}
	}
	
	/**
	 * Makes the book types multiple choice. Each box toggles only its own slot between its id and
	 * "0"; for example, ticking check_life sets slot 10 to "11".
	 */
	private class CheckBookTypeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_jdwx:
				if (check_jdwx.isChecked()) {
					check_type_group[0] = "1";
				} else {
					check_type_group[0] = "0";
				}
				break;
			case R.id.check_lxwx:
				if (check_lxwx.isChecked()) {
					check_type_group[1] = "2";
				} else {
					check_type_group[1] = "0";
				}
				break;
			case R.id.check_history:
				if (check_history.isChecked()) {
					check_type_group[2] = "3";
				} else {
					check_type_group[2] = "0";
				}
				break;
			case R.id.check_sh_science:
				if (check_sh_science.isChecked()) {
					check_type_group[3] = "4";
				} else {
					check_type_group[3] = "0";
				}
				break;
			case R.id.check_nature_science:
				if (check_nature_science.isChecked()) {
					check_type_group[4] = "5";
				} else {
					check_type_group[4] = "0";
				}
				break;
			case R.id.check_art:
				if (check_art.isChecked()) {
					check_type_group[5] = "6";
				} else {
					check_type_group[5] = "0";
				}
				break;
			case R.id.check_jingji:
				if (check_jingji.isChecked()) {
					check_type_group[6] = "7";
				} else {
					check_type_group[6] = "0";
				}
				break;
			case R.id.check_education:
				if (check_education.isChecked()) {
					check_type_group[7] = "8";
				} else {
					check_type_group[7] = "0";
				}
				break;
			case R.id.check_child:
				if (check_child.isChecked()) {
					check_type_group[8] = "9";
				} else {
					check_type_group[8] = "0";
				}
				break;
			case R.id.check_heart:
				if (check_heart.isChecked()) {
					check_type_group[9] = "10";
				} else {
					check_type_group[9] = "0";
				}
				break;
			case R.id.check_life:
				if (check_life.isChecked()) {
					check_type_group[10] = "11";
				} else {
					check_type_group[10] = "0";
				}
				break;
			case R.id.check_other_booktype:
				if (check_other_booktype.isChecked()) {
					check_type_group[11] = "12";
				} else {
					check_type_group[11] = "0";
				}
				break;
			default:
				break;
			}
		}
	}

}
