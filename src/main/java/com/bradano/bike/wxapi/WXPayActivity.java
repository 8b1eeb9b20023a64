/*
 * Carries out a WeChat payment for an order number given in the "pay_sn" extra and reports the
 * outcome to its caller. On a fresh start the intent is not a WeChat callback, so the server is
 * asked for prepay data, which is turned into a PayReq and handed to the WeChat app. The payment
 * result comes back through onNewIntent or onCreate, which pass it to handleIntent and then to
 * onResp; result code 1 is set only on success and the screen closes on every pay response.
 */
package com.bradano.bike.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.bike.BaseActivity;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付: 成功返回 resultCode 1, 未支付直接返回
 */
public class WXPayActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * App id used both to create the API object and to register the app.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		// handleIntent returns false when the intent carries no WeChat callback, which marks a
		// first launch that must request prepay data.
		if (!api.handleIntent(getIntent(), this)) {
			HttpHelper.getInstance(this, 0).wxPay(getIntent().getExtras().getString("pay_sn"), UserHelper.getInstance(this).getSession());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the callback intent just received.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
			// A reply with prepayid holds every signed field the PayReq needs; any other reply
			// carries a message and ends the payment.
			if (json.has("prepayid")) {
				PayReq req = new PayReq();
				req.appId = json.get("appid").getAsString();
				req.partnerId = json.get("partnerid").getAsString();
				req.prepayId = json.get("prepayid").getAsString();
				req.nonceStr = json.get("noncestr").getAsString();
				req.timeStamp = json.get("timestamp").getAsString();
				req.packageValue = json.get("package").getAsString();
				req.sign = json.get("sign").getAsString();
				// sendReq returning false means the request could not be handed off, reported here
				// as WeChat not being installed.
				if (!api.sendReq(req)) {
					showToast(this, "请先安装微信");
					finish();
				}
			} else {
				showToast(this, json.get("message").getAsString());
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; other types leave the screen open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				showToast(this, "支付成功");
				setResult(1);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				showToast(this, "支付已取消");
			} else {
				showToast(this, "支付失败");
			}
			finish();
		}
	}
}
