/*
 * Shows the address-book friends screen with a back button and one button that opens
 * AddFriendListActivity.
 */
package com.cyvaza.readingshare.gz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.Tools;

/*
 * 通讯录书友
 */
public class MailListActivity extends Activity implements View.OnClickListener {
	    // 标题
        public static MailListActivity mMailListActivity;
		private View back;
		private TextView title,maillist_btn;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Publishes this instance in a static field as soon as it is created; the shown code
			// never clears it.
			mMailListActivity = this;
			setContentView(R.layout.activity_maillist);
			initTitle();
		}

		// 初始化标题
		private void initTitle() {
			back = findViewById(R.id.title_back);
			back.setOnClickListener(this);
			back.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.title_title);
			title.setText("通讯录书友");
			title.setVisibility(View.VISIBLE);
			
			maillist_btn = (TextView) findViewById(R.id.maillist_btn);
			maillist_btn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.maillist_btn:
				// The "activity" extra names this screen as the caller of AddFriendListActivity.
				Bundle bun = new Bundle();
				bun.putString("activity", "MailListActivity");
				Tools.start_activity(MailListActivity.this, AddFriendListActivity.class, bun);
			
				break;
			default:
				break;
			}
		}

	}
