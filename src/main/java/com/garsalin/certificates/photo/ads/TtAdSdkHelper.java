/*
 * Initializes the ad SDK once with the app id from AdConfig and hands out its TTAdManager, failing
 * fast if asked for it before initialization.
 */
package com.garsalin.certificates.photo.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.garsalin.certificates.photo.App;

/**
 * 广告 SDK 初始化助手类
 */
public class TtAdSdkHelper {
    private static boolean isInit = false;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(4, 1)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    private static void init(TTAdSdk.InitCallback initCallback) {
        if (!isInit) {
            TTAdSdk.init(App.getContext(), buildConfig(), initCallback);
            // The flag is set as soon as init is called, not when the callback reports success.
            // Later initSdk calls are ignored along with their callbacks.
            isInit = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!isInit) throw new RuntimeException("TTAdSdk is not init, please check.");
        return TTAdSdk.getAdManager();
    }

    public static void initSdk(TTAdSdk.InitCallback initCallback) {
        init(initCallback);
    }
}
