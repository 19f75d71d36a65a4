/*
 * Registers a user either with an account and password or through WeChat sign-in, then saves the
 * returned user and closes the screen. Taps reach onItemBtnClick, which toggles password
 * visibility or the agreement checkbox, opens policy pages, or starts one of two flows. The
 * password flow runs validateAndRegister and then doRegister. The WeChat flow chains
 * startWechatLogin, requestAccessToken, fetchWechatUserInfo and registerWechatUser, falling back
 * to doLogin when the account already exists. All three success handlers store the user with
 * UserManager, post a UserEvent, open VipActivity when isBuy is set and the user is not VIP, and
 * finish.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.model.UserEvent;
import com.garsalin.certificates.photo.loginAndVip.wechatpay.WechatLoginModel;
import com.garsalin.certificates.photo.loginAndVip.wechatpay.WechatUserInfo;
import com.garsalin.certificates.photo.manager.HashUtil;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.manager.WeChatLogin;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;
import java.util.Objects;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Views are reached through findViewCached, and the agreement checkbox's selected flag is the only
 * record of consent that both sign-up paths check.
 */
public final class RegisterActivity extends BaseActivity {
    /**
     * Holds launch, which the static start delegates to.
     */
    public static final Companion companion = new Companion();
    /**
     * Read from the "isBuy" extra in initViews, defaulting to false; it is also forwarded to
     * LoginActivity from the top-bar button.
     */
    private boolean isBuy;
    /**
     * Created lazily by findViewCached; keys are boxed view ids and values are the views found for
     * them.
     */
    private HashMap viewCache;
    // Registered up front: registering after the activity has started throws
    private final ActivityResultLauncher<Intent> loginLauncher = LoginActivity.companion.register(this);

    /**
     * Hashes the raw password with MD5 before posting it, so callers pass plain text. No dialog is
     * shown here because the only caller, the WeChat fallback, still has the "正在登录..." dialog
     * open; both handlers dismiss it.
     */
    private final void doLogin(String username, String password) {
        String md5 = HashUtil.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", md5);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity, so the callbacks can touch views.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                onLoginResponse(RegisterActivity.this, md5, apiModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onLoginError(RegisterActivity.this);
            }
        });
    }

    /**
     * The password argument is the MD5 hash from doLogin, and that hash, not the raw text, is what
     * gets stored on the saved User. The dialog is dismissed before any branch runs.
     */
    private static void onLoginResponse(RegisterActivity registerActivity, String password, ApiModel apiModel) {
        registerActivity.dismissDialog();
        if (apiModel.getCode() == 200) {
            Toast.makeText(registerActivity, "登录成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            // With isBuy true and getIsVip() 0, VipActivity opens and this screen still finishes.
            // With isBuy false, or a VIP user, it only finishes.
            if (registerActivity.isBuy && user.getIsVip() == 0) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }
            registerActivity.finish();
        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
        } else {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
        }
    }

    private static void onLoginError(RegisterActivity registerActivity) {
        registerActivity.dismissDialog();
        registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "登录失败");
    }

    /**
     * loginType "1" marks a password account, while registerWechatUser sends "2". The dialog shown
     * first is dismissed by both result handlers.
     */
    private final void doRegister(String username, String password) {
        showDialog("请稍后...");
        String md5 = HashUtil.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", md5);
        request.add("loginType", "1");
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                onRegisterResponse(RegisterActivity.this, md5, apiModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onRegisterError(RegisterActivity.this);
            }
        });
    }

    /**
     * Checks run in order: 200 is success, 1 means the account already exists, and any other code
     * shows the server message or the generic fallback.
     */
    private static void onRegisterResponse(RegisterActivity registerActivity, String password, ApiModel apiModel) {
        registerActivity.dismissDialog();
        if (apiModel.getCode() == 200) {
            Toast.makeText(registerActivity, "注册成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            if (registerActivity.isBuy && user.getIsVip() == 0) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }
            registerActivity.finish();
        } else if (apiModel.getCode() == 1) {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "账号已存在");
        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
        } else {
            registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
        }
    }

    /**
     * Transport failures, unlike non-200 replies, always show the generic network text.
     */
    private static void onRegisterError(RegisterActivity registerActivity) {
        registerActivity.dismissDialog();
        registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
    }

    /**
     * Second WeChat step: it exchanges the access token and openid for the user's profile. The
     * dialog from requestAccessToken stays visible through this call.
     */
    private final void fetchWechatUserInfo(String openId, String accessToken) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openId);
        RxHttp.get(format).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo wechatUserInfo) {
                onWechatUserInfoResponse(RegisterActivity.this, wechatUserInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onWechatUserInfoError(RegisterActivity.this);
            }
        });
    }

    /**
     * On success the dialog is left open on purpose, because registerWechatUser sends another
     * request under it.
     */
    private static void onWechatUserInfoResponse(RegisterActivity registerActivity, WechatUserInfo wechatUserInfo) {
        // a non-empty errcode means WeChat rejected the request
        if (wechatUserInfo.errcode != null && wechatUserInfo.errcode.length() != 0) {
            Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            registerActivity.dismissDialog();
            return;
        }
        onWechatUserInfoReceived(registerActivity, wechatUserInfo);
    }

    private static void onWechatUserInfoError(RegisterActivity registerActivity) {
        registerActivity.dismissDialog();
        Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Public static bridge from the token step to the private profile fetch.
     */
    public static final void onAccessTokenReceived(RegisterActivity registerActivity, String openId, String accessToken) {
        registerActivity.fetchWechatUserInfo(openId, accessToken);
    }

    /**
     * Public static bridge from the profile step to registration.
     */
    public static final void onWechatUserInfoReceived(RegisterActivity registerActivity, WechatUserInfo wechatUserInfo) {
        registerActivity.registerWechatUser(wechatUserInfo);
    }

    /**
     * Stops with a tip unless the agreement checkbox is selected. Cancel and error only toast,
     * because no dialog has been shown yet at this stage.
     */
    private final void startWechatLogin() {
        ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
        if (!imageView.isSelected()) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        // Initialised on every tap, before getInstance is used for the login call.
        WeChatLogin.init(this, "YOUR_WECHAT_APP_ID");
        WeChatLogin.getInstance().login(new WeChatLogin.WeChatLoginCallback() {
            @Override // com.garsalin.certificates.photo.manager.WeChatLogin.WeChatLoginCallback
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }

            @Override // com.garsalin.certificates.photo.manager.WeChatLogin.WeChatLoginCallback
            public void onError() {
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override // com.garsalin.certificates.photo.manager.WeChatLogin.WeChatLoginCallback
            public void onSuccess(String code) {
                requestAccessToken(code);
            }
        });
    }

    /**
     * The first failing check chooses the message, and all failing branches share the single
     * showTip call at the end. For example, account "abc12" has 5 characters and fails with the
     * length message before the password is read. Account "abcdef" with password "123456" and
     * confirmation "123457" fails with "密码不一致".
     */
    private final void validateAndRegister() {
        LinearLayout linearLayout;
        String message;
        EditText accountInput = (EditText) findViewCached(ViewIds.et_account);
        String account = accountInput.getText().toString();
        if (account.length() == 0) {
            linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            message = "请输入账号";
        } else if (account.length() < 6) {
            linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            message = "账号的长度不能少于6个字符";
        } else {
            EditText passwordInput = (EditText) findViewCached(ViewIds.et_password);
            String password = passwordInput.getText().toString();
            if (password.length() == 0) {
                linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                message = "请输入密码";
            } else if (password.length() < 6) {
                linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                message = "密码的长度不能少于6个字符";
            } else {
                EditText confirmInput = (EditText) findViewCached(ViewIds.et_password1);
                // Content comparison of the two texts; a confirmation with an added trailing space
                // counts as different.
                if (!Objects.equals(password, confirmInput.getText().toString())) {
                    linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                    message = "密码不一致";
                } else {
                    ImageView imageView = (ImageView) findViewCached(ViewIds.agree);
                    // Agreement is checked last, so input errors are reported before the consent
                    // tip.
                    if (imageView.isSelected()) {
                        doRegister(account, password);
                        return;
                    } else {
                        linearLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                        message = "请阅读并勾选用户协议";
                    }
                }
            }
        }
        // Every tip is anchored to the agreement row.
        showTip(linearLayout, message);
    }

    /**
     * Static entry point; the null check lives in Companion.launch.
     */
    public static final void start(Context context, boolean isBuy) {
        companion.launch(context, isBuy);
    }

    @Override // com.garsalin.certificates.photo.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    /**
     * Builds the top bar: back finishes, and "密码登录" opens LoginActivity through the launcher
     * registered at construction.
     */
    @Override // com.garsalin.certificates.photo.base.BaseActivity
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        Button button = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        button.setTextColor(Color.parseColor("#212832"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // isBuy is read when the button is clicked, so it sees the value set later in this
                // method.
                LoginActivity.companion.start(RegisterActivity.this, loginLauncher, isBuy);
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        // Registers the app with the WeChat API before any login request is made.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        // Read after the listeners are attached; that is harmless because the listeners only read
        // it on click.
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override // com.garsalin.certificates.photo.base.BaseActivity
    protected boolean isTransparentStatusBar() {
        return true;
    }

    // looks up views by id once and caches them
    public View findViewCached(int id) {
        // If findViewById returns null, null is stored, so get misses again and the lookup repeats
        // on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Matches the tapped view by equality against cached views; a view matching none of them does
     * nothing.
     */
    public final void onItemBtnClick(View view) {
        if (Objects.equals(view, (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp))) {
            QMUIAlphaImageButton passwordToggle = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            // The button's selected flag is the visibility state: selected means the text is
            // shown.
            passwordToggle.setSelected(!passwordToggle.isSelected());
            QMUIAlphaImageButton currentToggle = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            if (currentToggle.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordInput = (EditText) findViewCached(ViewIds.et_password);
                // HideReturnsTransformationMethod shows the characters as typed.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordInput = (EditText) findViewCached(ViewIds.et_password);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText passwordField = (EditText) findViewCached(ViewIds.et_password);
            EditText passwordText = (EditText) findViewCached(ViewIds.et_password);
            // Puts the cursor at the end of the text after the transformation changes.
            passwordField.setSelection(passwordText.length());
        } else if (Objects.equals(view, (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op))) {
            // Same toggle as above for the confirmation field, with its own independent state.
            QMUIAlphaImageButton confirmToggle = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            confirmToggle.setSelected(!confirmToggle.isSelected());
            QMUIAlphaImageButton currentConfirmToggle = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            if (currentConfirmToggle.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText confirmInput = (EditText) findViewCached(ViewIds.et_password1);
                confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText confirmInput = (EditText) findViewCached(ViewIds.et_password1);
                confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText confirmField = (EditText) findViewCached(ViewIds.et_password1);
            EditText confirmText = (EditText) findViewCached(ViewIds.et_password1);
            confirmField.setSelection(confirmText.length());
        } else if (Objects.equals(view, (QMUIAlphaImageButton) findViewCached(ViewIds.register))) {
            validateAndRegister();
        } else if (Objects.equals(view, (QMUIAlphaImageButton) findViewCached(ViewIds.wechatLogin))) {
            startWechatLogin();
        } else if (Objects.equals(view, (LinearLayout) findViewCached(ViewIds.agreeLayout))) {
            ImageView agree = (ImageView) findViewCached(ViewIds.agree);
            ImageView agreeState = (ImageView) findViewCached(ViewIds.agree);
            // Flips the flag that validateAndRegister and startWechatLogin read, then updates the
            // icon to match.
            agree.setSelected(!agreeState.isSelected());
            ImageView agreeNow = (ImageView) findViewCached(ViewIds.agree);
            ((ImageView) findViewCached(ViewIds.agree)).setImageResource(agreeNow.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Objects.equals(view, (TextView) findViewCached(ViewIds.userAgreement))) {
            // 1 opens the user agreement and 0 opens the privacy policy in PrivacyActivity.
            PrivacyActivity.start(this, 1);
        } else if (Objects.equals(view, (TextView) findViewCached(ViewIds.privacyPolicy))) {
            PrivacyActivity.start(this, 0);
        }
    }

    /**
     * Has a private constructor, so the single instance is the static companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context does nothing. The isBuy extra set here is what initViews reads back.
         */
        public final void launch(Context context, boolean isBuy) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    /**
     * Uses the WeChat openid as the username and its MD5 as the password, with loginType "2" and
     * the WeChat nickname. The requestAccessToken dialog is still showing and is dismissed by the
     * response handlers.
     */
    private final void registerWechatUser(WechatUserInfo wechatUserInfo) {
        String openId = wechatUserInfo.openid;
        String md5 = HashUtil.md5(openId);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", openId);
        request.add("pwd", md5);
        request.add("loginType", "2");
        request.add("nickName", wechatUserInfo.nickname);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                onWechatRegisterResponse(RegisterActivity.this, wechatUserInfo, md5, apiModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onWechatRegisterError(RegisterActivity.this);
            }
        });
    }

    /**
     * Dismisses the dialog per branch instead of first, because the code-1 branch keeps it open
     * while doLogin runs.
     */
    private static void onWechatRegisterResponse(RegisterActivity registerActivity, WechatUserInfo wechatUserInfo, String password, ApiModel apiModel) {
        if (apiModel.getCode() == 200) {
            registerActivity.dismissDialog();
            Toast.makeText(registerActivity, "登录成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            if (registerActivity.isBuy && user.getIsVip() == 0) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }
            registerActivity.finish();
        } else if (apiModel.getCode() == 1) {
            // the WeChat account is already registered, so log in with it
            String username = wechatUserInfo.openid;
            // The raw openid goes to doLogin, which hashes it, so it sends the same MD5(openid)
            // value that registration sent as pwd.
            String rawPassword = wechatUserInfo.openid;
            registerActivity.doLogin(username, rawPassword);
        } else {
            registerActivity.dismissDialog();
            if (TextUtils.isEmpty(apiModel.getMsg())) {
                registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            } else {
                registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
            }
        }
    }

    /**
     * Shows the same generic network tip as onRegisterError.
     */
    private static void onWechatRegisterError(RegisterActivity registerActivity) {
        registerActivity.dismissDialog();
        registerActivity.showErrorTip((LinearLayout) registerActivity.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
    }

    /**
     * First network step of WeChat sign-in, exchanging the authorization code from
     * startWechatLogin for an access token and openid. The dialog opened here spans the whole
     * chain.
     */
    private final void requestAccessToken(String code) {
        showDialog("正在登录...");
        // Uses the authorization_code grant with this app's WeChat id and the code just received.
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        RxHttp.get(format).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel wechatLoginModel) {
                onAccessTokenResponse(RegisterActivity.this, wechatLoginModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onAccessTokenError(RegisterActivity.this);
            }
        });
    }

    /**
     * Reads openid and access_token from the reply and forwards them to the profile step.
     */
    private static void onAccessTokenResponse(RegisterActivity registerActivity, WechatLoginModel wechatLoginModel) {
        String openId = wechatLoginModel.openid;
        String accessToken = wechatLoginModel.access_token;
        onAccessTokenReceived(registerActivity, openId, accessToken);
    }

    /**
     * Ends the chain on failure: it closes the dialog opened in requestAccessToken and toasts.
     */
    private static void onAccessTokenError(RegisterActivity registerActivity) {
        registerActivity.dismissDialog();
        Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Thin alias over BaseActivity's showFailTip, used for validation and consent tips, while
     * server errors use showErrorTip.
     */
    private void showTip(View view, String message) {
        showFailTip(view, message);
    }
}
