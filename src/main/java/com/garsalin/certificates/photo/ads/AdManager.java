/*
 * Singleton that loads and shows SDK ads (full-screen video, interstitial video and express
 * banners) on the activity last passed to setActivity. It tells waiting pages the outcome by
 * posting AdCloseEvent or AdDialogCloseEvent on EventBus. The showAdOrVip path first offers the
 * VIP dialog; closing that dialog shows a full-screen ad, using the one cached in fullScreenAd or
 * else loading and showing one, and each close preloads the next. The interstitial path shows a
 * real ad on only one call in each cycle counted by AdConfig.showCounter.
 */
package com.garsalin.certificates.photo.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.garsalin.certificates.photo.App;
import com.garsalin.certificates.photo.loginAndVip.ui.RegisterActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.VipActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.VipDialog;
import com.garsalin.certificates.photo.loginAndVip.ui.VipDialogListener;
import com.garsalin.certificates.photo.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {

    /**
     * The singleton keeps the last Activity given to setActivity, hence the suppressed static-leak
     * warning. Callers set it before every show call because ads and dialogs open on it.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;
    private TTAdNative adNative;
    private TTFullScreenVideoAd fullScreenAd;

    private Activity activity;

    private AdManager() {
        // TtAdSdkHelper.getAdManager throws unless initSdk ran first, so the SDK must be
        // initialized before the first getInstance call.
        adNative = TtAdSdkHelper.getAdManager().createAdNative(App.getContext());
    }

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        if (instance.adNative == null)
            instance.adNative = TtAdSdkHelper.getAdManager().createAdNative(App.getContext());
        return instance;
    }

    /* ---------------- 全屏广告 ---------------- */
    private void showFullScreenAd() {
        // With no cached ad, loads one and shows it as soon as it arrives; otherwise shows the
        // cached one.
        if (fullScreenAd == null) {
            loadFullScreenAd(true);
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override public void onAdShow() { logCallback("FullVideoAd show"); }
                @Override public void onAdVideoBarClick() { logCallback("FullVideoAd bar click"); }
                @Override public void onAdClose() {
                    logCallback("FullVideoAd close");
                    // Cleared before reloading so this already-shown ad is not replayed;
                    // loadFullScreenAd(false) then stores a fresh one in fullScreenAd.
                    fullScreenAd = null;
                    // 通知 AdActivity
                    postAdCloseEvent();
                    loadFullScreenAd(false);
                }
                @Override public void onVideoComplete() { logCallback("FullVideoAd complete"); }
                @Override public void onSkippedVideo() { logCallback("FullVideoAd skipped"); }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    /* ---------------- 重置 ---------------- */
    public void reset() {
        // Drops the cached ad, the loader and the singleton, so the next getInstance builds a new
        // manager.
        this.fullScreenAd = null;
        this.adNative = null;
        instance = null;
    }

    /* ---------------- 插屏广告 ---------------- */
    public void showInterstitialAd() {
        // Posting the skip event even when nothing is shown lets the caller of
        // AdActivity.showInterstitial continue through onAdSkipped.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.isVip) {
            postAdDialogCloseEvent();
            return;
        }
        // One call in every cycleLength + 1 shows an ad. With cycleLength 8, call 1 finds 0, shows
        // and sets 1. Calls 2 to 9 find 1 to 8, increment and skip, and call 9 reaches 9, which
        // resets to 0. So calls 1, 10, 19 and so on show.
        if (AdConfig.showCounter == 0) {
            AdConfig.showCounter++;
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getVideoCodeId())
                    .setDownloadType(1)
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();
            // The counter is advanced before loading, so a load error still counts as this cycle's
            // show. onError posts the skip event so the waiting page is released.
            adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                    postAdDialogCloseEvent();
                }
                @Override
                public void onFullScreenVideoCached() {
                }
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // The loaded interstitial is shown at once on the current activity, without
                    // caching.
                    ad.showFullScreenVideoAd(activity);
                }
            });
        } else{
            AdConfig.showCounter++;
            if (AdConfig.showCounter == AdConfig.cycleLength + 1) {
                AdConfig.showCounter = 0;
            }
            postAdDialogCloseEvent();
        }
    }

    /* ---------------- 全屏广告 ---------------- */
    public void loadFullScreenAd(boolean isShow) {
        // isShow true loads and shows immediately for a waiting page; false only preloads into
        // fullScreenAd for the next showFullScreenAd call.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .setDownloadType(1)
                .build();
        adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                // Only a load meant to be shown posts AdCloseEvent on failure, which releases the
                // waiting page. A failed preload leaves fullScreenAd null, so the next show loads
                // again.
                if (isShow) postAdCloseEvent();
            }
            @Override
            public void onFullScreenVideoCached() {
            }
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!isShow) {
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            logCallback("FullVideoAd show");
                        }
                        @Override
                        public void onAdVideoBarClick() {
                            logCallback("FullVideoAd bar click");
                        }
                        @Override
                        public void onAdClose() {
                            logCallback("FullVideoAd close");
                            // 通知 AdActivity
                            postAdCloseEvent();
                            loadFullScreenAd(false);
                        }
                        @Override
                        public void onVideoComplete() {
                            logCallback("FullVideoAd complete");
                        }
                        @Override
                        public void onSkippedVideo() {
                            logCallback("FullVideoAd skipped");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }
        });
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /* ---------------- 横幅广告 ---------------- */
    public void showBannerAd(ViewGroup bannerContainer) {
        if (!AdConfig.adsEnabled || AdConfig.isVip) return;
        // Asks for up to three express ads sized 600 by 90, but only the first one returned is
        // used.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AdConfig.getRewardCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) return;
                TTNativeExpressAd ad = ads.get(0);
                // The banner slides to the next creative every 15 seconds (15 * 1000 ms).
                ad.setSlideIntervalTime(15 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override public void onAdClicked(View view, int type) {}
                    @Override public void onAdShow(View view, int type) {}
                    @Override public void onRenderFail(View view, String msg, int code) {}
                    @Override public void onRenderSuccess(View view, float width, float height) {
                        if (bannerContainer != null) {
                            // Clears the container first so repeated showBannerAd calls replace
                            // the banner instead of stacking views.
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(view);
                        }
                    }
                });
                DislikeInfo info = ad.getDislikeInfo();
                // The custom dislike dialog is attached only when the ad offers at least one
                // filter word; choosing one removes the banner from the container.
                if (info != null && info.getFilterWords() != null && !info.getFilterWords().isEmpty()) {
                    DislikeFilterDialog dialog = new DislikeFilterDialog(activity, info);
                    dialog.setListener(selectedWord -> bannerContainer.removeAllViews());
                    ad.setDislikeDialog(dialog);
                }
                ad.render();
            }
        });
    }

    /* ---------------- VIP 弹窗 ---------------- */
    public void showAdOrVip(boolean needRegister, boolean ignoreDialog) {
        // When ads are off or the user is VIP: if needRegister is set and ads are enabled, a
        // logged-out user goes to registration and a logged-in one to VipActivity, with no event
        // posted. In every other case AdCloseEvent is posted so the page proceeds at once.
        if (!AdConfig.adsEnabled || AdConfig.isVip) {
            if (needRegister && AdConfig.adsEnabled) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    // Not logged in -> ask user to register/login
                    RegisterActivity.start(activity, true);
                    return;
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                    return;
                }
            }
            postAdCloseEvent();
            return;
        }

        // Both outcomes of the VIP dialog end in AdCloseEvent. Activating VIP posts it directly,
        // while closing the dialog shows a full-screen ad whose close, or a failed load, posts it.
        VipDialogListener vipDialogListener = new VipDialogListener() {
            @Override
            public void onVipActive() {
                // 通知 AdActivity
                postAdCloseEvent();
            }
            @Override
            public void onClose() {
                showFullScreenAd();
            }
        };
        VipDialog.showIfNeeded(activity, vipDialogListener, ignoreDialog);
    }

    private void logCallback(String content) {
        Log.d("广告TAG", "Callback --> " + content);
    }
}
