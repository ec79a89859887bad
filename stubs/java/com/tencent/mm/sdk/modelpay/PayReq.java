// Stand-in for the WeChat SDK: a pay request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;

	@Override
	public int getType() {
		return 5;
	}
}
