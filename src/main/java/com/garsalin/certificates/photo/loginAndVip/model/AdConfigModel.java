/*
 * Holds an ad-configuration response: a status code with message, a closeAd integer and a
 * string-to-string map in obj, all with plain getters and setters.
 */
package com.garsalin.certificates.photo.loginAndVip.model;

import java.util.Map;

/**
 * 广告配置
 */
public class AdConfigModel {

    /**
     * Named code values 0, 200 and 1 for comparing against getCode(). Nothing in this class
     * applies them itself.
     */
    public static final int ERRORCODE = 0;
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;

    private int code;
    private String msg;
    private int closeAd;
    private Map<String, String> obj;


    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }
}
