/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the integer "type" extra: 0 gives
 * the privacy policy, 2 the purchase notice, and any other value the user agreement. After each
 * page finishes loading, script calls push the company name, the app name and the QqConfig.qq
 * value into it. The purchase page also gets VIP text and the same value a second time. Launcher
 * builds the intent that carries the type.
 */
package com.garsalin.certificates.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.manager.QqConfig;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class PrivacyActivity extends BaseActivity {
    private HashMap<Integer, View> viewCache;

    /**
     * Static shortcut to launcher.launch.
     */
    public static void start(Context context, int type) {
        launcher.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        // Falls back to 0, the privacy policy, when the extra is missing.
        int type = getIntent().getIntExtra("type", 0);
        WebView webView = (WebView) findCachedViewById(ViewIds.webView);
        WebSettings webSettings = webView.getSettings();
        // The page functions called in onPageFinished are script, so JavaScript is switched on
        // before any page loads.
        webSettings.setJavaScriptEnabled(true);
        ((WebView) findCachedViewById(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebView webView = (WebView) findCachedViewById(ViewIds.webView);
                // Each call gets a shared no-op callback, so script return values are ignored.
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", CompanyNameCallback.instance);
                webView = (WebView) findCachedViewById(ViewIds.webView);
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", AppNameCallback.instance);
                webView = (WebView) findCachedViewById(ViewIds.webView);
                webView.evaluateJavascript("setQQ('" + QqConfig.qq + "')", QqCallback.instance);
                // type is captured from initViews, so only the purchase page gets the VIP text and
                // the lowercase setqq call.
                if (type == 2) {
                    webView = (WebView) findCachedViewById(ViewIds.webView);
                    webView.evaluateJavascript("setVipContent('证件照制作，各种尺寸，一键导出，无广告打扰')", VipContentCallback.instance);
                    webView = (WebView) findCachedViewById(ViewIds.webView);
                    webView.evaluateJavascript("setqq('" + QqConfig.qq + "')", VipQqCallback.instance);
                }
            }
        });
        // Pages load only after the WebViewClient is set, so onPageFinished also runs for this
        // first load.
        if (type == 0) {
            ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).setTitle("隐私政策");
            ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        } else if (type == 2) {
            ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).setTitle("购买须知");
            ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
        } else {
            ((QMUITopBarLayout) findCachedViewById(ViewIds.topbar)).setTitle("用户协议");
            ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
        }
    }

    /**
     * Looks a view up once and caches it by id; a null result is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The single launcher that start() delegates to; its constructor is private.
     */
    public static final Launcher launcher = new Launcher();

    public static
    final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, int type) {
            // A null context is ignored and nothing is started.
            if (context == null) return;
            // The "type" key matches the one initViews reads, with its default of 0.
            AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
        }
    }
}
