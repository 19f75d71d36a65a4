/*
 * Receives the payment result and passes it, along with this callback's activity and order number,
 * to a WechatPayResultTask run through runOnUiThread, so result handling always happens on the
 * main thread.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import com.garsalin.certificates.photo.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {

    WechatPayCallback(final VipActivity activity, final String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    final VipActivity activity;
    final String orderNo;

    @Override
    public final void onCallback(final int code, final String message) {
        activity.runOnUiThread(new WechatPayResultTask(this, code, message));
    }
}
