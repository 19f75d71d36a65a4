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
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 功能:登录
 */
public final class LoginActivity extends BaseActivity {

    public LoginActivity() {
    }

    public final void onItemBtnClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp))) {
            ImageButton button = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(button, "passwordOp");
            ImageButton currentButton = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(currentButton, "passwordOp");
            button.setSelected(true ^ currentButton.isSelected());
            ImageButton toggledButton = (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp);
            Intrinsics.checkNotNullExpressionValue(toggledButton, "passwordOp");
            if (toggledButton.isSelected()) {
                ((QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) this._$_findCachedViewById(ViewIds.et_password);
                Intrinsics.checkNotNullExpressionValue(editText, "et_password");
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {

                ((QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) this._$_findCachedViewById(ViewIds.et_password);
                Intrinsics.checkNotNullExpressionValue(passwordText, "et_password");
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            EditText passwordEdit = (EditText) this._$_findCachedViewById(ViewIds.et_password);
            ((EditText) this._$_findCachedViewById(ViewIds.et_password)).setSelection(passwordEdit.length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)this._$_findCachedViewById(ViewIds.loginButton))) {
            this.attemptLogin();
        } else {
            ImageView agree;
            ImageView agreeNow;
            if (Intrinsics.areEqual(v, (LinearLayout)this._$_findCachedViewById(ViewIds.agreeLayout))) {
                agree = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                Intrinsics.checkNotNullExpressionValue(agree, "agree");
                ImageView agreeCurrent = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                Intrinsics.checkNotNullExpressionValue(agreeCurrent, "agree");
                agree.setSelected(true ^ agreeCurrent.isSelected());
                agreeNow = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                Intrinsics.checkNotNullExpressionValue(agreeNow, "agree");
                boolean selected = agreeNow.isSelected();
                ((ImageView) this._$_findCachedViewById(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
            } else if (Intrinsics.areEqual(v, (TextView) this._$_findCachedViewById(ViewIds.firstPolicyText))) {
                PrivacyActivity.start(this, 0);
            } else if (Intrinsics.areEqual(v, (TextView) this._$_findCachedViewById(ViewIds.secondPolicyText))) {
                PrivacyActivity.start(this, 1);
            }
        }

    }

    private final void attemptLogin() {
        EditText editText = (EditText) this._$_findCachedViewById(ViewIds.et_account);
        Intrinsics.checkNotNullExpressionValue(editText, "et_account");
        String username = editText.getText().toString();
        String tip;
        LinearLayout tipAnchor;
        if (username.length() == 0) {
            tipAnchor = (LinearLayout) this._$_findCachedViewById(ViewIds.agreeLayout);
            tip = "请输入账号";
            this.showErrorTip(tipAnchor, tip);
        } else {
            EditText editText1 = (EditText) this._$_findCachedViewById(ViewIds.et_password);
            Intrinsics.checkNotNullExpressionValue(editText1, "et_password");
            String password = editText1.getText().toString();
            int length = password.length();

            if (length == 0) {
                tipAnchor = (LinearLayout)this._$_findCachedViewById(ViewIds.agreeLayout);
                tip = "请输入密码";
                this.showErrorTip(tipAnchor, tip);
            }  else {

                ImageView agree = (ImageView) this._$_findCachedViewById(ViewIds.agree);
                Intrinsics.checkNotNull(agree);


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
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", md5Password);
        request.asClass(ApiModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        LoginActivity.this.dismissDialog();
                        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                        if (apiModel.getCode() == 200) {
                            Toast.makeText(LoginActivity.this , "登录成功" , Toast.LENGTH_LONG).show();
                            User user = apiModel.getObj();
                            Intrinsics.checkNotNullExpressionValue(user, "user");
                            user.setPassword(md5Password);
                            UserManager.getInstance().saveUser(user);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());

                            if (isBuy && user.getIsVip() == 0) {
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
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
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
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

        ((QMUITopBarLayout)this._$_findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }});


        ((QMUITopBarLayout)this._$_findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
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


        public final void start(final ComponentActivity context, ActivityResultLauncher<Intent> launcher, boolean isBuy) {
            Intrinsics.checkNotNullParameter(context, "context");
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
                            Intrinsics.checkNotNullExpressionValue(result, "it");
                            if (result.getResultCode() == -1) {
                                context.finish();
                            }

                        }
                    });
        }

        public Launcher(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public static final Launcher companion = new Launcher(null);

}
