// Replacement for afinal's HTTP callback: FinalHttp calls onStart, then onSuccess or onFailure, on
// the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
