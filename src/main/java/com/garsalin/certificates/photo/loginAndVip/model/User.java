/*
 * Plain data holder for a user account: nineteen String fields plus an int isVip and a boolean
 * openVipFaild, each with a getter and setter and no validation. Dates, VIP deadline and day
 * count, and verification flags are all kept as raw text, so any parsing, comparison or arithmetic
 * is left to the caller. ChangePasswordActivity reads the username from the saved instance for its
 * request. It then saves the server-returned instance after overwriting its password.
 */
package com.garsalin.certificates.photo.loginAndVip.model;

public class User   {

    /**
     * ChangePasswordActivity sends this value as the account identifier in its updatePsw request,
     * so it must be set on the saved user before a password change.
     */
    private String username;
    private String nickName;
    /**
     * createDate and updateDate are stored as text with no format check. Ordering or comparing
     * them requires parsing by the caller.
     */
    private String createDate;
    private String updateDate;
    private String loginType;
    private String vipType;
    private String appid;
    /**
     * emailVerified and mobilePhoneNumberVerified are Strings rather than booleans, so whatever
     * text the source supplies is kept unchanged.
     */
    private String emailVerified;
    private String email;
    private String mobilePhoneNumberVerified;
    private String mobilePhoneNumber;
    /**
     * After a successful change, ChangePasswordActivity stores the MD5 hash of the new password
     * here, not the typed text.
     */
    private String password;
    private String state;
    private String isOldUser;
    private String remark;
    private String orderNo;
    /**
     * vipDeadline and vipDay are text as well, so remaining-time arithmetic needs the caller to
     * parse them first.
     */
    private String vipDeadline;
    private String vipDay;
    private String fromType;
    /**
     * An int that defaults to 0 when never set. This class attaches no meaning to particular
     * values.
     */
    private int isVip;

    /**
     * The only boolean field, defaulting to false. Its accessor uses the "is" prefix, unlike the
     * other getters.
     */
    private boolean openVipFaild;


    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
