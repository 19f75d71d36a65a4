/*
 * Drives the account pages under Robolectric and checks each flow twice: by what the pages show
 * and by the records of the server from TestSupport.server(), its users and its per-endpoint
 * request counts. setUp puts each test in the same state: VIP flag on and nobody logged in.
 * Helpers fill in and submit the forms, tick the agreement box only when needed, read the latest
 * dialog's text and click dialog buttons by their text. installWeChat makes the real OpenSDK
 * believe WeChat is installed, and answerAsWeChat builds the intent WeChat would send back to an
 * entry activity, so the WeChat sign-in runs end to end without WeChat.
 */
package com.garsalin.certificates.photo;

import static com.garsalin.certificates.photo.TestSupport.follow;
import static com.garsalin.certificates.photo.TestSupport.nextStarted;
import static com.garsalin.certificates.photo.TestSupport.server;
import static com.garsalin.certificates.photo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalin.certificates.photo.activity.MainActivity;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.ui.ChangePasswordActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.LoginActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.RegisterActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.UserActivity;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts against the stand-in server: register, login, WeChat login, user centre (jobs 15-20). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        server();
        AdConfig.isVip = true;
        // Every test starts logged out, so the main page shows the login/register label and the
        // register and login pages open empty.
        UserManager.getInstance().logout();
    }

    @Test
    public void registerLogsInAndShowsOnMine_takenNameAndBadPasswordsAreRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = main.findViewById(R.id.tv_personal);
        // Logged out after setUp, so the label offers login or registration.
        assertEquals("登录/注册", label.getText().toString());
        label.performClick();
        RegisterActivity register = follow(main, RegisterActivity.class);
        // The nanoTime suffix keeps names unique across tests and runs, because the server's users
        // are still there from earlier tests.
        String name = "user" + System.nanoTime();
        submit(register, name, "secret1", "secret1");
        // Registration answers asynchronously, so the test polls until the page closes itself.
        waitFor("registered", register::isFinishing);
        // The label on the main page that was already open now shows the new name, without
        // recreating that page.
        assertEquals(name, label.getText().toString());
        assertTrue(server().hasUser(name));

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        submit(again, name, "secret1", "secret1");
        waitFor("exists tip", () -> "账号已存在".equals(tip()));
        // "12345" has 5 characters, below the minimum of 6, and the tip is checked without waitFor
        // because this check runs before any request.
        submit(again, name + "x", "12345", "12345");
        assertEquals("密码的长度不能少于6个字符", tip());
        submit(again, name + "x", "secret1", "secret2");
        assertEquals("密码不一致", tip());
        // Neither refused attempt created the name+"x" account on the server.
        assertFalse(server().hasUser(name + "x"));
        // The failed attempts did not log out or replace the account made first.
        assertEquals(name, UserManager.getInstance().getUser().getUsername());
    }

    @Test
    public void logoutThenPasswordLoginFromRegisterPageClosesBoth() {
        String name = register("secret1");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.logout).performClick();
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Logging out also closes the user centre.
        assertTrue(user.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.top_bar_right_text).performClick();
        Intent intent = nextStarted(register, LoginActivity.class);
        // Built from the intent the register page started, so the login page gets the same extras
        // it would get in the app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login(login, name, "wrong12");
        // The wrong-password message is the one the server's answer carries, so the test waits for
        // it.
        waitFor("server's message", () -> "用户名或密码错误".equals(tip()));
        login(login, name, "secret1");
        waitFor("logged in", login::isFinishing);
        assertEquals(name, UserManager.getInstance().getUser().getUsername());
        // The login page reports RESULT_OK to whoever started it for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Passing that result back to the register page closes it too, which is the "closes both"
        // of the test name.
        shadowOf(register).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerPageLinksOpenTheirPages() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.userAgreement).performClick();
        // The user agreement link opens the privacy page with type 1 and the privacy policy link
        // with type 0.
        assertEquals(1, nextStarted(register, PrivacyActivity.class).getIntExtra("type", -1));
        register.findViewById(R.id.privacyPolicy).performClick();
        assertEquals(0, nextStarted(register, PrivacyActivity.class).getIntExtra("type", -1));
    }

    @Test
    public void wechatLoginWithoutWeChatReportsError() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A new page starts with the box unticked, so this click ticks it before the WeChat button
        // is tried.
        register.findViewById(R.id.agreeLayout).performClick();
        register.findViewById(R.id.wechatLogin).performClick();
        // Without installWeChat the SDK finds no WeChat, so the page shows the failure toast and
        // stays open, still logged out.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(register.isFinishing());
    }

    @Test
    public void wechatAnswerRegistersTheWeChatUserThenLogsItIn() {
        installWeChat();
        String code = "code" + System.nanoTime();
        // The same code is used twice: the first pass must make exactly one register call and the
        // second exactly one login call; if doRegister had been called 3 times before, 4 is
        // expected after.
        for (String call : new String[]{"api/doRegister", "api/dologin"}) {
            UserManager.getInstance().logout();
            int calls = server().requestCount(call);
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            register.findViewById(R.id.agreeLayout).performClick();
            register.findViewById(R.id.wechatLogin).performClick();
            // The sign-in request must have started an activity in WeChat's package.
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", request.getComponent().getPackageName());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = code;
            // WXEntryActivity takes WeChatLogin's api, lets it read the answer and passes the
            // SendAuth.Resp on to WeChatLogin.
            Robolectric.buildActivity(WXEntryActivity.class, answerAsWeChat(resp, WXEntryActivity.class)).setup();
            waitFor("WeChat login", register::isFinishing);
            assertEquals(calls + 1, server().requestCount(call));
        }
        User user = UserManager.getInstance().getUser();
        assertEquals("2", user.getLoginType());
        // The nickname comes from the server's record of the account the WeChat code created.
        assertEquals(server().user(user.getUsername()).get("nickName").getAsString(), user.getNickName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For this user the main page label shows the nickname, not the username.
        assertEquals(user.getNickName(), ((TextView) main.findViewById(R.id.tv_personal)).getText().toString());
    }

    @Test
    public void userCentreShowsStateAndNewPasswordReplacesOld() {
        String name = register("secret1");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(name, text(user, R.id.username));
        // A new account shows as not VIP even though setUp sets AdConfig.isVip, so the page shows
        // the account's own VIP state.
        assertEquals("未开通会员", text(user, R.id.vipState));
        assertEquals("普通用户", text(user, R.id.vipType));
        assertEquals(View.VISIBLE, user.findViewById(R.id.continueVip).getVisibility());
        user.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = follow(user, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) change.findViewById(R.id.et_password1)).setText("secret2");
        ((EditText) change.findViewById(R.id.et_password2)).setText("secret3");
        // The two new passwords differ, so the change is refused on the page and the tip is
        // checked at once.
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("密码不一致", tip());
        ((EditText) change.findViewById(R.id.et_password2)).setText("secret2");
        change.findViewById(R.id.btn_submit).performClick();
        waitFor("password changed", change::isFinishing);

        UserManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // a double tap sends two logins; once both are answered every dialog closes
        int shown = ShadowDialog.getShownDialogs().size();
        login(login, name, "secret1");
        // login() already clicked once; this second click sends the second request.
        login.findViewById(R.id.loginButton).performClick();
        // Waits for four new dialogs, the ones the two refused logins open.
        waitFor("both refused", () -> ShadowDialog.getShownDialogs().size() == shown + 4);
        assertEquals("用户名或密码错误", tip());
        // Advances 1100 ms so that dialogs that close after a delay are closed before the check.
        TestSupport.idle(1100);
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, shown + 4)) {
            assertFalse(dialog.isShowing());
        }
        // The old password was refused above; the new one logs in.
        login(login, name, "secret2");
        waitFor("new password accepted", login::isFinishing);
    }

    @Test
    public void deleteAccountAfterConfirmRemovesItFromServer() {
        String name = register("secret1");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.deleteAccount).performClick();
        // Cancelling the confirmation leaves the account on the server.
        click(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(server().hasUser(name));
        user.findViewById(R.id.deleteAccount).performClick();
        // Confirming deletes the account on the server, logs out and closes the user centre.
        click(ShadowDialog.getLatestDialog(), "注销");
        waitFor("account deleted", user::isFinishing);
        assertFalse(server().hasUser(name));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** Registers a new account through the register page; the user is then logged in. */
    static String register(String password) {
        // Same steps as the first test's registration; the returned name, unique per call, is the
        // login name for later steps.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String name = "user" + System.nanoTime();
        submit(register, name, password, password);
        waitFor("registered", register::isFinishing);
        return name;
    }

    private static void submit(RegisterActivity register, String name, String password, String confirm) {
        ((EditText) register.findViewById(R.id.et_account)).setText(name);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_password1)).setText(confirm);
        agree(register);
        register.findViewById(R.id.register).performClick();
    }

    private static void login(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        agree(login);
        login.findViewById(R.id.loginButton).performClick();
    }

    private static void agree(Activity activity) {
        // A click on the layout toggles the box, so without this check a second submit on the same
        // page, as in the first test, would untick it.
        if (!activity.findViewById(R.id.agree).isSelected()) {
            activity.findViewById(R.id.agreeLayout).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the latest dialog (a tip shows just its message). */
    static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog gives null; otherwise all visible texts of the dialog are joined in view
        // order.
        return dialog == null ? null : texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Only visible TextViews count, and Buttons are TextViews, so a dialog with a hidden title
        // gives its message followed by its button texts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Clicks the view of the dialog that shows the given text (or the row holding it). */
    static void click(Dialog dialog, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case, so
        // "OK" would also find "Book"; the next check keeps only exact matches.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                // Walks up to the nearest clickable ancestor, so a label inside a clickable row
                // clicks the row; the walk stops at the root, whose parent is not a View.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        // The message names the missing text and the dialog's texts, to show what was there
        // instead.
        throw new AssertionError("no " + text + " in " + tip());
    }

    /**
     * Makes WeChat look installed to the real OpenSDK: the package com.tencent.mm with the
     * signature the SDK checks, and the meta-data through which WeChat tells the SDK its API level
     * and its pay entry.
     */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
        try {
            // Reads the signature the SDK itself checks from its own class, so the installed
            // package passes the SDK's check whatever that value is.
            java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            signature.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // Reports the API level from which the SDK treats payment as supported, so payment counts
        // as available too.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.PAY_SUPPORTED_SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // Installs the package in Robolectric's package manager, where the SDK looks for WeChat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent with which WeChat hands its answer to the app's entry activity. */
    static Intent answerAsWeChat(BaseResp resp, Class<? extends Activity> entry) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Sends as if from WeChat's package, so the intent MMessageActV2 builds names WeChat as
        // its sender.
        ContextWrapper wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        };
        // Robolectric records the started activity instead of launching it, and the next line
        // takes the intent from that record.
        MMessageActV2.send(wechat, args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry activity's handleIntent later reads this intent, extras included, through
        // getIntent().
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }
}
