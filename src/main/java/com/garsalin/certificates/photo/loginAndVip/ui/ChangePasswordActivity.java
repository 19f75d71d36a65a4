/*
 * Screen for changing the logged-in user's password. A submit click validates three fields (old,
 * new, confirm), then posts MD5 hashes of the old and new passwords with the stored username to
 * api/updatePsw. A loading dialog covers the request and is dismissed on both the success and
 * error paths. On code 200 the returned user, with its password set to the new hash, replaces the
 * saved user and the screen closes. Otherwise a tip shows the server message or a fallback text.
 * Every view lookup goes through one lazily built id-to-View cache.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.manager.HashUtil;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {

    /**
     * Builds the map on first use and caches each findViewById result by id. A null lookup is
     * stored but reads back as null, so that id is searched again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).setTitle("修改密码");
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).setBackgroundAlpha(0);
    }

    /**
     * Raw map keyed by autoboxed view ids. It stays null until the first findViewCached call.
     */
    private HashMap viewCache;

    /**
     * Only the submit button triggers anything; clicks passed in from any other view are ignored.
     */
    public final void onItemBtnClick(View v) {
        if (v.equals(this.findViewCached(ViewIds.btn_submit))) {
            this.validateAndUpdate();
        }
    }

    /**
     * Stops at the first problem, checked in order: empty old password, empty new password, new
     * password shorter than 6 characters, confirmation mismatch. For example, a new password
     * "abc12" (5 characters) fails the length check before the confirmation field is read.
     */
    private final void validateAndUpdate() {
        EditText et_password = (EditText) this.findViewCached(ViewIds.et_password);
        final String oldPsw = et_password.getText().toString();
        if (oldPsw.length() == 0) {
            showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "请输入旧密码");
        } else {
            EditText et_password1 = (EditText) this.findViewCached(ViewIds.et_password1);
            final String newPsw = et_password1.getText().toString();
            if (newPsw.length() == 0) {
                showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "请输入新密码");
            } else if (newPsw.length() < 6) {
                showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "新密码的长度不能少于6个字符");
            } else {
                EditText et_password2 = (EditText) this.findViewCached(ViewIds.et_password2);
                String confirmPsw = et_password2.getText().toString();
                if (confirmPsw.equals(newPsw)) {
                    this.update(oldPsw, newPsw);
                } else {
                    showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "密码不一致");
                }
            }
        }
    }

    private final void update(String oldPsw, String newPsw) {
        // The dialog is shown before the request starts; each subscriber callback dismisses it
        // first.
        showDialog("请稍后...");
        // The hash is computed once and reused, so the locally saved password equals the value the
        // server received.
        String newPswMd5 = HashUtil.md5(newPsw);
        RxHttpFormParam api = RxHttp.postForm("api/updatePsw");
        api.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        // A user must already be saved, because getUsername is called on this result without a
        // check.
        User user = userManager.getUser();
        api.add("username", user.getUsername());
        api.add("oldPsw", HashUtil.md5(oldPsw));
        api.add("newPsw", newPswMd5);
        // asClass parses the body into ApiModel. RxLife.toMain delivers results on the main
        // thread, tied to this activity's lifecycle.
        ObservableLife<ApiModel> request = api.asClass(ApiModel.class).to(RxLife.toMain(this));
        request.subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissLoading(ChangePasswordActivity.this);
                // Only 200 counts as success. The server's user object replaces the stored one,
                // with its password replaced by the local hash.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(newPswMd5);
                    UserManager.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip(ChangePasswordActivity.this, (QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topbar), "网络异常，请重试！");
                } else {
                    showTip(ChangePasswordActivity.this, (QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topbar), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                // Reached on transport or parsing errors. A fixed failure tip is shown instead of
                // any server message.
                dismissLoading(ChangePasswordActivity.this);
                showTip(ChangePasswordActivity.this, (QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topbar), "密码修改失败");
            }
        });
    }

    /**
     * Static wrappers around BaseActivity methods, called from the anonymous subscribers with the
     * activity passed in explicitly.
     */
    public static final void dismissLoading(ChangePasswordActivity activity) {
        activity.dismissDialog();
    }

    public static final void showTip(ChangePasswordActivity activity, View view, String tip) {
        activity.showFailTip(view, tip);
    }
}
