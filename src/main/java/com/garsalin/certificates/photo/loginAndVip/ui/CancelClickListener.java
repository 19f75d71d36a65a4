/*
 * Shared, stateless dialog action that only dismisses its dialog; UserActivity passes the single
 * INSTANCE as the cancel action of the account-deletion prompt.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class CancelClickListener implements QMUIDialogAction.ActionListener {

    public static final CancelClickListener INSTANCE = new CancelClickListener();

    CancelClickListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
