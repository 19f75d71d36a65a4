/*
 * Carries a search-result tap through the permission request. When access is granted, it starts
 * PhotographActivity from the search screen and passes the adapter item at the saved position
 * under the "IdPhotoModel" extra.
 */
package com.garsalin.certificates.photo.activity;

import com.garsalin.certificates.photo.utils.PermissionHelper;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;

final class PermissionCallback implements PermissionHelper.PermissionResultListener {
    final ItemChildClickListener listener;
    final int position;

    PermissionCallback(ItemChildClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void onGranted() {
        // The key has to match the one PhotographActivity reads in initViews, or that screen
        // finishes right away.
        AnkoInternals.internalStartActivity(this.listener.activity, PhotographActivity.class, new Pair[]{TuplesKt.to("IdPhotoModel", this.listener.adapter.getItem(this.position))});
    }
}
