/*
 * Robolectric tests of the info screens reached from MainActivity's Mine tab and from VipActivity.
 * Each test opens MainActivity after setUp turns VIP mode on and loads the QQ config, taps a row
 * of its list, and checks the screen that row starts. The ScriptsWebView shadow is registered
 * through @Config and records every script a WebView evaluates. That lets checkPage compare the
 * full ordered list of JavaScript calls made after the page finishes loading, then confirm that
 * the bundled HTML asset declares each called function.
 */
package com.garsalin.certificates.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsalin.certificates.photo.activity.AboutUsActivity;
import com.garsalin.certificates.photo.activity.FeedbackActivity;
import com.garsalin.certificates.photo.activity.MainActivity;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.loginAndVip.ui.VipActivity;
import com.garsalin.certificates.photo.manager.QqConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 23: About us, Feedback and the three bundled pages of PrivacyActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InfoPagesTest.ScriptsWebView.class)
public class InfoPagesTest {

    /** ShadowWebView keeps only the last evaluated script; this keeps them all. */
    @Implements(WebView.class)
    public static class ScriptsWebView extends ShadowWebView {
        /**
         * Kept per WebView, in call order; checkPage expects it empty until onPageFinished is
         * fired by hand.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before delegating, so ShadowWebView still keeps its own last-script
            // bookkeeping.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
        // Static flags are set before MainActivity is built, so they are in place when it and the
        // screens it opens are created.
        AdConfig.isVip = true;
        QqConfig.loadQq();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row of the Mine tab's list and opens the screen it starts. */
    private <T extends Activity> T mineRow(int position, Class<T> expected) {
        RecyclerView rows = main.findViewById(R.id.recycler_mine);
        // The list gets no real layout pass here, so it is measured and laid out in a 1080x1920
        // box; without that findViewHolderForAdapterPosition has no holder to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return TestSupport.follow(main, expected);
    }

    @Test
    public void aboutUsShowsVersionQqAndServiceHours() throws PackageManager.NameNotFoundException {
        // Row 2 opens About us; rows 1, 3 and 4 are used below for Feedback, the privacy policy
        // and the user agreement.
        AboutUsActivity about = mineRow(2, AboutUsActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("V" + version, ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("客服QQ: " + about.getString(R.string.qq), ((TextView) about.findViewById(R.id.tv_customer_service)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_service_des)).getText().toString().contains("9:00-12:00,14:00-18:00"));
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity feedback = mineRow(1, FeedbackActivity.class);
        // Nothing is typed before submitting; the test still expects the thank-you toast and the
        // screen finishing.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void eachPageLoadsItsAssetAndCallsItsFunctions() throws IOException {
        checkPage(mineRow(3, PrivacyActivity.class), "隐私政策", "privacy_policy.html");
        checkPage(mineRow(4, PrivacyActivity.class), "用户协议", "user_agreement.html");
        // The purchase-notes page is reached from VipActivity's privacy text, not the Mine list,
        // and adds two VIP calls after the three common ones.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.privacyText).performClick();
        checkPage(TestSupport.follow(vip, PrivacyActivity.class), "购买须知", "vip.html",
                "setVipContent('证件照制作，各种尺寸，一键导出，无广告打扰')", "setqq('" + main.getString(R.string.qq) + "')");
    }

    /** The title and asset, then the calls made once the page has loaded, each defined in the asset. */
    private void checkPage(PrivacyActivity page, String title, String asset, String... vipCalls) throws IOException {
        assertEquals(title, ((QMUITopBarLayout) page.findViewById(R.id.topbar)).getTopBar().getTitle().toString());
        WebView web = page.findViewById(R.id.webView);
        ScriptsWebView shadow = Shadow.extract(web);
        assertEquals("file:///android_asset/" + asset, shadow.getLastLoadedUrl());
        // No script may run before the page has loaded; onPageFinished is then invoked directly on
        // the page's WebViewClient.
        assertTrue(shadow.scripts.isEmpty());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());

        // Every page gets these three calls in this order, with vipCalls appended; for vip.html
        // the expected list is setCompany, textModify, setQQ, setVipContent, setqq.
        List<String> calls = new ArrayList<>(Arrays.asList(
                "setCompany('" + page.getString(R.string.companyname) + "')",
                "textModify('" + page.getString(R.string.app_name) + "')",
                "setQQ('" + page.getString(R.string.qq) + "')"));
        calls.addAll(Arrays.asList(vipCalls));
        assertEquals(calls, shadow.scripts);
        String html;
        try (InputStream in = page.getAssets().open(asset)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String call : calls) {
            // Keeps the name up to and including the opening parenthesis, e.g. "setQQ('…')"
            // becomes "function setQQ(", so setQQ and setqq are checked as separate functions.
            String function = "function " + call.substring(0, call.indexOf('(') + 1);
            assertTrue(asset + " lacks " + function, html.contains(function));
        }
    }
}
