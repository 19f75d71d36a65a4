/*
 * Acts on a payment result on the main thread. Code 0 moves on to the update-VIP request for the
 * same order and leaves the loading dialog showing. Any other code hides the dialog and shows the
 * returned message as a failure tip anchored on the top bar.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.ViewIds;

final class WechatPayResultTask implements Runnable {

    WechatPayResultTask(final WechatPayCallback callback, final int code, final String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    final WechatPayCallback callback;
    final int code;
    final String message;

    @Override
    public final void run() {
        if (code == 0) {
            VipActivity.callUpdateVip(callback.activity, callback.orderNo);
            return;
        }
        VipActivity.hideLoading(callback.activity);
        VipActivity.showTip(callback.activity, ((QMUITopBarLayout)callback.activity.getCachedView(ViewIds.topBar)),
                message);
    }
}
