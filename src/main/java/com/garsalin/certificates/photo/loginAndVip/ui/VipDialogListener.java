package com.garsalin.certificates.photo.loginAndVip.ui;

/**
 * Callbacks from VipDialog: onVipActive for existing VIPs, onClose on ad or close taps.
 */
public interface VipDialogListener {
    void onVipActive();
    void onClose();
}
