/*
 * Delayed retry posted by UpdateVipSuccessCallback after a non-200 reply; when it runs, it sends
 * the update-VIP request again for the same order.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

final class UpdateVipRetryTask implements Runnable {

    UpdateVipRetryTask(final UpdateVipSuccessCallback callback) {
        this.callback = callback;
    }

    private final UpdateVipSuccessCallback callback;

    @Override
    public final void run() {
        VipActivity.callUpdateVip(callback.activity, callback.orderNo);
    }
}
