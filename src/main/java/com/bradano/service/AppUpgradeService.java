/*
 * Runs as a started service that asks the server for the latest release, reads the download_url
 * field from the JSON reply, downloads that package into the app's external files directory and
 * hands it to the system installer. HttpHelper reports back through the HttpResponseImp callbacks
 * on this service. Each end path (installer launched, download failed, reply unparseable) calls
 * stopSelf so the service does not linger.
 */
package com.bradano.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.gson.JsonParser;
import com.bradano.bike.BaseActivity;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 下载新版本安装包
 */
public class AppUpgradeService extends Service implements HttpResponseImp {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BaseActivity.showToast(this, "正在下载新版本");
		// Passing this makes the service the receiver of the reply; flag 0 is echoed back but
		// never checked.
		HttpHelper.getInstance(this, 0).update();
		return START_NOT_STICKY;
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		try {
			String url = new JsonParser().parse(t.toString()).getAsJsonObject().get("download_url").getAsString();
			File file = new File(getExternalFilesDir(null), "bike.apk");
			new FinalHttp().download(url, file.getPath(), new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					BaseActivity.showToast(AppUpgradeService.this, "下载完成");
					// 交给系统安装
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
					// Needed because the activity is started from a Service context, which has no
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
					stopSelf();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Download errors reuse the check's failure path, so both show the same toast
					// and stop the service.
					onHttpFailure(t, errorNo, strMsg, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
		BaseActivity.showToast(this, "下载失败");
		stopSelf();
	}

	@Override
	public void onHttpStart(int flag) {
	}

	@Override
	public void onHttpLoading(long count, long current, int flag) {
	}
}
