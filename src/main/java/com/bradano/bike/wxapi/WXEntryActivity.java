/*
 * Receives WeChat SDK callbacks for this app by passing each incoming intent, at creation or on
 * reuse, to the SDK, which calls back onResp. A successful login authorization sends its code
 * through HttpHelper to fetch a token, and the result arrives in onHttpSuccess. That method reads
 * access_token, openid and unionid from the JSON and broadcasts them inside this package under
 * action "wx_login", then closes. Cancel, denial and non-login success close at once.
 */
package com.bradano.bike.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.bradano.bike.BaseActivity;
import com.bradano.http.HttpHelper;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false); 
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//登录授权返回时用 code 换取 token
			if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
				// A null code sends no request and leaves the activity open.
				if(((SendAuth.Resp)resp).code!=null){
					HttpHelper.getInstance(WXEntryActivity.this,0).getWXToken(((SendAuth.Resp)resp).code);
				}
			}else{
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		// Any other error code leaves the activity open.
		default:
			break;
		}
	}

	//网络请求成功
	@Override
	public void onHttpSuccess(Object result, int flag) {
		super.onHttpSuccess(result, flag);
		try {
			// Any body containing "errcode" counts as failure; the toast shows and the activity
			// stays open.
			if(!result.toString().contains("errcode")){
				String access_token = new JsonParser().parse(result.toString()).getAsJsonObject().get("access_token").getAsString();
				String openid = new JsonParser().parse(result.toString()).getAsJsonObject().get("openid").getAsString();
				String unionid = new JsonParser().parse(result.toString()).getAsJsonObject().get("unionid").getAsString();
				Intent intent = new Intent();
				intent.putExtra("access_token",access_token);
				intent.putExtra("openid",openid);
				intent.putExtra("unionid",unionid);
				intent.setAction("wx_login");
				// Limits delivery to receivers in this app's own package.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			}else{
				showToast(WXEntryActivity.this,"授权错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
}
