/*
 * Runs the login screen. It reads an account and a password, checks the account, then the
 * password, then the agreement checkbox, and posts a form in which the password is replaced by its
 * MD5 hash. A reply with code 200 stores the user, posts a UserEvent, opens VipActivity when a
 * purchase flow was requested and the user has no VIP, and finishes with RESULT_OK. Every view
 * lookup goes through a lazy per-id cache. The companion Launcher registers a result callback that
 * closes the calling activity on RESULT_OK, and starts this screen with the isBuy extra.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.model.UserEvent;
import com.garsalin.certificates.photo.manager.HashUtil;
import com.garsalin.certificates.photo.manager.UserManager;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 功能:登录
 */
public final class LoginActivity extends BaseActivity {

    public LoginActivity() {
    }

    /**
     * Matches the clicked view by equality against cached views, so a view that matches none of
     * the five ids does nothing.
     */
    public final void onItemBtnClick(View v) {
        if (v.equals(this.findCachedViewById(ViewIds.passwordOp))) {
            ImageButton button = (QMUIAlphaImageButton)this.findCachedViewById(ViewIds.passwordOp);
            // The button's selected flag is the only record of whether the password is visible, so
            // it is flipped first and then read to choose the icon and transformation.
            button.setSelected(!button.isSelected());
            if (button.isSelected()) {
                button.setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) this.findCachedViewById(ViewIds.et_password);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {

                button.setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) this.findCachedViewById(ViewIds.et_password);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Changing the transformation can move the cursor, so it is set back to the end of the
            // text; for a 6-character password that is position 6.
            EditText passwordEdit = (EditText) this.findCachedViewById(ViewIds.et_password);
            passwordEdit.setSelection(passwordEdit.length());
        } else if (v.equals(this.findCachedViewById(ViewIds.loginButton))) {
            this.attemptLogin();
        } else {
            if (v.equals(this.findCachedViewById(ViewIds.agreeLayout))) {
                ImageView agree = (ImageView) this.findCachedViewById(ViewIds.agree);
                // The checkbox state lives in the image's selected flag, which attemptLogin later
                // reads to decide whether login may proceed.
                agree.setSelected(!agree.isSelected());
                agree.setImageResource(agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
            } else if (v.equals(this.findCachedViewById(ViewIds.firstPolicyText))) {
                PrivacyActivity.start(this, 0);
            } else if (v.equals(this.findCachedViewById(ViewIds.secondPolicyText))) {
                PrivacyActivity.start(this, 1);
            }
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, an empty account
     * with the agreement unchecked shows only the account tip. All tips are anchored to
     * agreeLayout.
     */
    private final void attemptLogin() {
        EditText editText = (EditText) this.findCachedViewById(ViewIds.et_account);
        String username = editText.getText().toString();
        String tip;
        LinearLayout tipAnchor;
        // The text is not trimmed, so an account made only of spaces passes this check.
        if (username.length() == 0) {
            tipAnchor = (LinearLayout) this.findCachedViewById(ViewIds.agreeLayout);
            tip = "请输入账号";
            this.showErrorTip(tipAnchor, tip);
        } else {
            EditText passwordText = (EditText) this.findCachedViewById(ViewIds.et_password);
            String password = passwordText.getText().toString();
            int length = password.length();

            if (length == 0) {
                tipAnchor = (LinearLayout)this.findCachedViewById(ViewIds.agreeLayout);
                tip = "请输入密码";
                this.showErrorTip(tipAnchor, tip);
            }  else {

                ImageView agree = (ImageView) this.findCachedViewById(ViewIds.agree);


                // Login is sent only after both fields are non-empty and the agreement is ticked.
                if (agree.isSelected()) {
                    this.doLogin(username, password);
                } else {
                    tipAnchor = (LinearLayout)this.findCachedViewById(ViewIds.agreeLayout);
                    tip = "请阅读并勾选用户协议";
                    this.showErrorTip(tipAnchor, tip);
                }
            }
        }

    }

    /**
     * Shows a progress dialog that both the success and error callbacks dismiss, so each path
     * closes it exactly once.
     */
    private final void doLogin(final String username, final String password) {
        showDialog("正在登录...");
        // The hash is computed once and used both in the request and in the saved user.
        String md5Password = HashUtil.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", md5Password);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        request.asClass(ApiModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        LoginActivity.this.dismissDialog();
                        // Only code 200 counts as success. For any other code the server message
                        // is shown, and a generic network tip is used when that message is null or
                        // empty.
                        if (apiModel.getCode() == 200) {
                            Toast.makeText(LoginActivity.this , "登录成功" , Toast.LENGTH_LONG).show();
                            User user = apiModel.getObj();
                            // The stored user keeps the hashed password in place of whatever the
                            // server returned.
                            user.setPassword(md5Password);
                            UserManager.getInstance().saveUser(user);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());

                            // With isBuy true and isVip 0 the VIP screen opens before this one
                            // closes; with isVip 1, or with isBuy false, the screen just closes.
                            if (isBuy && user.getIsVip() == 0) {
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                            }
                            // RESULT_OK is what makes the callback registered in Launcher.register
                            // finish the calling activity.
                            LoginActivity.this.setResult(RESULT_OK);
                            LoginActivity.this.finish();

                        } else {
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                LoginActivity.this.showFailTip((LinearLayout) LoginActivity.this.findCachedViewById(ViewIds.agreeLayout),"网络异常，请重试！");
                            } else {
                                LoginActivity.this.showFailTip((LinearLayout) LoginActivity.this.findCachedViewById(ViewIds.agreeLayout),apiModel.getMsg());
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    // Request or parsing errors end here with a fixed failure tip, and the user
                    // stays on the screen.
                    @Override
                    public final void accept(Throwable throwable) {
                        LoginActivity.this.dismissDialog();
                        LoginActivity.this.showFailTip((LinearLayout) LoginActivity.this.findCachedViewById(ViewIds.agreeLayout), "登录失败");
                    }
                });
    }

    /**
     * Maps boxed view ids to views; it is created on first lookup.
     */
    private HashMap viewCache;
    /**
     * Stays false until initViews reads the intent extra, and is consulted only after a successful
     * login.
     */
    private boolean isBuy;


    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result from findViewById is also stored, but get then returns null again, so the
        // lookup repeats on every call for that id.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {

        ((QMUITopBarLayout)this.findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }});


        ((QMUITopBarLayout)this.findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        // Reads the flag that Launcher.start puts into the intent; it defaults to false when the
        // extra is absent.
        this.isBuy =  this.getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Static forwarders that give outside code access to this activity's tip, dialog and isBuy
     * state.
     */
    public static final void showTip(LoginActivity login, View view, String message) {
        login.showFailTip(view, message);
    }

    public static final void dismissLoading(LoginActivity login) {
        login.dismissDialog();
    }

    public static final boolean isBuyRequested(LoginActivity login) {
        return login.isBuy;
    }


    /**
     * Holds no state; it is reached through the companion field.
     */
    public static final class Launcher {
        private Launcher() {
        }


        /**
         * The intent is copied before launch; the result then reaches the callback created by
         * register for this launcher.
         */
        public final void start(final ComponentActivity context, ActivityResultLauncher<Intent> launcher, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            launcher.launch(new Intent(intent));
        }

        /**
         * Called while the caller is constructed, since androidx refuses a registration once the
         * activity has started. On RESULT_OK the caller finishes too.
         */
        public final ActivityResultLauncher<Intent> register(final ComponentActivity context) {
            return context.registerForActivityResult(
                    new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                        @Override
                        public final void onActivityResult(androidx.activity.result.ActivityResult result) {
                            // Closing by the top-bar back button ends without setResult, so the
                            // result stays RESULT_CANCELED and the caller stays open.
                            if (result.getResultCode() == RESULT_OK) {
                                context.finish();
                            }

                        }
                    });
        }
    }

    /**
     * Single shared entry point for registering and starting the login screen.
     */
    public static final Launcher companion = new Launcher();

}
