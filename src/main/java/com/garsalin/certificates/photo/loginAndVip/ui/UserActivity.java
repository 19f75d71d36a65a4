package com.garsalin.certificates.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.model.AdConfigModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.model.UserEvent;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.manager.VipTypeUtil;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class UserActivity extends BaseActivity {

    private HashMap viewCache;

    // Registered up front: registering after the activity has started throws
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == -1) {
                        refreshVipState();
                    }
                }
            });

    private final void deleteAccount() {
        showDialog("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        UserManager curent = UserManager.getInstance();
        User user = curent.getUser();
        request.add("username", user.getUsername());
        request.add("appid", "YOUR_APP_ID");
        UserManager curent2 = UserManager.getInstance();
        User user2 = curent2.getUser();
        request.add("password", user2.getPassword());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel model) {
                UserActivity.this.dismissDialog();
                if (model.getCode() == 200) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", 0).show();
                    UserActivity.this.finish();
                } else {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                UserActivity.this.dismissDialog();
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        });
    }

    private final void showDeleteConfirmDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(context);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", CancelClickListener.INSTANCE);
        builder.addAction("注销", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                deleteAccount();
            }
        });
        builder.show();
    }

    private final void refreshUserInfo() {
        RelativeLayout relativeLayout;
        int i_0;
        UserManager curent = UserManager.getInstance();
        User user = curent.getUser();
        if (Intrinsics.areEqual("1", user.getLoginType())) {
            TextView textView = (TextView) findCachedView(ViewIds.username);
            textView.setText(user.getUsername());
            TextView textView_1 = (TextView) findCachedView(ViewIds.nick);
            textView_1.setText(user.getUsername());
            relativeLayout = (RelativeLayout) findCachedView(ViewIds.changePassword);
            i_0 = 0;
        } else {
            TextView textView_2 = (TextView) findCachedView(ViewIds.username);
            textView_2.setText(user.getNickName());
            TextView textView_3 = (TextView) findCachedView(ViewIds.nick);
            textView_3.setText(user.getNickName());
            relativeLayout = (RelativeLayout) findCachedView(ViewIds.changePassword);
            i_0 = 8;
        }
        relativeLayout.setVisibility(i_0);
    }

    private final void refreshVipState() {
        UserManager curent = UserManager.getInstance();
        User user = curent.getUser();
        UserManager curent2 = UserManager.getInstance();
        if (curent2.isVip()) {
            TextView textView = (TextView) findCachedView(ViewIds.continueVip);
            textView.setVisibility(8);
            TextView textView_1 = (TextView) findCachedView(ViewIds.vipState);
            textView_1.setText("已开通会员");
            TextView textView_2 = (TextView) findCachedView(ViewIds.vipType);
            textView_2.setText(VipTypeUtil.getVipName(user.getVipType()));
            if (Intrinsics.areEqual("0", user.getVipType())) {
                TextView textView_3 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                textView_3.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                relativeLayout.setVisibility(8);
            } else {
                RelativeLayout relativeLayout_1 = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                relativeLayout_1.setVisibility(0);
                TextView textView_4 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                textView_4.setText(user.getVipDay());
            }
        } else {
            TextView textView_5 = (TextView) findCachedView(ViewIds.continueVip);
            textView_5.setVisibility(0);
            TextView textView_6 = (TextView) findCachedView(ViewIds.vipState);
            textView_6.setText("未开通会员");
            TextView textView_7 = (TextView) findCachedView(ViewIds.vipType);
            textView_7.setText("普通用户");
            TextView textView_8 = (TextView) findCachedView(ViewIds.vipAvailableDays);
            textView_8.setText("0");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        View view = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UserActivity.this.finish();
            }
        });
        refreshUserInfo();
        refreshVipState();
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public final void btnClick(View view) {
        if (Intrinsics.areEqual(view, (RelativeLayout) findCachedView(ViewIds.changePassword))) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.continueVip))) {
            vipLauncher.launch(new Intent(this, VipActivity.class));
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.logout))) {
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", 0).show();
            finish();
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.deleteAccount))) {
            showDeleteConfirmDialog();
        }
    }

}
