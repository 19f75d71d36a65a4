package com.garsalin.certificates.photo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsalin.certificates.photo.manager.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers a sign-in request here; the answer goes to WeChatLogin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        WeChatLogin login = WeChatLogin.getInstance();
        // Without a login in this process there is nobody to answer, and an intent WeChat's SDK
        // refuses brings no onResp.
        if (login == null || !login.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeChatLogin.getInstance().handleResp(resp);
        }
        finish();
    }
}
