package com.garsalin.certificates.photo.loginAndVip.ui;

final class UpdateVipRetryTask implements Runnable {

    UpdateVipRetryTask(final UpdateVipSuccessCallback callback) {
        this.callback = callback;
    }

    private final UpdateVipSuccessCallback callback;

    @Override
    public final void run() {
        UpdateVipSuccessCallback callback = this.callback;
        VipActivity.callUpdateVip(callback.activity, callback.orderNo);
    }
}
