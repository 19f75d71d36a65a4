package com.garsalin.certificates.photo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsalin.certificates.photo.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers a payment here; the answer goes to WechatPayTools' waiting listener.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // Without a payment started in this process there is nobody to answer, and an intent
        // WeChat's SDK refuses brings no onResp.
        if (WechatPayTools.getApi() == null || !WechatPayTools.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            WechatPayTools.handleResp(resp);
        }
        finish();
    }
}
