/*
 * Entry screen that asks for privacy consent. When PrivacyDialog.showPrivacy returns false, the
 * launcher screen opens at once. When it returns true, the dialog's buttons decide: accepting
 * opens the launcher screen, and declining only closes this one.
 */
package com.garsalin.certificates.photo.activity;

import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.view.PrivacyDialog;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

/**
 * 入口页面 Activity
 *
 */
public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        // Every path finishes this activity, so it never stays in the back stack behind the
        // launcher screen.
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
