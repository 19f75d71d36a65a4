/*
 * Global static ad settings shared across the app: the on/off switch and VIP flag checked by every
 * show path, the interstitial cycle state that AdManager.showInterstitialAd advances, and the app
 * and slot ids read through static getters.
 */
package com.garsalin.certificates.photo.ads;

/**
 * 广告配置
 */
public class AdConfig {
    public static boolean adsEnabled = true;

    /**
     * 是否VIP（VIP不展示广告）。
     */
    public static boolean isVip = false;

    public static int maxLoadRetries = 10;
    public static int pendingLoadCount;

    /** 广告播放周期：播放 1 次后跳过 cycleLength 次 */
    public static int cycleLength = 8;
    /** 播放计数器，记录当前广告轮到第几个位置 */
    public static int showCounter = 0;

    /**
     * Read by TtAdSdkHelper.buildConfig, so it must hold its value before initSdk runs.
     */
    private static String appId = "YOUR_APP_ID";

    /* 广告位 */
    private static String rewardCodeId = "YOUR_REWARD_CODE_ID";
    private static String fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";  // 全屏视频
    private static String videoCodeId = "YOUR_VIDEO_CODE_ID";             // 插屏 - 视频
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";           // 横幅

    /* Getter 方法 */
    public static String getAppId() { return appId; }
    public static String getRewardCodeId() { return bannerCodeId; }
    public static String getVideoCodeId() { return videoCodeId; }
    public static String getRewardCodeIdAlt() { return rewardCodeId; }
    public static String getFullScreenCodeId() { return fullScreenCodeId; }
}
