package com.garsalin.certificates.photo.loginAndVip.wechatpay;

/**
 * One WeChat Pay order: price in fen as text, name is the order body.
 */
public class WechatModel {

    private final String orderNo;
    private final String price;
    private final String name;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String price, String name, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.name = name;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
