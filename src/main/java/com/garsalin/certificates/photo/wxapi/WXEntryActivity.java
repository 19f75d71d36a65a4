/*
 * Uses the api held by WeChatLogin's instance to handle WeChat's intent, or null when there is no
 * instance, in which case the base class just closes. Only sign-in answers (SendAuth.Resp) reach
 * WeChatLogin.handleResp; any other answer is dropped.
 */
package com.garsalin.certificates.photo.wxapi;

import com.garsalin.certificates.photo.manager.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * WeChat answers a sign-in request here; the answer goes to WeChatLogin.
 */
public class WXEntryActivity extends WXAnswerActivity {

    @Override
    protected IWXAPI api() {
        WeChatLogin login = WeChatLogin.getInstance();
        return login == null ? null : login.getApi();
    }

    @Override
    protected void deliver(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeChatLogin.getInstance().handleResp(resp);
        }
    }
}
