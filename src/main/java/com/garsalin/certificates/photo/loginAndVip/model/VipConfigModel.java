package com.garsalin.certificates.photo.loginAndVip.model;

import java.util.List;

/**
 * The app server's answer with the VIP plans and their prices.
 */
public class VipConfigModel {

    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
