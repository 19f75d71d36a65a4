/*
 * Lets WechatPayTools' static api handle WeChat's intent and passes only payment answers (PayResp)
 * to WechatPayTools.handleResp. When getApi returns null, the base class closes without handling
 * the intent.
 */
package com.garsalin.certificates.photo.wxapi;

import com.garsalin.certificates.photo.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * WeChat answers a payment here; the answer goes to WechatPayTools' waiting listener.
 */
public class WXPayEntryActivity extends WXAnswerActivity {

    @Override
    protected IWXAPI api() {
        return WechatPayTools.getApi();
    }

    @Override
    protected void deliver(BaseResp resp) {
        if (resp instanceof PayResp) {
            WechatPayTools.handleResp(resp);
        }
    }
}
