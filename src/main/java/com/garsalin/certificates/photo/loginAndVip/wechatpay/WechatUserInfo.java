package com.garsalin.certificates.photo.loginAndVip.wechatpay;

/**
 * WeChat's user info answer; errcode is set only when the call failed.
 */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
