// Stand-in for the WeChat SDK: the WeChat client's answer (errCode 0 ok, -1 error, -2 user cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_COMM = -1;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;

	public abstract int getType();
}
