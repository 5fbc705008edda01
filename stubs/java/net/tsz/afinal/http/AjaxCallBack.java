/*
 * Replacement for afinal's net.tsz.afinal.http.AjaxCallBack<T>: the callbacks of a FinalHttp
 * request, all called on the main thread. Only the members the app uses are here.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** 请求开始之前 */
	public void onStart() {
	}

	/** count = 总字节数（未知时为 -1），current = 已收到的字节数 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo = HTTP 状态码，没有应答时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
