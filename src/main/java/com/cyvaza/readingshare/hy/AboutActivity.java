/*
 * Shows an about screen with a title bar and back button, a fixed image, the app version from
 * Tools prefixed with "V", and three tappable rows. onCreate sets the layout before initTitle and
 * initView because both look up views that exist only after setContentView. Two rows open
 * Agreement with a Bundle holding a title and a URL from string resources. The comment row's click
 * path goes to showProgress, which shows a HasSubscribeFailDialog sized from screen dimensions
 * stored in the "ReadingShare" preferences.
 */
package com.cyvaza.readingshare.hy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.Agreement;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

public class AboutActivity extends Activity implements View.OnClickListener{

	private View back;
	private TextView title;
	
	private ImageView about_yfx_img;
	
	private TextView about_packagename;

	private View about_view_comment;

	private View about_view_jiesao;

	private View about_view_hyz;
	
	private HasSubscribeFailDialog mHasSubscribeFailDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the findViewById calls in initTitle and initView return
		// null and the setters on them throw.
		setContentView(R.layout.activity_about);
		
		initTitle();
		initView();
	}
	
	

	/**
	 * 初始化View
	 */
	private void initView() {
		about_yfx_img  = (ImageView) findViewById(R.id.about_yfx_img);
		about_yfx_img.setBackgroundResource(R.drawable.xtxx);;
		
		about_packagename = (TextView) findViewById(R.id.about_packagename);
		String packageName = Tools.getVersionName(getApplicationContext());
		about_packagename.setText("V"+packageName);
		
		about_view_comment = findViewById(R.id.about_view_comment);
		// GONE removes the row from layout and from touch handling while hidden; its click
		// listener stays registered.
		about_view_comment.setVisibility(View.GONE);
		about_view_comment.setOnClickListener(this);
		
		about_view_jiesao = findViewById(R.id.about_view_jiesao);
		about_view_jiesao.setOnClickListener(this);
		
		about_view_hyz = findViewById(R.id.about_view_hyz);
		about_view_hyz.setOnClickListener(this);
	}

	/**
	 * 初始化Title
	 */
	private void initTitle() {
		
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title_title);
		title.setText("关于我们");
		title.setVisibility(View.VISIBLE);
	}



	@Override
	public void onClick(View v) {
		// Both agreement rows give Agreement the same two keys, "titleName" and "titleUrl", and
		// differ only in the values.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.about_view_comment:
			showProgress(true,"AboutViewComment");
			break;
		case R.id.about_view_jiesao://会员服务条款
			Bundle bundle = new Bundle();
			bundle.putString("titleName", "会员服务条款");
			bundle.putString("titleUrl", getResources().getString(R.string.url_serviceTerms));
			Tools.start_activity(this, Agreement.class, bundle);
			break;
		case R.id.about_view_hyz://会员制
			Bundle bundle_hyz = new Bundle();
			bundle_hyz.putString("titleName", "阅分享会员制");
			bundle_hyz.putString("titleUrl", getResources().getString(R.string.url_vip));
			Tools.start_activity(this, Agreement.class, bundle_hyz);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 订阅失败监听事件
	 */
	private void showProgress(boolean show,String message) {
			// Any earlier dialog is cancelled before the field is replaced, so repeated calls
			// leave one dialog from here on screen.
			if(mHasSubscribeFailDialog!=null){
				mHasSubscribeFailDialog.cancel();
			}
			
			HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.subscribe_fail_btn://确定按钮
						mHasSubscribeFailDialog.dismiss();
						break;
					default:
						break;
					}
				}
			};

			// 实例化 HasSubscribeFailDialog
			mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
					mDialogFailClickListener,message);
			mHasSubscribeFailDialog.show();

			WindowManager m = getWindowManager();
			m.getDefaultDisplay();
			// The window attributes are changed after show(), using a width equal to the stored
			// screen width and a height of half the stored height, so 1080 x 1920 gives 1080 x
			// 960. If the keys were never stored, both read 0.
			WindowManager.LayoutParams p = mHasSubscribeFailDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			SharedPreferences preferences = this.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
			p.width = preferences.getInt("screen_width", 0);
			p.height = preferences.getInt("screen_height", 0)/2;
			mHasSubscribeFailDialog.getWindow().setAttributes(p); // 设置生效
			// Insets the dialog content by 30 on the left and right and 50 at the bottom inside
			// the resized window.
			mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}
}
