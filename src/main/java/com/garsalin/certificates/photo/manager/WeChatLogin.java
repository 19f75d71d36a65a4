package com.garsalin.certificates.photo.manager;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat OpenSDK. The answer comes back through WXEntryActivity, which
 * hands it to handleResp.
 */
public final class WeChatLogin {

    public interface WeChatLoginCallback {
        void onSuccess(String code);

        void onCancel();

        void onError();
    }

    private static WeChatLogin instance;

    private final IWXAPI api;

    private WeChatLoginCallback callback;

    private WeChatLogin(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new WeChatLogin(context.getApplicationContext(), appId);
    }

    public static WeChatLogin getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Asks WeChat for an authorisation code; onError at once when WeChat is not installed or the
     * request cannot be sent.
     */
    public void login(WeChatLoginCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        this.callback = callback;
        if (!api.sendReq(req)) {
            this.callback = null;
            callback.onError();
        }
    }

    /**
     * Hands WeChat's answer to the pending callback: the code, a cancel, or an error.
     */
    public void handleResp(BaseResp resp) {
        WeChatLoginCallback pending = callback;
        callback = null;
        if (pending == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            pending.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            pending.onCancel();
        } else {
            pending.onError();
        }
    }
}
