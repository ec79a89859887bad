/*
 * Runs the member centre tab. onCreateView loads the cached profile strings from the ReadingShare
 * preferences and draws the header. getUserById then posts userId to the server and, on code
 * "200", replaces the fields and redraws through checkHandler. Refreshes are gated by the shared
 * SConfig.HYIsStart flag together with isStart, so onStart and onHiddenChanged do not both fetch.
 * Hiding or stopping cancels requests tagged hy_getUserById and drops queued messages, and onStop
 * also clears the flag; the other taps open detail pages, and exit logs out after confirmation.
 */
package com.cyvaza.readingshare.hy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog.OnDeleteDialogListener;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心：头部先显示登录时保存的会员信息，再由 getUserById 刷新；下面是各功能入口和退出登录。
 */
public class FragmentHY extends Fragment implements View.OnClickListener {

	private View mView;
	private SharedPreferences preferences;
	private String userId;

	private TextView title_title;
	private CircularImage hy_avatar;
	private TextView hy_nickname;
	private ImageView hy_level_img;
	private TextView hy_phone;
	private TextView hy_fxb;
	private TextView hy_umulationFxb;

	/**
	 * avatar is not read from preferences, so the first header shows the default picture until a
	 * server reply supplies an address with a host.
	 */
	private String avatar = "";
	/**
	 * These profile values are loaded from preferences and overwritten by each successful
	 * getUserById, but this class never writes them back to preferences.
	 */
	private String nickName;
	private String levelType;
	private String fxb;
	private String umulationFxb;
	private String phone;
	private String qrCode;
	private String barCode;

	private IsDeleteDialog mIsDeleteDialog;
	/**
	 * Set in onDestroy; checkHandler tests it so that a late reply does not redraw the views of a
	 * destroyed fragment.
	 */
	private boolean isDestroy = false;
	/**
	 * onStart 后为 true，避免 onHiddenChanged 中重复刷新
	 */
	private boolean isStart = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		preferences = getActivity().getSharedPreferences("ReadingShare",
				Context.MODE_PRIVATE);
		// Missing keys fall back to "", so with nothing stored the header shows 匿名, an empty phone
		// and no star rather than failing on null.
		userId = preferences.getString("userId", "");
		nickName = preferences.getString("nickName", "");
		levelType = preferences.getString("levelType", "");
		fxb = preferences.getString("fxb", "");
		umulationFxb = preferences.getString("umulationFxb", "");
		phone = preferences.getString("phone", "");
		qrCode = preferences.getString("qrCode", "");
		barCode = preferences.getString("barCode", "");
		// The fields are loaded before the views because initView ends with setHeader, which reads
		// them.
		mView = inflater.inflate(R.layout.fragment_hy, container, false);
		initTitle(mView);
		initView(mView);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// SConfig.HYIsStart 为 "FragmentHy" 时刷新(点击会员中心、修改资料或手机号后)
		if (SConfig.HYIsStart.equals("FragmentHy")) {
			getUserById();
		}
		// Set after the check, so an onHiddenChanged(false) during the same start does not fetch a
		// second time.
		isStart = true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (SConfig.HYIsStart.equals("FragmentHy")) {
				// Fetches only when onStart has not already done so since the last hide, e.g. a
				// tab switch while the activity stays started, where the previous hide left
				// isStart false.
				if (!isStart) {
					getUserById();
				}
			}
		} else {
			// Cancelling by tag and clearing the handler keeps a reply that arrives while the tab
			// is hidden from redrawing the header.
			MySingleton.getInstance(getActivity().getApplicationContext())
					.getRequestQueue().cancelAll("hy_getUserById");
			checkHandler.removeCallbacksAndMessages(null);
			// 不清 HYIsStart：IndexFragment 在同一事务里先隐藏再显示本页，显示时要按它刷新
			isStart = false;
		}
	}

	private void initTitle(View v) {
		title_title = (TextView) v.findViewById(R.id.title_title);
		title_title.setText("会员中心");
		title_title.setVisibility(View.VISIBLE);
	}

	private void initView(View v) {
		hy_avatar = (CircularImage) v.findViewById(R.id.hy_avatar);
		hy_nickname = (TextView) v.findViewById(R.id.hy_nickname);
		hy_level_img = (ImageView) v.findViewById(R.id.hy_level_img);
		hy_phone = (TextView) v.findViewById(R.id.hy_phone);
		hy_fxb = (TextView) v.findViewById(R.id.hy_fxb);
		hy_umulationFxb = (TextView) v.findViewById(R.id.hy_umulationFxb);
		v.findViewById(R.id.hy_detail_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_fxb_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_loanrecord_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_qrcode_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_opinion_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_about_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_update_lin).setOnClickListener(this);
		v.findViewById(R.id.hy_exit_btn).setOnClickListener(this);
		setHeader();
	}

	/**
	 * 显示会员头部信息
	 */
	private void setHeader() {
		hy_nickname.setText(nickName.equals("") ? "匿名" : nickName);
		hy_phone.setText(phone);
		hy_fxb.setText("阅分享币 " + fxb);
		hy_umulationFxb.setText("累计 " + umulationFxb);
		// 等级 ""/"0" 不显示星级，"1"-"5" 显示对应星级
		if (levelType.equals("1")) {
			hy_level_img.setBackgroundResource(R.drawable.star_one);
			hy_level_img.setVisibility(View.VISIBLE);
		} else if (levelType.equals("2")) {
			hy_level_img.setBackgroundResource(R.drawable.star_two);
			hy_level_img.setVisibility(View.VISIBLE);
		} else if (levelType.equals("3")) {
			hy_level_img.setBackgroundResource(R.drawable.star_three);
			hy_level_img.setVisibility(View.VISIBLE);
		} else if (levelType.equals("4")) {
			hy_level_img.setBackgroundResource(R.drawable.star_four);
			hy_level_img.setVisibility(View.VISIBLE);
		} else if (levelType.equals("5")) {
			hy_level_img.setBackgroundResource(R.drawable.star_five);
			hy_level_img.setVisibility(View.VISIBLE);
		} else {
			hy_level_img.setVisibility(View.GONE);
		}
		// 没有主机名的头像地址显示默认头像
		if (Uri.parse(avatar).getHost() == null) {
			hy_avatar.setBackgroundResource(R.drawable.hy_mr_picture);
		} else {
			// Volley's ImageLoader shows the default picture while loading and on error; the
			// request goes through the shared MySingleton loader.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					hy_avatar, R.drawable.hy_mr_picture, R.drawable.hy_mr_picture);
			MySingleton.getInstance(getActivity().getApplicationContext())
					.getImageLoader().get(avatar, listener);
		}
	}

	/**
	 * 收到会员中心的推送时刷新会员信息
	 */
	public void getMyReceive() {
		// Unlike onStart, this ignores HYIsStart and always fetches.
		getUserById();
	}

	/**
	 * 描述：获取会员信息
	 */
	private void getUserById() {
		String url = getResources().getString(R.string.url) + "getUserById";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A reply that is not JSON, or that lacks code, throws JSONException;
							// it is only printed, and the header keeps its old values.
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								JSONObject jsonObject = obj.getJSONObject("data");
								// All eight keys must be present. getString throws at the first
								// missing one, so later fields stay unchanged, fields already
								// assigned keep their new values, and no redraw is sent.
								avatar = jsonObject.getString("avatar");
								nickName = jsonObject.getString("nickName");
								levelType = jsonObject.getString("levelType");
								fxb = jsonObject.getString("fxb");
								umulationFxb = jsonObject.getString("cumulationFxb");
								phone = jsonObject.getString("mobile");
								qrCode = jsonObject.getString("qrCode");
								barCode = jsonObject.getString("barCode");
								msg.what = 200;
								msg.obj = "获取会员信息成功";
								// The redraw is queued through the handler instead of calling
								// setHeader directly, so onStop and hiding can drop it with
								// removeCallbacksAndMessages.
								checkHandler.sendMessage(msg);
							} else {
								// -200 has no case in checkHandler, so a failed lookup changes
								// nothing on screen.
								msg.what = -200;
								msg.obj = "获取会员信息失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are ignored; the header keeps showing the values it already
					// has.
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// userId is sent as a form parameter of the POST, "" included.
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				return map;
			}
		};
		// 自己的标签：打开的会员资料页在本页 onStop 之前就发出 "getUserById"，不能被这里取消
		request.setTag("hy_getUserById");
		MySingleton.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(request);
	}

	@SuppressLint("NewApi")
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// what and obj are always set together in onResponse, so the string test only
				// repeats the 200 check.
				if (!isDestroy && msg.obj.equals("获取会员信息成功")) {
					setHeader();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		// A fresh bundle is built for each tap, and only the chosen case fills it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.hy_detail_lin:// 个人资料(修改模式，不传 activity)
			bundle.putString("userId", userId);
			Tools.start_activity(getActivity(), HuiYuanDetailActivity.class, bundle);
			break;
		case R.id.hy_fxb_lin:// 阅分享币账单
			bundle.putString("userId", userId);
			Tools.start_activity(getActivity(), FXBActivity.class, bundle);
			break;
		case R.id.hy_loanrecord_lin:// 借阅记录
			bundle.putString("userId", userId);
			Tools.start_activity(getActivity(), LoanRecordActivity.class, bundle);
			break;
		case R.id.hy_qrcode_lin:// 我的二维码
			// The QR and bar code strings come from the latest successful getUserById or, failing
			// that, from preferences.
			bundle.putString("qrCode", qrCode);
			bundle.putString("barCode", barCode);
			Tools.start_activity(getActivity(), QRCodeActivity.class, bundle);
			break;
		case R.id.hy_opinion_lin:// 意见反馈
			bundle.putString("userId", userId);
			Tools.start_activity(getActivity(), OpinionActivity.class, bundle);
			break;
		case R.id.hy_about_lin:// 关于我们
			Tools.startActivity(getActivity(), AboutActivity.class);
			break;
		case R.id.hy_update_lin:// 检查更新
			Tools.startActivity(getActivity(), UpdateActivity.class);
			break;
		case R.id.hy_exit_btn:// 退出登录
			showExitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录确认框
	 */
	private void showExitDialog() {
		// Any previous dialog is cancelled first, so repeated taps never leave two dialogs open.
		if (mIsDeleteDialog != null) {
			mIsDeleteDialog.cancel();
		}
		OnDeleteDialogListener deleteDialogListener = new OnDeleteDialogListener() {
			@Override
			public void getIsDelete(Boolean isDelete) {
				// The dialog is dismissed for either answer before anything else happens.
				mIsDeleteDialog.dismiss();
				if (isDelete) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("isLogin", "false");
					// commit writes synchronously, so isLogin is already "false" on disk before
					// the login page starts and the host activity finishes.
					editor.commit();
					MyApplication.isLogin = false;
					Tools.startActivity(getActivity(), LoginActivity.class);
					getActivity().finish();
				}
			}
		};
		mIsDeleteDialog = new IsDeleteDialog(getActivity(), deleteDialogListener,
				"退出登录", "exit_btn");
		mIsDeleteDialog.show();

		// The dialog is resized after show(): it takes the full stored screen_width and a third of
		// screen_height, e.g. 1920 gives 640. If either key is missing, the value is 0.
		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 3;
		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels in-flight refreshes and pending redraws. Clearing HYIsStart means the next
		// onStart refreshes only if some other code sets the flag again.
		MySingleton.getInstance(getActivity().getApplicationContext())
				.getRequestQueue().cancelAll("hy_getUserById");
		checkHandler.removeCallbacksAndMessages(null);
		SConfig.HYIsStart = "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
}
