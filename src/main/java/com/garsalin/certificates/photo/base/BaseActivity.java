/*
 * Base for the app's screens: onCreate picks the status bar style, stores itself in context and
 * baseActivity, plays the enter animation, runs onPreCreate, inflates getLayoutId, binds views and
 * ends with initViews. It holds two dialogs: a loading dialog that stays up until dismissDialog,
 * and a tip that closes after a second. Showing either kind first dismisses the one of the same
 * kind. onDestroy unregisters from EventBus and cancels both dialogs.
 */
package com.garsalin.certificates.photo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.garsalin.certificates.photo.R;

import lib.common.base.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.QMUIActivity {

    /**
     * Set by showDialog or showNonCancelableDialog.
     */
    private QMUITipDialog dialog;

    /**
     * The current fail or info tip, closed by the delayed dismiss or replaced by the next tip.
     */
    private QMUITipDialog timedDialog;

    protected Context context;

    protected BaseActivity baseActivity;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Subclasses return false to get a translucent status bar instead of a fully transparent one.
     */
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Subscribing is opt-in; the isRegistered check makes repeat calls do nothing, and onDestroy
     * undoes it.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs after the enter animation is set but before the layout is inflated, so no content view
     * exists yet.
     */
    protected void onPreCreate() {

    }

    /**
     * The fail tip closes itself after one second, or when the next tip replaces it; the view
     * is only used to post the delay.
     */
    protected void showFailTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(message);
        dismissTimedDialog();
        timedDialog = builder.create();
        timedDialog.show();
        view.postDelayed(this::dismissTimedDialog, 1000);
    }

    protected void showDialog(String message) {
        dismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        dialog = builder.create();
        dialog.show();
    }

    protected void showNonCancelableDialog(String message) {
        dismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        // Passing false to create makes this dialog non-cancelable, so only dismissDialog or
        // onDestroy closes it.
        dialog = builder.create(false);
        dialog.show();
    }

    /**
     * Same timing as showFailTip, with the info icon.
     */
    protected void showErrorTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        dismissTimedDialog();
        timedDialog = builder.create();
        timedDialog.show();
        view.postDelayed(this::dismissTimedDialog, 1000);
    }

    /**
     * The reference is kept after dismissing and is dropped only in onDestroy.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void dismissTimedDialog() {
        if (timedDialog != null && timedDialog.isShowing()) {
            timedDialog.dismiss();
        }
    }

    protected void onSystemPermissionReturn() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finish so the leaving screen uses the back animation instead of the
        // default.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // coming back from the system permission settings
        if (requestCode == 1025) {
            onSystemPermissionReturn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTransparentStatusBar()) {
            StatusBarUtil.setTransparent(this);
        } else {
            StatusBarUtil.setTranslucent(this);
        }
        this.context = this;
        this.baseActivity = this;
        // This enter animation pairs with the back animation set in finish.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        onPreCreate();
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops event delivery to a screen being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Both dialogs are cancelled and their fields nulled, so neither stays open or held after
        // the activity is gone.
        if (timedDialog != null) {
            timedDialog.cancel();
            timedDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
