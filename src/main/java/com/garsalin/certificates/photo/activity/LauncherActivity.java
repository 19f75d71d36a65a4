/*
 * Startup screen that decides whether ads run and then hands off to MainActivity. initViews resets
 * the ad counters, loads saved contact and user data, and calls fetchConfig, which posts the app
 * id to a config endpoint. The reply sets AdConfig.isVip, maxLoadRetries and cycleLength.
 * proceedAfterConfig waits one second and runs initSplashFlow, which either opens MainActivity
 * directly or starts analytics and the ad SDK and loads a splash ad. Error, timeout, skip and
 * countdown end all call startMain, which opens MainActivity and finishes this activity.
 */
package com.garsalin.certificates.photo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.ads.TtAdSdkHelper;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.model.AdConfigModel;
import com.garsalin.certificates.photo.manager.QqConfig;
import com.garsalin.certificates.photo.manager.UserManager;

import java.util.Map;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity

{
    /**
     * Counts config requests. It starts at 1 and onError retries while it is at most 2: first
     * failure 1→2 retry, second failure 2→3 retry, third failure 3>2 proceeds. At most three
     * requests are made.
     */
    private int retryCount = 1;

    /**
     * Filled by LauncherActivity_ViewBinding and cleared again on unbind; it holds the splash ad
     * view.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    private void startMain()
    {
        // Finishing after starting MainActivity removes the launcher from the back stack, so
        // pressing back on the main screen does not return here.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void fetchConfig()
    {
        RxHttpFormParam param = RxHttp.postForm("api/queryConfigByKey");
        param.add("key",AdConfig.getAppId());
        // RxLife.toMain delivers results on the main thread and ties the request to this
        // activity's lifecycle, so the callbacks below can touch views and create a Handler.
        param.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new DisposableObserver<AdConfigModel>()
        {
            @Override
            public void onComplete()
            {

            }

            @Override
            public void onNext(AdConfigModel model)
            {

                // Only a code of 200 with a non-null obj map reads the per-channel settings; any
                // other reply sets isVip from getCloseAd() == 1 alone.
                if (model.getCode() == 200)
                {
                    Map<String, String> obj = model.getObj();
                    if (obj != null)
                    {
                        // When status is not "0", two named channels take isVip from closeAd (1
                        // means true) unless closeAd is -1. Every other case compares the value
                        // stored under this app's channel key with "1.3", ignoring case. Example:
                        // status "1", closeAd 0 and one of those channels gives false; closeAd -1
                        // falls through to the "1.3" check.
                        if (!"0".equals(obj.get("status")))
                        {
                            String channel = getString(R.string.channel);
                            if (model.getCloseAd() != -1 && (("huawei".equals(channel)) || ("vivo".equals(channel))))
                            {
                                AdConfig.isVip = model.getCloseAd() == 1;
                            } else
                            {
                                AdConfig.isVip = ("1.3".equalsIgnoreCase(obj.get(getString(R.string.channel))));
                            }
                        } else
                        {
                            AdConfig.isVip = "1.3".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                        }
                        // Optional integer overrides for AdConfig.maxLoadRetries and
                        // AdConfig.cycleLength; an empty or non-numeric value keeps the current
                        // setting.
                        String meizu = obj.get("meizu");
                        if (!TextUtils.isEmpty(meizu)) {
                            try {
                                AdConfig.maxLoadRetries = Integer.parseInt(meizu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String baidu = obj.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                AdConfig.cycleLength = Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                    {
                        AdConfig.isVip = model.getCloseAd() == 1;
                    }
                } else
                {
                    AdConfig.isVip = model.getCloseAd() == 1;
                }
                proceedAfterConfig();
            }

            @Override
            public void onError(Throwable e)
            {
                // After the third failure the app continues without config, keeping whatever isVip
                // already holds.
                if (retryCount > 2)
                {
                    proceedAfterConfig();
                } else
                {
                    retryCount++;
                    fetchConfig();
                }
            }
        });
    }

    private void initUmeng()
    {
        // 初始化友盟：上下文、AppKey、渠道、设备类型（手机）、推送密钥
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");

        // Automatic page collection lets the analytics SDK record activity pages without manual
        // page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initSplashFlow()
    {
        if (!AdConfig.isVip) {
            initUmeng();
            // 1）存在则直接加载，2）不存在则重新初始化加载
            Log.i("广告TAG", "开始初始化");
            // Reuses a completed SDK init when there is one; otherwise it initialises first and
            // loads the ad from the success callback.
            boolean initSuccess = TTAdSdk.isInitSuccess();
            if (initSuccess) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                TtAdSdkHelper.initSdk(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // A failed init makes the session ad-free, so MainActivity skips its ads
                        // as well.
                        AdConfig.isVip = true;
                        startMain();
                    }
                });
            }
        } else
        {
            startMain();
        }
    }

    private void loadSplashAd() {
        /**
         * 创建广告位置
         */
        TTAdNative mTTAdNative = TtAdSdkHelper.getAdManager().createAdNative(this);
        // The slot requests the alternate reward code id at 1080x1920 and asks for a popup before
        // app downloads. proceedAfterConfig has already forced the ad-free path when this id is
        // empty.
        AdSlot slot = new AdSlot.Builder().setCodeId(AdConfig.getRewardCodeIdAlt()).setImageAcceptedSize(1080, 1920).setDownloadType(TTAdConstant.DOWNLOAD_TYPE_POPUP).build();
        /**
         *  参数1:带有广告位和自定义数据的AdSlot
         *  参数2:广告加载回调
         *  参数3:请求广告超时时间（毫秒）
         */
        mTTAdNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String s) {
                Log.d("广告TAG", String.valueOf(s));
                startMain();
            }
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View splashView = ttSplashAd.getSplashView();
                // The ad view is attached only while the container is bound and the activity is
                // still live; otherwise the launcher moves on to MainActivity at once.
                if (splashView != null && mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(splashView);
                    mSplashContainer.setVisibility(View.VISIBLE);

                    // If isVip has been set by now, the ad stays visible but neither the container
                    // nor the ad view accepts clicks.
                    if (AdConfig.isVip)
                    {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        splashView.setClickable(false);
                        splashView.setEnabled(false);
                    }
                } else {
                    startMain();
                }

                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        // Skipping and the countdown ending both leave for MainActivity.
                        Log.d("广告TAG", "onAdSkip");
                        startMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        startMain();
                    }
                });
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }
                    });
                }
            }
            @Override
            public void onTimeout() {
                // Fires when no ad arrives within the 3000 ms passed to loadSplashAd.
                startMain();
            }
        }, 3000);
    }

    private void proceedAfterConfig() {
        // An empty ad code id means no splash can be requested, so the session is treated as
        // ad-free.
        if (TextUtils.isEmpty(AdConfig.getRewardCodeIdAlt())) {
            AdConfig.isVip = true;
        }
        // Runs initSplashFlow 1000 ms later on this thread's looper. That is the main thread here,
        // since the config callbacks are delivered on it.
        new Handler().postDelayed(this::initSplashFlow, 1000L);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews()
    {
        // When the system brings an existing task to the front with this intent, the launcher
        // closes at once instead of running the startup flow again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0) {
            finish();
            return;
        }

        // The AdConfig counters are static, so each fresh launch resets them before the config is
        // fetched.
        AdConfig.pendingLoadCount = 0;
        AdConfig.showCounter = 0;
        QqConfig.loadQq();
        UserManager.getInstance().loadUser();
        fetchConfig();
    }

    @Override
    public void finish() {
        super.finish();
        // 关闭启动页的进入/退出动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        if (mSplashContainer != null) mSplashContainer.removeAllViews();
        super.onDestroy();
    }
}
