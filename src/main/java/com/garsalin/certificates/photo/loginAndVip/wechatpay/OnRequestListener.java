package com.garsalin.certificates.photo.loginAndVip.wechatpay;

/**
 * The outcome of a WeChat payment: code 0 paid, -2 cancelled, anything else failed.
 */
public interface OnRequestListener {
    void onCallback(int code, String message);
}
