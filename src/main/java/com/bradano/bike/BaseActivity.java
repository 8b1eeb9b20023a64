/*
 * Base for the app's screens, supplying toast, alert and loading-dialog helpers, intent launching
 * with an optional Bundle, and default HTTP callbacks. One loading dialog per activity is created
 * lazily when the first request starts and is reused after that. Success and failure both dismiss
 * it, and failure also shows a network-error toast. Overrides of onHttpSuccess call super to keep
 * the dialog dismissed.
 */
package com.bradano.bike;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bradano.http.HttpResponseImp;

import net.tsz.afinal.FinalActivity;

/**
 * 所有界面的基类: 提示, 加载框, 界面跳转, 网络回调
 */
public class BaseActivity extends FinalActivity implements HttpResponseImp {
	Dialog mDialog;

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(Context context, String text) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The custom layout goes in after show(), since showing builds the AlertDialog's own
		// content, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_alert);
		((TextView) window.findViewById(R.id.alert_content)).setText(text);
		window.findViewById(R.id.alert_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	public static Dialog loadingDialog(Context context, String text) {
		View layout = LayoutInflater.from(context).inflate(R.layout.ui_dialog_loading, null);
		((TextView) layout.findViewById(R.id.tvProcess)).setText(text);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Cancelable, so back dismisses the loading dialog while a request is still running.
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		return dialog;
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public int getWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void onHttpStart(int flag) {
		// Created once and reused, so overlapping requests share one dialog and a single dismiss
		// hides it.
		if (mDialog == null) {
			mDialog = loadingDialog(this, getString(R.string.loading));
		}
		mDialog.show();
	}

	@Override
	public void onHttpLoading(long count, long current, int flag) {
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		showToast(this, getString(R.string.net_error));
	}
}
