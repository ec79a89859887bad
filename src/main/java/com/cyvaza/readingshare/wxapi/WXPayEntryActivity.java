/*
 * Receives WeChat SDK callbacks after a payment and shows their outcome. onCreate and onNewIntent
 * pass the incoming intent to the SDK, which calls onResp. For payment responses, a success clears
 * the stored shopping cart and may close the cart screen. Every payment response then opens a
 * result dialog whose button closes this activity.
 */
package com.cyvaza.readingshare.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
    private String pay_result;
    private HasSubscribeFailDialog mHasSubscribeFailDialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_result);
    	// handleIntent reads the SDK data from the launching intent and calls back onReq or onResp
    	// on this activity.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest callback, not
		// the one that first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Set for every response, whatever its type or error code.
		SConfig.hasNewShareBookInfo = "yes";
		// Maps the error code to a result key: 0 gives success, -1 failure and -2 cancel; any
		// other code keeps the previous value, which is null on the first response.
		if(resp.errCode == 0){
			pay_result = "pay_resultSuccess";
		}else if(resp.errCode == -1){
			pay_result = "pay_resultFail";
		}else if(resp.errCode == -2){
			pay_result = "pay_resultCannal";
		}
		
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			if(resp.errCode == 0){
				//支付成功，清空购物车数据
				DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(this);
				// Deletes the cart rows for the current user and store type so paid items do not
				// stay in the cart.
				mDatabaseAdapter.deleteGWCNumbers(SConfig.userId,SConfig.storeType);
				mDatabaseAdapter.close();
				// Settlement type "1" comes from the direct buy button and needs nothing more; "2"
				// comes from the cart, whose open screen is finished.
				if(MyApplication.settlementType.equals("1")){
					//购买按钮(直接结算)的结算边界
				}else if(MyApplication.settlementType.equals("2")){
					//购物车的结算边界，关闭购物车页面
					ShoppingActivity.shoopingInstance.finish();
				}
			} 
			showProgress(true, pay_result);
		}
		
	}
	
	protected void showProgress(boolean showResult, String str) {
		// Cancels an earlier dialog so only one result dialog is shown at a time.
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			// 点击事件处理
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					WXPayEntryActivity.this.finish();
					break;
				}
			}
		};
		// 确认框构造函数
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(
				WXPayEntryActivity.this, mDialogFailClickListener, str);
		mHasSubscribeFailDialog.setCanceledOnTouchOutside(false);
		mHasSubscribeFailDialog.show();

		WindowManager m = this.getWindowManager();
		m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = mHasSubscribeFailDialog
				.getWindow().getAttributes();
		/* 获取屏幕宽度 */
		SharedPreferences preferences = this.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		// The size comes from stored screen values: with 1080 by 1920 the dialog becomes 1080 wide
		// and 960 high, and with no stored values both are 0.
		int screenWidth = preferences.getInt("screen_width", 0);
		int screenHeight = preferences.getInt("screen_height", 0);
		p.width = screenWidth;
		p.height = screenHeight / 2;

		mHasSubscribeFailDialog.getWindow().setAttributes(p);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

	
}
