/*
 * Handles taps on search results by first asking for camera and storage permissions. The tapped
 * position goes into a PermissionCallback, which opens the camera screen for that item once the
 * permissions are granted.
 */
package com.garsalin.certificates.photo.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsalin.certificates.photo.adapter.MoreItemAdapter;
import com.garsalin.certificates.photo.utils.PermissionHelper;

final class ItemChildClickListener implements OnItemClickListener {
    ItemChildClickListener(SearchActivity activity, MoreItemAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, final int position) {
        // The position is captured now because the activity opens only later, in the permission
        // result callback.
        PermissionHelper.requestPermissions(this.activity, new PermissionCallback(this, position),
                "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /**
     * Kept so that PermissionCallback can start the next screen from this activity and read the
     * tapped item from the adapter.
     */
    final SearchActivity activity;
    final MoreItemAdapter adapter;
}
