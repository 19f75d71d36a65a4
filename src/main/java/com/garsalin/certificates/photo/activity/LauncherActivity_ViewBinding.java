/*
 * ButterKnife binder for LauncherActivity. The constructor finds splash_container in the source
 * view, fails if it is absent or not a FrameLayout, and stores it in mSplashContainer. unbind
 * clears that field and drops the target.
 */
package com.garsalin.certificates.photo.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsalin.certificates.photo.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        target.mSplashContainer = null;
        target = null;
    }
}
