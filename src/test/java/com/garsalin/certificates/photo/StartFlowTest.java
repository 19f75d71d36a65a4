/*
 * Tests the start path. StartActivity's consent dialog leads to LauncherActivity, which fetches
 * the remote config and either shows a splash ad or goes straight to MainActivity with its two
 * tabs and banner. The config is a JSON object held by the shared server from TestSupport. Tests
 * edit this app's entry in place, and the entry sets AdConfig.isVip and the ad tuning fields.
 * setUp saves a deep copy of that entry and resets the static ad and user state, and tearDown puts
 * the copy back and points requests at the server again.
 */
package com.garsalin.certificates.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsalin.certificates.photo.activity.LauncherActivity;
import com.garsalin.certificates.photo.activity.MainActivity;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.activity.StartActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.fragment.HomeFragment;
import com.garsalin.certificates.photo.manager.UserManager;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-3: privacy consent, splash with the remote config, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * A copy of this app's config entry taken before the test edits it; tearDown restores it.
     */
    private JsonObject savedConfig;

    private static JsonObject configs() {
        return TestSupport.server().config().getAsJsonObject("configs");
    }

    @Before
    public void setUp() {
        // deepCopy is needed because tests change the same JsonObject through configs(); keeping a
        // plain reference would restore the edited object.
        savedConfig = configs().getAsJsonObject(AdConfig.getAppId()).deepCopy();
        AdConfig.isVip = false;
        AdConfig.adsEnabled = true;
        // isVipFollowsTheConfigRules relies on these values: an unparsable cycle setting must
        // leave cycleLength at 8, and a valid retry setting changes maxLoadRetries away from 10.
        AdConfig.cycleLength = 8;
        AdConfig.maxLoadRetries = 10;
        UserManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        configs().add(AdConfig.getAppId(), savedConfig);
        // One test points requests at a socket that drops every connection, so this sends later
        // tests back to the server.
        System.setProperty("rxhttp.redirect", TestSupport.server().url());
    }

    private static String channel() {
        return RuntimeEnvironment.getApplication().getString(R.string.channel);
    }

    private static FrameLayout splash(LauncherActivity launcher) {
        return launcher.findViewById(R.id.splash_container);
    }

    private static boolean mainStarted(LauncherActivity launcher) {
        // peek leaves the intent in place, so follow can still take it afterwards.
        return shadowOf(launcher).peekNextStartedActivity() != null;
    }

    /** A fresh launcher. Started intents are kept app-wide, so those of earlier launches are dropped. */
    private static LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Each call removes one intent, so the loop ends once the started intents from earlier
        // launches are gone.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // drop it
        }
        return launcher;
    }

    /** A fresh launcher, run until it has shown its splash ad or opened MainActivity. */
    private static LauncherActivity launchUntilDecided() {
        LauncherActivity launcher = launch();
        // Either outcome ends the wait; each test then checks which one happened.
        TestSupport.waitFor("splash ad or MainActivity", () -> mainStarted(launcher) || splash(launcher).getChildCount() > 0);
        return launcher;
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstStartAgreeGoesThroughSplashToHomeAndNextStartSkipsTheDialog() {
        // The count is read first, so the later check covers only the config requests made by this
        // start.
        int requests = TestSupport.server().requestCount("api/queryConfigByKey");
        StartActivity first = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The two links of the consent text open the privacy policy and the user agreement.
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_content)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int type = 0; type < 2; type++) {
            links[type].onClick(dialog.findViewById(R.id.tv_privacy_content));
            // The two links are expected in order: the first opens PrivacyActivity with type 0 and
            // the second with type 1.
            assertEquals(type, TestSupport.nextStarted(first, PrivacyActivity.class).getIntExtra("type", -1));
        }

        // Agreeing closes the dialog, finishes StartActivity and starts LauncherActivity.
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());
        LauncherActivity launcher = TestSupport.follow(first, LauncherActivity.class);
        TestSupport.waitFor("splash ad", () -> splash(launcher).getChildCount() > 0);
        // The launcher makes exactly one config request.
        assertEquals(requests + 1, TestSupport.server().requestCount("api/queryConfigByKey"));
        assertFalse(AdConfig.isVip);
        // While the splash ad is on screen the main screen is not yet started; it starts when the
        // splash's time runs out.
        assertFalse(mainStarted(launcher));
        TestSupport.waitFor("splash time-over", () -> mainStarted(launcher));

        MainActivity main = TestSupport.follow(launcher, MainActivity.class);
        QMUITabSegment tabs = main.findViewById(R.id.tab_segment);
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTab(0).getText().toString());
        assertEquals("我的", tabs.getTab(1).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // Gives the banner time to load into its container.
        TestSupport.idle(500);
        assertTrue("banner shown", ((FrameLayout) main.findViewById(R.id.banner_container)).getChildCount() > 0);

        StartActivity next = start();
        assertTrue(next.isFinishing());
        // getLatestDialog still returns the first, dismissed dialog, so this proves no new consent
        // dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.nextStarted(next, LauncherActivity.class);
    }

    @Test
    public void declineClosesTheAppAndIsNotRemembered() {
        StartActivity first = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_disagree).performClick();
        assertTrue(first.isFinishing());
        // Declining starts nothing.
        assertNull(shadowOf(first).getNextStartedActivity());

        // The refusal is not stored, so the next start shows the dialog again and stays open.
        StartActivity again = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void configTurningAdsOffReachesMainWithoutAds() {
        JsonObject obj = configs().getAsJsonObject(AdConfig.getAppId()).getAsJsonObject("obj");
        // Status "0" leaves the decision to the value under this build's channel key, and here
        // that value turns ads off.
        obj.addProperty("status", "0");
        obj.addProperty(channel(), "1.3");
        LauncherActivity launcher = launchUntilDecided();
        assertTrue(mainStarted(launcher));
        assertTrue(AdConfig.isVip);
        assertEquals(0, splash(launcher).getChildCount());
        MainActivity main = TestSupport.follow(launcher, MainActivity.class);
        // Four seconds is long enough for a banner or an ad screen to have appeared if ads were
        // on.
        TestSupport.idle(4000);
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.banner_container)).getChildCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverDownMakesThreeRequestsThenGoesOn() throws IOException {
        AtomicInteger accepted = new AtomicInteger();
        // Binding port 0 on loopback picks a free port, with a backlog of 50.
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The acceptor counts each connection and closes it at once, so every request fails
            // and the count equals the number of requests made.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = down.accept();
                        accepted.incrementAndGet();
                        s.close();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            // As a daemon thread it cannot keep the JVM alive. accept throws once
            // try-with-resources closes the socket, and that ends the loop.
            acceptor.setDaemon(true);
            acceptor.start();
            System.setProperty("rxhttp.redirect", "http://127.0.0.1:" + down.getLocalPort());
            LauncherActivity launcher = launch();
            TestSupport.waitFor("MainActivity", () -> mainStarted(launcher));
            // The launcher tries the config three times and then goes on to the main screen
            // anyway.
            assertEquals(3, accepted.get());
        }
    }

    /** The channel string is "huawei": closeAd decides unless it is -1 or status is "0". */
    @Test
    public void isVipFollowsTheConfigRules() {
        // Status "1", closeAd 1 and no channel value: closeAd decides, and ads are off.
        assertVip("1", 1, null, true);
        // closeAd 0 keeps ads on, even though the channel value is set.
        assertVip("1", 0, "1.3", false);
        // closeAd -1 hands the decision to the channel value, and here that value turns ads off.
        assertVip("1", -1, "1.3", true);
        // Status "0" with no channel value keeps ads on.
        assertVip("0", 1, null, false);
        // With no obj at all, ads are off.
        assertVip(null, 1, null, true);
        // meizu and baidu set the load retries and the cycle; an unparsable one keeps the old value.
        JsonObject obj = new JsonObject();
        obj.addProperty("meizu", "4");
        obj.addProperty("baidu", "x");
        // This replaces obj as a whole, so it carries no status, only the two tuning values.
        configs().getAsJsonObject(AdConfig.getAppId()).add("obj", obj);
        launchUntilDecided();
        assertEquals(4, AdConfig.maxLoadRetries);
        // cycleLength keeps the 8 that setUp set, because its config value "x" does not parse.
        assertEquals(8, AdConfig.cycleLength);
    }

    /** status null sends no obj at all. */
    private static void assertVip(String status, int closeAd, String channelValue, boolean expected) {
        JsonObject entry = configs().getAsJsonObject(AdConfig.getAppId());
        // closeAd sits on the entry itself, not inside obj.
        entry.addProperty("closeAd", closeAd);
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status);
        obj.addProperty(channel(), channelValue);
        // When status is null, obj is sent as JSON null instead of an object.
        entry.add("obj", status == null ? JsonNull.INSTANCE : obj);
        // isVip starts at the opposite of the expected value, so a passing assertion shows that
        // the launcher wrote it.
        AdConfig.isVip = !expected;
        launchUntilDecided();
        // The message names the case that failed, as status/closeAd/channel value.
        assertEquals(status + "/" + closeAd + "/" + channelValue, expected, AdConfig.isVip);
    }
}
