// Stand-in for the WeChat SDK: a pay request (type 5), filled from the order the backend made.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}

	/** Whether every field is filled, as the WeChat client requires. */
	public boolean checkArgs() {
		for (String s : new String[] { appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign }) {
			if (s == null || s.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
