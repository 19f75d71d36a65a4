/*
 * Describes one VIP product as seven plain String fields, covering app name, keys, product name,
 * original and current price, and state, with getters and setters. Prices are kept as strings, so
 * any sum, discount or comparison needs parsing by the caller first. No field is checked or
 * defaulted, so unset ones stay null.
 */
package com.garsalin.certificates.photo.loginAndVip.model;

public class VipGoodsModel  {

    /**
     * Public Chinese labels for monthly, yearly and permanent membership. No method in this class
     * compares its fields against them.
     */
    public final static String MONTH_VIP = "月度会员";
    public final static String YEAR_VIP = "年度会员";
    public final static String FOREVER_VIP = "永久会员";



    private String appName;
    private String key;
    private String productKey;
    private String productName;
    /**
     * Original and current price are separate text fields; a displayed discount would have to be
     * computed from both after parsing.
     */
    private String productOriginalPrice;
    private String productPrice;
    private String productState;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
