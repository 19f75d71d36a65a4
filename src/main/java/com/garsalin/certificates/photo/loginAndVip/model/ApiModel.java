package com.garsalin.certificates.photo.loginAndVip.model;

/**
 * The app server's answer to user calls: code 200 on success, msg, and the user.
 */
public class ApiModel {

    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
