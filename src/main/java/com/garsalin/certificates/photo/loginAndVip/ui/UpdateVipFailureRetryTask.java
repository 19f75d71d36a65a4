/*
 * Delayed retry posted by UpdateVipFailureCallback; when it runs, it sends the update-VIP request
 * again with the same activity and order number.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

final class UpdateVipFailureRetryTask implements Runnable {

    UpdateVipFailureRetryTask(UpdateVipFailureCallback callback) {
        this.callback = callback;
    }

    final UpdateVipFailureCallback callback;

    @Override
    public final void run() {
        VipActivity.callUpdateVip(callback.activity, callback.orderNo);
    }
}
