package com.garsalin.certificates.photo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * What WeChat's two entry activities share: each hands WeChat's intent to its api and passes the
 * answer on, then closes.
 */
abstract class WXAnswerActivity extends Activity implements IWXAPIEventHandler {

    /** The api that sent the request, or null when none was sent in this process. */
    protected abstract IWXAPI api();

    /** Passes WeChat's answer to whoever waits for it. */
    protected abstract void deliver(BaseResp resp);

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
        IWXAPI api = api();
        // Without a request in this process there is nobody to answer, and an intent WeChat's SDK
        // refuses brings no onResp.
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        deliver(resp);
        finish();
    }
}
