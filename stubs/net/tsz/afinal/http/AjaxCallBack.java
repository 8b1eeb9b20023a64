// Stand-in for the Afinal library (net.tsz.afinal), written for this project.
package net.tsz.afinal.http;

/** Callbacks of a FinalHttp request, called on the main thread. All no-ops by default. */
public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
