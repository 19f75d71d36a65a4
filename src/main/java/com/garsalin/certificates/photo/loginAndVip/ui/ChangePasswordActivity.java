package com.garsalin.certificates.photo.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.manager.HashUtil;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;

import h.x.d.j_2;

import java.util.HashMap;

import k.f.i.r;
import k.f.i.t;

public final class ChangePasswordActivity extends BaseActivity {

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
        int topBarId = ViewIds.topbar;
        ((QMUITopBarLayout) this.findViewCached(topBarId)).w("修改密码");
        ((QMUITopBarLayout) this.findViewCached(topBarId)).r(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findViewCached(topBarId)).g(0);
    }

    private HashMap viewCache;

    public final void onItemBtnClick(View v) {
        int btnId = ViewIds.btn_submit;
        if (j_2.a(v, (QMUIAlphaImageButton) this.findViewCached(btnId))) {
            this.validateAndUpdate();
        }
    }

    private final void validateAndUpdate() {
        int etId = ViewIds.et_password;
        EditText et_password = (EditText) this.findViewCached(etId);
        final String oldPsw = et_password.getText().toString();
        if (oldPsw.length() == 0 ? true : false) {
            showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "请输入旧密码");
        } else {
            int etId1 = ViewIds.et_password1;
            EditText et_password1 = (EditText) this.findViewCached(etId1);
            final String newPsw = et_password1.getText().toString();
            if (newPsw.length() == 0 ? true : false) {
                showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "请输入新密码");
            } else if (newPsw.length() < 6) {
                showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "新密码的长度不能少于6个字符");
            } else {
                etId = ViewIds.et_password2;
                EditText et_password2 = (EditText) this.findViewCached(etId);
                String confirmPsw = et_password2.getText().toString();
                if (!(!j_2.a(confirmPsw, newPsw))) {
                    this.update(oldPsw, newPsw);
                } else {
                    showErrorTip((QMUITopBarLayout) this.findViewCached(ViewIds.topbar), "密码不一致");
                }
            }
        }
    }

    private final void update(String oldPsw, String newPsw) {
        showDialog("请稍后...");
        String newPswMd5 = HashUtil.md5(newPsw);
        t api = r.q("api/updatePsw");
        api.t("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getUser();
        api.t("username", user.getUsername());
        api.t("oldPsw", HashUtil.md5(oldPsw));
        api.t("newPsw", newPswMd5);
        f_2 request = (f_2) api.b(ApiModel.class).g(h_2.c(this));
        request.a(new g.a.a.e.c<ApiModel>() {
            @Override
            public final void a(ApiModel apiModel) {
                dismissLoading(ChangePasswordActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", 1).show();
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
        }, new g.a.a.e.c<Throwable>() {
            @Override
            public final void a(Throwable e) {
                dismissLoading(ChangePasswordActivity.this);
                showTip(ChangePasswordActivity.this, (QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topbar), "密码修改失败");
            }
        });
    }

    public static final void dismissLoading(ChangePasswordActivity activity) {
        activity.dismissDialog();
    }

    public static final void showTip(ChangePasswordActivity activity, View view, String tip) {
        activity.showSuccessTip(view, tip);
    }
}
