/*
 * Activity that WeChat opens to deliver results: it stores itself in a static field so
 * WXSDKFunction can close it, hands its intent to the shared API object, and forwards every
 * request and response callback to WXSDKFunction.
 */
package com.miderel.twill.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	public static Activity Instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		// Until InitWXApi has run nothing is handed on, so the activity just closes.
		if(WXSDKFunction.WX_Api != null)
			WXSDKFunction.WX_Api.handleIntent(getIntent(), this);
		else
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
		WXSDKFunction.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		WXSDKFunction.onResp(resp);
	}
}
