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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.model.UserEvent;
import com.garsalin.certificates.photo.manager.HashUtil;
import com.garsalin.certificates.photo.manager.UserManager;

import h.i_2;
import h.x.d.g_2;
import h.x.d.j_2;

import java.util.HashMap;

import k.f.i.r;
import k.f.i.t;

/**
 * 功能:登录
 */
public final class LoginActivity extends BaseActivity {

    public LoginActivity() {
    }

    public final void onItemBtnClick(View v) {
        j_2.e(v, "v");
        if (j_2.a(v, (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp))) {
            ImageButton button = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp);
            j_2.d(button, "passwordOp");
            ImageButton currentButton = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp);
            j_2.d(currentButton, "passwordOp");
            button.setSelected(true ^ currentButton.isSelected());
            ImageButton toggledButton = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp);
            j_2.d(toggledButton, "passwordOp");
            if (toggledButton.isSelected()) {
                ((QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) this._$_findCachedViewById(ViewIds.et_password);
                j_2.d(editText, "et_password");
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {

                ((QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) this._$_findCachedViewById(ViewIds.et_password);
                j_2.d(passwordText, "et_password");
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            EditText passwordEdit = (EditText) this._$_findCachedViewById(ViewIds.et_password);
            ((EditText) this._$_findCachedViewById(ViewIds.et_password)).setSelection(passwordEdit.length());
        } else if (j_2.a(v, (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.loginButton))) {
            this.attemptLogin();
        } else {
            ImageView agree;
            ImageView agreeNow;
            if (j_2.a(v, (LinearLayout)this._$_findCachedViewById(ViewIds.agreeLayout))) {
                agree = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                j_2.d(agree, "agree");
                ImageView agreeCurrent = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                j_2.d(agreeCurrent, "agree");
                agree.setSelected(true ^ agreeCurrent.isSelected());
                agreeNow = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                j_2.d(agreeNow, "agree");
                boolean selected = agreeNow.isSelected();
                ((ImageView) this._$_findCachedViewById(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
            } else if (j_2.a(v, (TextView) this._$_findCachedViewById(ViewIds.firstPolicyText))) {
                PrivacyActivity.companion.start(this, 0);
            } else if (j_2.a(v, (TextView) this._$_findCachedViewById(ViewIds.secondPolicyText))) {
                PrivacyActivity.companion.start(this, 1);
            }
        }

    }

    private final void attemptLogin() {
        EditText editText = (EditText) this._$_findCachedViewById(ViewIds.et_account);
        j_2.d(editText, "et_account");
        String username = editText.getText().toString();
        String tip;
        LinearLayout tipAnchor;
        if (username.length() == 0) {
            tipAnchor = (LinearLayout) this._$_findCachedViewById(ViewIds.agreeLayout);
            tip = "请输入账号";
            this.showErrorTip(tipAnchor, tip);
        } else {
            EditText editText1 = (EditText) this._$_findCachedViewById(ViewIds.et_password);
            j_2.d(editText1, "et_password");
            String password = editText1.getText().toString();
            int length = password.length();

            if (length == 0) {
                tipAnchor = (LinearLayout)this._$_findCachedViewById(ViewIds.agreeLayout);
                tip = "请输入密码";
                this.showErrorTip(tipAnchor, tip);
            }  else {

                ImageView agree = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                j_2.c(agree);


                if (agree.isSelected()) {
                    this.doLogin(username, password);
                } else {
                    tipAnchor = (LinearLayout)this._$_findCachedViewById(ViewIds.agreeLayout);
                    tip = "请阅读并勾选用户协议";
                    this.showErrorTip(tipAnchor, tip);
                }
            }
        }

    }

    private final void doLogin(final String username, final String password) {
        showDialog("正在登录...");
        String md5Password = HashUtil.md5(password);
        t request = r.q("api/dologin");
        request.t("appid", "YOUR_APP_ID");
        request.t("username", username);
        request.t("pwd", md5Password);
        ((f_2) request.b(ApiModel.class)
                .g(h_2.c(this)))
                .a(new g.a.a.e.c<ApiModel>() {
                    @Override
                    public final void a(ApiModel apiModel) {
                        LoginActivity.this.dismissDialog();
                        j_2.d(apiModel, "apiModel");
                        if (apiModel.getCode() == 200) {
                            Toast.makeText(LoginActivity.this , "登录成功" , Toast.LENGTH_LONG).show();
                            User user = apiModel.getObj();
                            j_2.d(user, "user");
                            user.setPassword(md5Password);
                            UserManager.getInstance().saveUser(user);
                            org.greenrobot.eventbus.c.c().l(new UserEvent());

                            if (isBuy && user.getIsVip() == 0) {
                                org.jetbrains.anko.c.a.c(LoginActivity.this, VipActivity.class, new i_2[0]);
                            }
                                LoginActivity.this.setResult(-1);
                                LoginActivity.this.finish();

                        } else {
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                LoginActivity.this.showSuccessTip((LinearLayout) LoginActivity.this._$_findCachedViewById(ViewIds.agreeLayout),"网络异常，请重试！");
                            } else {
                                LoginActivity.this.showSuccessTip((LinearLayout) LoginActivity.this._$_findCachedViewById(ViewIds.agreeLayout),apiModel.getMsg());
                            }
                        }

                    }
                }, new g.a.a.e.c<Throwable>() {
                    @Override
                    public final void a(Throwable throwable) {
                        LoginActivity.this.dismissDialog();
                        LoginActivity.this.showSuccessTip((LinearLayout) LoginActivity.this._$_findCachedViewById(ViewIds.agreeLayout), "登录失败");
                    }
                });
    }

    private HashMap _$_findViewCache;
    private boolean isBuy;


    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {

        ((QMUITopBarLayout)this._$_findCachedViewById(ViewIds.topBar)).r(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }});


        ((QMUITopBarLayout)this._$_findCachedViewById(ViewIds.topBar)).g(0);
        this.isBuy =  this.getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    public static final void showTip(LoginActivity login, View view, String message) {
        login.showSuccessTip(view, message);
    }

    public static final void dismissLoading(LoginActivity login) {
        login.dismissDialog();
    }

    public static final boolean isBuyRequested(LoginActivity login) {
        return login.isBuy;
    }


    public static final class Launcher {
        private Launcher() {
        }


        public final void start(final ComponentActivity context, boolean isBuy) {
            j_2.e(context, "context");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            context.registerForActivityResult(
                    new androidx.activity.result.f.c(),
                    new androidx.activity.result.b<androidx.activity.result.a>() {
                        @Override
                        public final void onActivityResult(androidx.activity.result.a result) {
                            j_2.d(result, "it");
                            if (result.e() == -1) {
                                context.finish();
                            }

                        }
                    }).launch(new Intent(intent));
        }

        public Launcher(g_2 $constructor_marker) {
            this();
        }
    }

    public static final Launcher companion = new Launcher(null);

}
