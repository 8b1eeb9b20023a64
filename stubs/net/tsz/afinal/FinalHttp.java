// Stand-in for the Afinal library (net.tsz.afinal), written for this project.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

/** Asynchronous HTTP over HttpURLConnection; callbacks are posted to the main thread. */
public class FinalHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params != null) {
			url += (url.contains("?") ? "&" : "?") + params;
		}
		start(url, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		start(url, params == null ? "" : params.toString(), null, callBack);
	}

	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
		return start(url, null, new File(target), callBack);
	}

	/** Runs the request in the background: body == null means GET; target != null means save to that file. */
	private <T> HttpHandler<T> start(String url, String body, File target, AjaxCallBack<?> callBack) {
		if (callBack != null) {
			callBack.onStart();
		}
		Request request = new Request(url, body, target, callBack);
		HttpHandler<T> handler = new HttpHandler<T>(EXECUTOR.submit(request));
		request.handler = handler;
		return handler;
	}

	private class Request implements Runnable {
		final String url;
		final String body;
		final File target;
		final AjaxCallBack<Object> callBack;
		final Handler main = new Handler(Looper.getMainLooper());
		volatile HttpHandler<?> handler;

		@SuppressWarnings("unchecked")
		Request(String url, String body, File target, AjaxCallBack<?> callBack) {
			this.url = url;
			this.body = body;
			this.target = target;
			this.callBack = (AjaxCallBack<Object>) callBack;
		}

		@Override
		public void run() {
			int code = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				code = conn.getResponseCode();
				if (code >= 300) {
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
					conn.disconnect();
				}
				deliver(target != null ? target : new String(((ByteArrayOutputStream) out).toByteArray(), "UTF-8"),
						null, code);
			} catch (Throwable t) {
				deliver(null, t, code);
			}
		}

		private void deliver(final Object result, final Throwable error, final int code) {
			main.post(new Runnable() {
				@Override
				public void run() {
					HttpHandler<?> h = handler;
					if (callBack == null || (h != null && h.isStop())) {
						return;
					}
					if (error == null) {
						// Only onStart and then onSuccess or onFailure reach the callback in this
						// stub. Afinal's FinalHttp also reports onLoading progress when the
						// callback turns progress on.
						callBack.onSuccess(result);
					} else {
						callBack.onFailure(error, code, error.getMessage());
					}
				}
			});
		}
	}
}
