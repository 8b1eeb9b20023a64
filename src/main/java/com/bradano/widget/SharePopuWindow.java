/*
 * Share sheet that sends one title, description, link and image to the chosen channel. WeChat
 * friends and timeline get a webpage message with a 100x100 thumbnail made from the supplied
 * bitmap. QQ and QZone use Tencent's shareToQQ with cflag 0 or 1. Weibo first runs SSO
 * authorization and then opens the web share page, and SMS opens a composer with the title and
 * link. The popup dismisses itself before dispatching, so every button, cancel included, closes
 * it.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bradano.bike.BaseActivity;
import com.bradano.bike.R;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享面板: 微信好友, 朋友圈, QQ, 微博, QQ空间, 短信
 */
public class SharePopuWindow extends PopupWindow implements View.OnClickListener {
	Activity context;
	String title, content, url, imageUrl;
	Bitmap bitmap;

	public SharePopuWindow(Activity context, String title, String content, String url, String imageUrl, Bitmap bitmap) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.url = url;
		this.imageUrl = imageUrl;
		this.bitmap = bitmap;
		View view = LayoutInflater.from(context).inflate(R.layout.board_share, null);
		view.findViewById(R.id.share_wechat).setOnClickListener(this);
		view.findViewById(R.id.share_wxcircle).setOnClickListener(this);
		view.findViewById(R.id.share_qq).setOnClickListener(this);
		view.findViewById(R.id.share_sina).setOnClickListener(this);
		view.findViewById(R.id.share_qqzone).setOnClickListener(this);
		view.findViewById(R.id.share_duanxing).setOnClickListener(this);
		view.findViewById(R.id.share_cancle).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.sharePopuWindowAnimation);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the switch means share_cancle needs no case of its own and falls to
		// default.
		dismiss();
		switch (v.getId()) {
		case R.id.share_wechat:
			shareWX(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.share_wxcircle:
			shareWX(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.share_qq:
			shareQQ(0);
			break;
		case R.id.share_qqzone:
			shareQQ(1);
			break;
		case R.id.share_sina:
			shareWeibo();
			break;
		case R.id.share_duanxing:
			// smsto: with no number lets the user pick the recipient; sms_body prefills the text.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", title + " " + url);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void shareWX(int scene) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		// Checked before registering, so no request is built when WeChat is missing.
		if (!api.isWXAppInstalled()) {
			BaseActivity.showToast(context, "请先安装微信");
			return;
		}
		api.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		if (bitmap != null) {
			// Uses a scaled copy, so the bitmap passed in is left at its size.
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction string gives each request its own tag for matching the
		// response.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private void shareQQ(int cflag) {
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", url);
		// QQ receives the image by URL, not the bitmap used for WeChat.
		params.putString("imageUrl", imageUrl);
		params.putInt("cflag", cflag);
		tencent.shareToQQ(context, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				BaseActivity.showToast(context, "分享成功");
			}

			@Override
			public void onError(UiError e) {
				BaseActivity.showToast(context, "分享失败");
			}

			@Override
			public void onCancel() {
				BaseActivity.showToast(context, "分享取消");
			}
		});
	}

	private void shareWeibo() {
		SsoHandler ssoHandler = new SsoHandler(context, new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", null));
		// The share page opens only after authorization completes. The returned values are not
		// used; the page gets the URL-encoded link, title and image URL.
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.weibo.com/share/share.php?url=" + Uri.encode(url) + "&title="
						+ Uri.encode(title) + "&pic=" + Uri.encode(imageUrl))));
			}

			@Override
			public void onCancel() {
				BaseActivity.showToast(context, "分享取消");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				BaseActivity.showToast(context, "分享失败");
			}
		});
	}
}
