package com.garsalin.certificates.photo.loginAndVip.wechatpay;

/**
 * WeChat's answer to the code for access token exchange.
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
