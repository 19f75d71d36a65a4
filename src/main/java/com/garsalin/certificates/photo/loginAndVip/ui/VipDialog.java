/*
 * Blocking VIP prompt with three image buttons: watch an ad, buy, or close. showIfNeeded is the
 * entry point; it calls onVipActive directly for existing VIPs and otherwise shows the dialog. Ad
 * and close taps report onClose to the listener before dismissing, except that close stays silent
 * when hideAd is set. Buy opens VipActivity for logged-in users and the register screen otherwise.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.manager.UserManager;

public class VipDialog extends Dialog {

    public VipDialogListener listener;
    private ImageView closeButton;
    private ImageView showAdButton;
    private ImageView buyButton;

    private final boolean hideAd;// 是否隐藏看广告按钮

    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void bindListeners() {
        showAdButton.setOnClickListener(this::onAdClick);
        buyButton.setOnClickListener(this::onBuyClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        showAdButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    private void onAdClick(View view) {
        if (listener!=null) listener.onClose();
        dismiss();
    }

    private void onBuyClick(View view) {
        if (UserManager.getInstance().isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.start(getContext(), true);
        }

        dismiss();
    }

    private void onCloseClick(View view) {
        // With hideAd set, a close tap dismisses without onClose, so the caller is not notified.
        if (!hideAd) {
            if (listener!=null) listener.onClose();
        }
        dismiss();
    }

    public static void showIfNeeded(final Context context, final VipDialogListener listener, final boolean hideAd) {

        // Requires a non-null listener when the user is already a VIP, because the listener is
        // called here without a check.
        if (UserManager.getInstance().isVip()) {
            listener.onVipActive();
        } else {
            VipDialog vipDialog = new VipDialog(context, listener, hideAd);
            vipDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, which binds the listeners; initViews then
        // runs again and the dialog becomes non-cancellable, so only its buttons can close it.
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }
}
