/*
 * Base activity for pages that show ads. Subclasses call showInterstitial, showBannerAd or
 * showAdOrVip, and override onAdFinished or onAdSkipped to continue afterwards. VIP users skip the
 * ad and get the callback directly, though showAdOrVip with ignoreDialog may first send them to
 * registration or VipActivity. For other users AdManager shows the ad and reports back through
 * EventBus events, which this class receives because it registers itself in onCreate. The static
 * pendingClassName and the per-instance waitingForAdClose decide which open page reacts to each
 * event.
 */
package com.garsalin.certificates.photo.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.RegisterActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.VipActivity;
import com.garsalin.certificates.photo.manager.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {
    /**
     * Class name of the page that started showAdOrVip. It is static so every registered instance
     * receiving AdCloseEvent can compare against it, and it is cleared once matched so later close
     * events are ignored.
     */
    public static String pendingClassName;
    protected boolean waitingForAdClose = false; // 是否正在等待广告关闭

    protected void showInterstitial() {
        // VIP 用户：跳过广告
        if (AdConfig.isVip) {
            onAdSkipped();
            return;
        }

        // 普通用户：展示广告
        waitingForAdClose = true;
        AdManager.getInstance().setActivity(baseActivity).showInterstitialAd();
    }

    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager.getInstance().setActivity(this).showBannerAd(container);
    }

    protected void showAdOrVip(boolean needRegister, boolean ignoreDialog) {

        // VIP 用户
        if (AdConfig.isVip) {
            if (ignoreDialog) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    // Not logged in -> ask user to register/login
                    RegisterActivity.start(this, true);
                    return;
                }
                if (!UserManager.getInstance().isVip()) {
                    // Logged in but not a paid VIP -> send to VIP activity
                    baseActivity.startActivity(new Intent(baseActivity, VipActivity.class));
                    return;
                }
            }
            onAdFinished();
            return;
        }

        // 普通用户：展示广告
        pendingClassName = this.getClass().getName();
        AdManager.getInstance()
                .setActivity(baseActivity)
                .showAdOrVip(needRegister, ignoreDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    /**
     * 广告结束
     */
    protected void onAdFinished() {

    }

    /**
     * 广告跳过
     */
    protected void onAdSkipped() {

    }


    // 广告结束，只通知发起广告的页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (this.getClass().getName().equals(pendingClassName)) {
            pendingClassName = null;
            onAdFinished();
        }
    }

    // 插屏广告跳过
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        // Only the page that called showInterstitial reacts. Clearing the flag stops a second
        // event from calling onAdSkipped twice.
        if (waitingForAdClose) {
            waitingForAdClose = false;
            onAdSkipped();
        }
    }
}
