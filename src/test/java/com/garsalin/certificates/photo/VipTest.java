/*
 * Tests the VIP features. VipActivity lists three plans loaded from the server config. Buying
 * creates an order on the server, sends a pay request to WeChat, and is completed by an answer
 * delivered through WXPayEntryActivity. Saving from EditActivity is gated by a VipDialog when the
 * user is not VIP, AdManager shows interstitials on a cycle, and picking a dislike reason removes
 * the banner. Helpers from AccountTest register users, install WeChat and build WeChat's answer
 * intent. setUp points requests at the server, resets static ad and user state, and grants the
 * all-files access that saving needs.
 */
package com.garsalin.certificates.photo;

import static com.garsalin.certificates.photo.AccountTest.click;
import static com.garsalin.certificates.photo.AccountTest.tip;
import static com.garsalin.certificates.photo.TestSupport.idle;
import static com.garsalin.certificates.photo.TestSupport.nextStarted;
import static com.garsalin.certificates.photo.TestSupport.server;
import static com.garsalin.certificates.photo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsalin.certificates.photo.activity.EditActivity;
import com.garsalin.certificates.photo.activity.MainActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.ads.AdDialogCloseEvent;
import com.garsalin.certificates.photo.ads.AdManager;
import com.garsalin.certificates.photo.ads.DislikeFilterDialog;
import com.garsalin.certificates.photo.ads.TtAdSdkHelper;
import com.garsalin.certificates.photo.entity.IdPhotoModel;
import com.garsalin.certificates.photo.loginAndVip.ui.RegisterActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.UserActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.VipActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.VipDialog;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** VIP purchase through WeChat Pay, the VIP gate on saving, and the ads (jobs 21-22). */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * The key under "vipPrices" in the server config where this app's plan list is stored.
     */
    private static final String KEY = "YOUR_WECHAT_APP_ID";
    /**
     * Each row holds the name, price and original-price view ids of one plan, in the same order as
     * PLANS.
     */
    private static final int[][] PLAN_VIEWS = {
            {R.id.name1, R.id.price1, R.id.originalPrice1},
            {R.id.name2, R.id.price2, R.id.originalPrice2},
            {R.id.name3, R.id.price3, R.id.originalPrice3}};
    private static final String[] PLANS = {"永久会员", "年度会员", "月度会员"};

    @Before
    public void setUp() {
        server();
        AdConfig.isVip = false;
        AdConfig.adsEnabled = true;
        AdConfig.showCounter = 0;
        AdConfig.cycleLength = 8;
        TtAdSdkHelper.initSdk(null);
        idle(10);
        AdManager.getInstance().reset();
        UserManager.getInstance().logout();
        // Shared storage is there and the user has given the app all files access, which saving asks for.
        ShadowEnvironment.addExternalDir("external");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                RuntimeEnvironment.getApplication().getApplicationInfo().uid, RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void failedPriceLoadOffersRetry_thenThreePlansShowStruckOriginalPrices() throws IOException {
        VipActivity vip;
        // The socket is bound to a free port and closed when this block ends, so the redirect
        // points at a port where nothing listens.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            // The server is unreachable: a port that was free and is closed again.
            System.setProperty("rxhttp.redirect", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            vip = Robolectric.buildActivity(VipActivity.class).setup().get();
            // Connections to the closed port fail, so the page shows its load-failure dialog.
            waitFor("load-fail dialog", () -> tip() != null && tip().contains("会员数据加载失败"));
        } finally {
            // Restoring the redirect in finally lets the retry, and later tests, reach the server
            // even if the wait above fails.
            server();
        }
        click(ShadowDialog.getLatestDialog(), "重试");
        // The third plan's price is the last one checked, so once it matches the server value the
        // prices have loaded.
        waitFor("prices", () -> text(vip, R.id.price3).equals("¥" + plan(PLANS[2]).get("productPrice").getAsString()));
        for (int i = 0; i < 3; i++) {
            JsonObject plan = plan(PLANS[i]);
            assertEquals(PLANS[i], text(vip, PLAN_VIEWS[i][0]));
            assertEquals("¥" + plan.get("productPrice").getAsString(), text(vip, PLAN_VIEWS[i][1]));
            TextView original = vip.findViewById(PLAN_VIEWS[i][2]);
            assertEquals("¥" + plan.get("productOriginalPrice").getAsString(), original.getText().toString());
            // The original price is shown with the strike-through paint flag set.
            assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
    }

    @Test
    public void payingWithoutWeChatShowsTipAndLeavesUserNotVip() {
        String name = AccountTest.register("secret1");
        VipActivity vip = openVip();
        // The order count is taken before paying, to show that no order is created.
        int orders = server().orderNos().size();
        vip.findViewById(R.id.openVip).performClick();
        // With WeChat not installed, the page shows a tip and stays open.
        waitFor("tip", () -> "未安装微信".equals(tip()));
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
        // The server still records the user as not VIP.
        assertEquals(0, server().user(name).get("isVip").getAsInt());
        assertEquals(orders, server().orderNos().size());
    }

    @Test
    public void paidOrderAnsweredAsWeChatMakesUserVipAndClosesPage_thenTheVipSaves() throws IOException {
        AccountTest.installWeChat();
        String name = AccountTest.register("secret1");
        VipActivity vip = openVip();
        // Selects the second plan, PLANS[1]; the order's fee below is checked against that plan.
        vip.findViewById(R.id.vipLayout2).performClick();
        int orders = server().orderNos().size();
        vip.findViewById(R.id.openVip).performClick();
        // The pay request reaches WeChat as an activity start recorded on the application.
        waitFor("pay request to WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(orders + 1, server().orderNos().size());
        String orderNo = server().orderNos().get(orders);
        // total_fee is the plan price times 100, as a string. For example, a price of 30 gives
        // "3000". getAsInt means the price must be a whole number.
        assertEquals(plan(PLANS[1]).get("productPrice").getAsInt() * 100 + "", server().order(orderNo).get("total_fee"));

        // The order is marked paid before WeChat's answer arrives, so the app's check of the order
        // finds it paid.
        server().markPaid(orderNo);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The answer carries the prepay id from the request, tying it to the order just created.
        resp.prepayId = toWeChat.getStringExtra("_wxapi_payreq_prepayid");
        Robolectric.buildActivity(WXPayEntryActivity.class, AccountTest.answerAsWeChat(resp, WXPayEntryActivity.class)).setup();
        // The page finishes once VIP is open.
        waitFor("VIP opened", vip::isFinishing);
        JsonObject stored = server().user(name);
        assertEquals(1, stored.get("isVip").getAsInt());
        assertTrue(UserManager.getInstance().isVip());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("已开通会员", text(user, R.id.vipState));
        assertEquals(PLANS[1], text(user, R.id.vipType));
        assertEquals(stored.get("vipDay").getAsString(), text(user, R.id.vipAvailableDays));

        // At the next start ads are on again; the VIP user's second save goes on.
        AdConfig.adsEnabled = true;
        // With the free first save already used, a user who is not VIP would get the VipDialog.
        // This VIP user goes straight to the format dialog.
        EditActivity edit = openEdit(false);
        edit.findViewById(R.id.top_bar_right_image).performClick();
        waitFor("format dialog", () -> tip().contains("JPG"));
        click(ShadowDialog.getLatestDialog(), "JPG");
        waitFor("saved", () -> "保存成功~".equals(ShadowToast.getTextOfLatestToast()));
        // The save writes exactly one file into the pictures folder.
        assertEquals(1, new File(((App) RuntimeEnvironment.getApplication()).getPicturesPath()).list().length);
    }

    @Test
    public void secondSaveOffersUserWhoIsNotVipOnlyBuying_loginFirst() throws IOException {
        // The free first save is used up and no user is logged in.
        EditActivity edit = openEdit(false);
        View save = edit.findViewById(R.id.top_bar_right_image);
        save.performClick();
        VipDialog dialog = (VipDialog) ShadowDialog.getLatestDialog();
        // With no free save left, the dialog hides its watch-an-ad option.
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        idle(500);
        // Closing starts nothing and opens no other dialog; the latest dialog is still this one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(edit).getNextStartedActivity());

        save.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        // With no user logged in, buying leads to RegisterActivity with isBuy set.
        assertTrue(nextStarted(edit, RegisterActivity.class).getBooleanExtra("isBuy", false));
        AccountTest.register("secret1");
        // Once registered, buying opens VipActivity instead.
        save.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        nextStarted(edit, VipActivity.class);
    }

    @Test
    public void watchingTheAdFromVipDialogLetsFirstSaveGoOn() throws IOException {
        // The free first save is still available, so the dialog offers watching an ad, and
        // watching it lets the save go on to the format dialog.
        EditActivity edit = openEdit(true);
        edit.findViewById(R.id.top_bar_right_image).performClick();
        VipDialog dialog = (VipDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.showAd).performClick();
        waitFor("format dialog", () -> tip().contains("JPG"));
    }

    @Test
    public void interstitialShowsOnTheFirstOfEachCycleOnly() {
        // With a cycle length of 2, the interstitial is shown on calls 1, 4 and 7 of the seven and
        // skipped on the rest.
        AdConfig.cycleLength = 2;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Skips skips = new Skips();
        // Every skip posts an AdDialogCloseEvent, so a call that raises the count was skipped
        // ('-'); one that leaves it unchanged was shown ('S').
        EventBus.getDefault().register(skips);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            int before = skips.count;
            AdManager.getInstance().setActivity(activity).showInterstitialAd();
            idle(10);
            shown.append(skips.count == before ? 'S' : '-');
        }
        // Unregistered before the assertion, so the counter does not stay on the bus when the
        // check fails.
        EventBus.getDefault().unregister(skips);
        assertEquals("S--S--S", shown.toString());
    }

    @Test
    public void pickingDislikeReasonRemovesBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout banner = main.findViewById(R.id.banner_container);
        // The banner container holds exactly one view once the banner has loaded.
        waitFor("banner", () -> banner.getChildCount() == 1);
        banner.getChildAt(0).performClick();
        DislikeFilterDialog dialog = (DislikeFilterDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.lv_dislike_custom);
        // Picks the first reason by building its row view from the list's own adapter.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        // Picking a reason removes the banner and closes the dialog.
        assertEquals(0, banner.getChildCount());
        assertFalse(dialog.isShowing());
    }

    /** Counts the interstitials skipped. */
    public static class Skips {
        int count;

        @Subscribe
        public void onSkipped(AdDialogCloseEvent event) {
            count++;
        }
    }

    private static VipActivity openVip() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Waits until the third plan's price shows its server value, after which all prices are on
        // screen.
        waitFor("prices", () -> text(vip, R.id.price3).equals("¥" + plan(PLANS[2]).get("productPrice").getAsString()));
        return vip;
    }

    private static EditActivity openEdit(boolean firstSave) throws IOException {
        App app = (App) RuntimeEnvironment.getApplication();
        // "first" set to true leaves the free first save available. commit writes the preference
        // before the activity reads it.
        app.getSharedPreferences("FreeChance", 0).edit().putBoolean("first", firstSave).commit();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 60x80 PNG serves as the photo being edited.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IdPhotoModel model = new IdPhotoModel();
        // The spec size is 295x413 pixels.
        model.setElectronicWidth(295);
        model.setElectronicHeight(413);
        Intent intent = new Intent(app, EditActivity.class).putExtra("path", photo.getPath()).putExtra("IdPhotoModel", model);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static JsonObject plan(String name) {
        // Casts the plan list to a JsonArray; a missing key throws instead of returning null.
        for (JsonElement plan : (JsonArray) server().config().getAsJsonObject("vipPrices").get(KEY)) {
            if (name.equals(plan.getAsJsonObject().get("productName").getAsString())) {
                return plan.getAsJsonObject();
            }
        }
        // No plan with that name fails the test instead of returning null.
        throw new AssertionError("no plan " + name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
