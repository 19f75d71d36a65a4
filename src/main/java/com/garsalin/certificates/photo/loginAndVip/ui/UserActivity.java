/*
 * Profile screen that shows the current user's account and VIP status, and lets the user change
 * password, buy VIP, log out or delete the account. initViews fills both sections from
 * UserManager's current user. btnClick routes taps by matching the tapped view against views held
 * in findCachedView's cache. Buying goes through vipLauncher, so a successful VipActivity result
 * redraws the VIP section. Logout and a confirmed deletion both clear the session, post a
 * UserEvent on the default EventBus and close the screen.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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

public final class UserActivity extends BaseActivity {

    /**
     * Lazily created map from view id to View, filled by findCachedView; it is a raw map, so ids
     * are stored as boxed Integer keys.
     */
    private HashMap viewCache;

    // Registered up front: registering after the activity has started throws
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    // Only a RESULT_OK return redraws the VIP section; a cancelled or back-pressed
                    // purchase leaves it as it was.
                    if (result.getResultCode() == RESULT_OK) {
                        refreshVipState();
                    }
                }
            });

    /**
     * Posts the current user's credentials to the deletion endpoint while a progress dialog shows;
     * RxLife.toMain delivers the callbacks on the main thread and ties the subscription to this
     * activity's lifecycle.
     */
    private final void deleteAccount() {
        showDialog("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        User user = UserManager.getInstance().getUser();
        request.add("username", user.getUsername());
        request.add("appid", "YOUR_APP_ID");
        request.add("password", user.getPassword());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel model) {
                // Both callbacks dismiss the progress dialog first, so it never stays up after a
                // response or an error.
                UserActivity.this.dismissDialog();
                // Only code 200 counts as success; any other code gets the same failure toast as a
                // network error, and the session is kept.
                if (model.getCode() == 200) {
                    UserManager.getInstance().logout();
                    // Posting UserEvent lets subscribers elsewhere redraw for the logged-out state
                    // before this screen finishes.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                } else {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                UserActivity.this.dismissDialog();
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first action only dismisses, through the shared CancelClickListener; the second
     * dismisses and then starts deleteAccount, so the request never runs without an explicit
     * choice.
     */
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
        int visibility;
        User user = UserManager.getInstance().getUser();
        // A loginType of "1" shows the username in both fields and reveals the change-password
        // row; any other value, including null, shows the nickname and hides that row.
        if ("1".equals(user.getLoginType())) {
            ((TextView) findCachedView(ViewIds.username)).setText(user.getUsername());
            ((TextView) findCachedView(ViewIds.nick)).setText(user.getUsername());
            visibility = View.VISIBLE;
        } else {
            ((TextView) findCachedView(ViewIds.username)).setText(user.getNickName());
            ((TextView) findCachedView(ViewIds.nick)).setText(user.getNickName());
            visibility = View.GONE;
        }
        findCachedView(ViewIds.changePassword).setVisibility(visibility);
    }

    /**
     * Redraws the VIP section from UserManager; it runs at startup and again after a successful
     * purchase.
     */
    private final void refreshVipState() {
        User user = UserManager.getInstance().getUser();
        if (UserManager.getInstance().isVip()) {
            findCachedView(ViewIds.continueVip).setVisibility(View.GONE);
            ((TextView) findCachedView(ViewIds.vipState)).setText("已开通会员");
            ((TextView) findCachedView(ViewIds.vipType)).setText(VipTypeUtil.getVipName(user.getVipType()));
            // A vipType of "0" shows a fixed label instead of a day count; otherwise the day row
            // shows only when getVipDay is non-empty, e.g. "30" shows the row with 30, while null
            // or "" hides it.
            if ("0".equals(user.getVipType())) {
                ((TextView) findCachedView(ViewIds.vipAvailableDays)).setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                findCachedView(ViewIds.limitDayLayout).setVisibility(View.GONE);
            } else {
                findCachedView(ViewIds.limitDayLayout).setVisibility(View.VISIBLE);
                ((TextView) findCachedView(ViewIds.vipAvailableDays)).setText(user.getVipDay());
            }
        } else {
            // Non-VIP users see the buy entry again and a day count of 0.
            findCachedView(ViewIds.continueVip).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.vipState)).setText("未开通会员");
            ((TextView) findCachedView(ViewIds.vipType)).setText("普通用户");
            ((TextView) findCachedView(ViewIds.vipAvailableDays)).setText("0");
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

    /**
     * Returns the view for an id, calling findViewById only on the first request; a null lookup is
     * stored, but because get then returns null, the next call looks it up again.
     */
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
        // View.equals is identity here, so each branch fires only for the exact cached view; taps
        // on any other view do nothing.
        if (view.equals(findCachedView(ViewIds.changePassword))) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view.equals(findCachedView(ViewIds.continueVip))) {
            // Launched through vipLauncher rather than startActivity, so the result callback can
            // refresh the VIP section.
            vipLauncher.launch(new Intent(this, VipActivity.class));
        } else if (view.equals(findCachedView(ViewIds.logout))) {
            // Logout follows the same steps as a successful deletion but makes no server call:
            // clear the session, notify subscribers, close.
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (view.equals(findCachedView(ViewIds.deleteAccount))) {
            showDeleteConfirmDialog();
        }
    }

}
