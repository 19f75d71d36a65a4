/*
 * Handles a tap on a hot photo template by asking for permissions, and opens the photo screen only
 * from the result callback.
 */
package com.garsalin.certificates.photo.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsalin.certificates.photo.adapter.HotPhotoAdapter;
import com.garsalin.certificates.photo.utils.PermissionHelper;

final class HotItemClickListener implements OnItemClickListener {
    /**
     * Package-private so PhotographLaunchCallback can reach the fragment and the adapter.
     */
    final HomeFragment homeFragment;
    final HotPhotoAdapter adapter;

    HotItemClickListener(HomeFragment homeFragment, HotPhotoAdapter hotPhotoAdapter) {
        this.homeFragment = homeFragment;
        this.adapter = hotPhotoAdapter;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
        // The tapped position is captured now and turned into a template only once permission is
        // granted.
        PermissionHelper.requestPermissions(homeFragment, new PhotographLaunchCallback(this, position), "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
    }
}
