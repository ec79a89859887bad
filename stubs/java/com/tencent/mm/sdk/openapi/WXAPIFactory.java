// Stand-in for the WeChat SDK (billing through WeChat pay). No WeChat client runs here: sendReq of
// a PayReq answers at once, as the client does after the user leaves it, by starting the app's own
// <package>.wxapi.WXPayEntryActivity with the pay response in the intent; handleIntent reads it
// back and calls onResp. The answer is unpaid (errCode -2, user cancelled) unless a test has called
// payNextOnce(), which makes only the next answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";
	static final String EXTRA_TYPE = "_wxapi_command_type";
	static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	private static boolean payNext;

	/** For tests only: the next pay request is answered as paid (errCode 0); later ones unpaid again. */
	public static synchronized void payNextOnce() {
		payNext = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Any request other than a PayReq gets false in this stub, unlike the WeChat SDK,
				// which passes every request type, such as a share or a login, to the WeChat
				// client.
				if (!(req instanceof PayReq)) {
					Log.w(TAG, "sendReq refused: only a PayReq is handled");
					return false;
				}
				if (registered == null) {
					Log.w(TAG, "sendReq refused: registerApp was not called");
					return false;
				}
				int errCode = takePaid() ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL;
				Log.i(TAG, "pay for " + ((PayReq) req).appId + " -> errCode " + errCode);
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERRCODE, errCode);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
