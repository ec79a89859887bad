/*
 * Hosts a four-tab main screen that swaps fragments inside one container view. The first tab's
 * fragment is built during onCreate; the others are built on their first click. Switching tabs
 * hides every fragment built so far and shows the chosen one. The third and fourth tabs open only
 * when a stored login flag is set, and otherwise start the login screen. A broadcast receiver
 * lives from onCreate to onDestroy and reacts to push actions according to whatFragment, which
 * onClick keeps in step with the visible tab. The back key needs two presses within three seconds
 * to exit.
 */
package com.cyvaza.readingshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvaza.readingshare.book.FragmentBook;
import com.cyvaza.readingshare.gz.FragmentGZ;
import com.cyvaza.readingshare.hy.FragmentHY;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.wd.FragmentWD;

import java.util.Set;

public class IndexFragment extends FragmentActivity implements View.OnClickListener {

	public View group;
	/**
	 * Tab buttons; the selected one marks the current tab, and setItem keeps exactly one of them
	 * selected.
	 */
	private View rbtn1, rbtn2, rbtn3, rbtn4;
	private FragmentManager m_frgMager; // Fragment管理器
	private FragmentTransaction m_frgTras; // Fragment事务

	/**
	 * Only mFragmentGZ exists from the start; the other three stay null until their tab is first
	 * opened, so showFragment and the receiver check them for null.
	 */
	private FragmentGZ mFragmentGZ;
	private FragmentBook mFragmentBook;
	private FragmentWD mFragmentWD;
	private FragmentHY mFragmentHY;

	private TextView tab_gz_text;
	private TextView tab_book_text;
	private TextView tab_wd_text;
	private TextView tab_hy_text;

	/**
	 * Static, so it is shared by every instance; it is false only during the three seconds after a
	 * first back press.
	 */
	private static boolean BACK = true;
	private SharedPreferences preferences;
	

	private String whatFragment = "1"; // 当前界面定位;1代表关注;2代表图书;3代表我的圈子;4代表会员中心。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		preferences = getSharedPreferences("ReadingShare",
				Activity.MODE_PRIVATE);
		setContentView(R.layout.activity_indexfragment);
		// Each onCreate registers a new receiver, and onDestroy unregisters it.
		setBroadcastReceiver();
		initView();
		// Becomes the empty string when no user id has been saved.
		MyApplication.UserId = preferences.getString("userId", "");
		// Uses the saved user id as the push alias; the callback ignores the result.
		JPushInterface.setAlias(getApplicationContext(), preferences.getString("userId", ""),
				new TagAliasCallback() {
					
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
					}
				});
	}

	
	///////////////////////////


	private BroadcastReceiver mBroadcastReceiver;

	public static final String MESSAGE_RECEIVED_ACTION = "JPush.zj";
	public static final String MESSAGE_RECEIVED_ACTION_HY = "JPush.zj.hy";
	private void setBroadcastReceiver() {
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();  
		// Priority only affects the delivery order of ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(MESSAGE_RECEIVED_ACTION);	
        filter.addAction(MESSAGE_RECEIVED_ACTION_HY);	
        filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        registerReceiver(mBroadcastReceiver, filter); 
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// This action is handled only on tab 1 or tab 2, by showing that fragment's message
			// badge. whatFragment becomes "2" only in the click that also creates mFragmentBook,
			// so mFragmentBook is non-null here.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
				if (whatFragment.equals("1")) {
					mFragmentGZ.title_message_text.setVisibility(View.VISIBLE);
				}else if (whatFragment.equals("2")) {
					mFragmentBook.title_message_text.setVisibility(View.VISIBLE);
				}
			}else if (MESSAGE_RECEIVED_ACTION_HY.equals(intent.getAction())){
				// 未登录时点击会员中心不会创建该界面
				if (whatFragment.equals("4") && mFragmentHY != null) {
					mFragmentHY.getMyReceive();
				}
				
			}
		}
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	
	///////////////////////////


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态，避免Activity重建时由FragmentManager重复重建Fragment
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		group = findViewById(R.id.group);
		// setPadding takes pixels, so this is 5 px, not 5 dp.
		group.setPadding(0, 5, 0, 5);
		rbtn1 = findViewById(R.id.radio1);
		rbtn2 = findViewById(R.id.radio2);
		rbtn3 = findViewById(R.id.radio3);
		rbtn4 = findViewById(R.id.radio4);
		
		tab_gz_text = (TextView) findViewById(R.id.tab_gz_text);
		tab_book_text = (TextView) findViewById(R.id.tab_book_text);
		tab_wd_text = (TextView) findViewById(R.id.tab_wd_text);
		tab_hy_text = (TextView) findViewById(R.id.tab_hy_text);
		// Starts with tab 1 selected, matching the initial whatFragment "1" and the fragment that
		// initFragment adds.
		rbtn1.setSelected(true);
		tab_gz_text.setTextColor(getResources().getColor(R.color.reading_zhuse));
		initFragment();
		rbtn1.setOnClickListener(this);
		rbtn2.setOnClickListener(this);
		rbtn3.setOnClickListener(this);
		rbtn4.setOnClickListener(this);
	}

	private void initFragment() {
		mFragmentGZ = new FragmentGZ();
		// onClick and showFragment use m_frgMager. Listeners are attached only after initFragment
		// returns, so it is always set before a click.
		m_frgMager = getSupportFragmentManager(); 
		m_frgTras = m_frgMager.beginTransaction();
		m_frgTras.add(R.id.framelayout, mFragmentGZ, "GZ");
		// Plain commit, whereas later commits use commitAllowingStateLoss, which does not throw
		// when the state has already been saved.
		m_frgTras.commit();
		SConfig.GZIsStart = "FragmentGZ";
	}

	@Override
	public void onClick(View v) {
		if (v.equals(rbtn1)) {
			whatFragment = "1";
			SConfig.GZIsStart = "FragmentGZ";
			showFragment(mFragmentGZ, 1);
			setItem(rbtn1, rbtn2, rbtn3, rbtn4);
			setItemColor(tab_gz_text, tab_book_text, tab_wd_text, tab_hy_text);
		} else if (v.equals(rbtn2)) {
			SConfig.BookIsStart = "FragmentBook";
			whatFragment = "2";
			// The add and the following showFragment run as two separate transactions; the first
			// one adds the fragment under the tag "BOOK".
			if (mFragmentBook == null) {
				mFragmentBook = new FragmentBook();
				m_frgTras = m_frgMager.beginTransaction();
				m_frgTras.add(R.id.framelayout, mFragmentBook, "BOOK");
				m_frgTras.commitAllowingStateLoss();
			}
			showFragment(mFragmentBook, 2);
			setItem(rbtn2, rbtn1, rbtn3, rbtn4);
			setItemColor(tab_book_text, tab_gz_text, tab_wd_text, tab_hy_text);
		} else if (v.equals(rbtn3)) {
			// whatFragment changes only when the tab is shown; a visitor sent to login stays on
			// the tab shown before.
			if (preferences
					.getString("isLogin", "").equals("true")) {
				whatFragment = "3";
				if (mFragmentWD == null) {
					mFragmentWD = new FragmentWD();
					m_frgTras = m_frgMager.beginTransaction();
					m_frgTras.add(R.id.framelayout, mFragmentWD, "WD");
					m_frgTras.commitAllowingStateLoss();
				}
				showFragment(mFragmentWD, 3);
				setItem(rbtn3, rbtn1, rbtn2, rbtn4);
				setItemColor(tab_wd_text, tab_book_text, tab_gz_text, tab_hy_text);
			} else {
				// 这里先登录
				 Intent intent = new Intent(this,LoginActivity.class);
				 // Passes the caller's name under the key "activity".
				 intent.putExtra("activity", "IndexFragment");
				 startActivity(intent);
			}
		} else if (v.equals(rbtn4)) {
			// Set even when the user is not logged in, whereas whatFragment changes only after a
			// successful login check.
			SConfig.HYIsStart = "FragmentHy";
			if (preferences
					.getString("isLogin", "").equals("true")) {
				whatFragment = "4";
				if (mFragmentHY == null) {
					mFragmentHY = new FragmentHY();
					m_frgTras = m_frgMager.beginTransaction();
					m_frgTras.add(R.id.framelayout, mFragmentHY, "Hy");
					m_frgTras.commitAllowingStateLoss();
				}
				showFragment(mFragmentHY, 4);
				// setItem treats only its first argument specially, so the order of the other
				// three does not matter.
				setItem(rbtn4, rbtn1, rbtn3, rbtn2);
				setItemColor(tab_hy_text, tab_wd_text, tab_book_text, tab_gz_text);
			} else {
				// 这里先登录
				 Intent intent = new Intent(this, LoginActivity.class);
				 intent.putExtra("activity", "IndexFragment");
				 startActivity(intent);
			}
		}
	}

	/**
	 * The first view gets the highlight colour and the other three get the secondary colour.
	 */
	private void setItemColor(TextView curView, TextView curV1, TextView curV2,
			TextView curV3 ) {
		curView.setTextColor(getResources().getColor(R.color.reading_zhuse));
		curV1.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
		curV2.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
		curV3.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
	}
	
	public void setItem(View cur, View nocur1, View nocur2, View nocur3) {
		cur.setSelected(true);
		nocur1.setSelected(false);
		nocur2.setSelected(false);
		nocur3.setSelected(false);
	}

	/**
	 * Hides every fragment built so far and shows the chosen one in a single transaction. Example:
	 * with GZ and Book built, clicking tab 1 hides both and then shows GZ. mFragmentGZ is hidden
	 * without a null check because initFragment always creates it.
	 */
	private void showFragment(Fragment fragment, int checknumber) {
		m_frgTras = m_frgMager.beginTransaction();
		
		m_frgTras.hide(mFragmentGZ);
		if (mFragmentBook != null) {
			m_frgTras.hide(mFragmentBook);
		}
		if (mFragmentWD != null) {
			m_frgTras.hide(mFragmentWD);
		}
		if (mFragmentHY != null) {
			m_frgTras.hide(mFragmentHY);
		}
		m_frgTras.show(fragment);
		m_frgTras.commitAllowingStateLoss();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Example: a press at 0 s shows the toast; another press at 2 s exits; a press at 4 s
			// would show the toast again instead.
			if (BACK) {
				Toast.makeText(this, "再次点击返回键退出系统", Toast.LENGTH_SHORT).show();
				BACK = false;
				// 3秒内再次点击返回键才退出
				Handler d = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						BACK = true;
					}
				};
				// After 3000 ms the message resets BACK, which closes the exit window.
				d.sendEmptyMessageDelayed(0, 3000);
				// Returning before super.onKeyDown skips the default back handling, so the first
				// press does not finish the activity.
				return result;
			} 
				else {
					// 关闭
					finish();
					// After finish, this ends the whole process rather than only this activity.
					System.exit(0);
				}
			
			break;
		}
		// Keys other than back fall through to the default handling.
		result = super.onKeyDown(keyCode, event);
		return result;

	}

	
}
