/*
 * Finishes a tap on a hot template once permissions are granted, by opening PhotographActivity
 * with the tapped template.
 */
package com.garsalin.certificates.photo.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garsalin.certificates.photo.activity.PhotographActivity;
import com.garsalin.certificates.photo.utils.PermissionHelper;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

final class PhotographLaunchCallback implements PermissionHelper.PermissionResultListener {
    final HotItemClickListener outer;
    /**
     * Adapter position captured at tap time.
     */
    final int position;

    PhotographLaunchCallback(HotItemClickListener hotItemClickListener, int position) {
        outer = hotItemClickListener;
        this.position = position;
    }

    @Override
    public final void onGranted() {
        Fragment fragment = outer.homeFragment;
        // The template goes under the extra key IdPhotoModel; because it is Parcelable, it can
        // travel in the Intent.
        Pair[] params = {TuplesKt.to("IdPhotoModel", outer.adapter.getItem(position))};
        FragmentActivity activity = fragment.requireActivity();
        AnkoInternals.internalStartActivity(activity, PhotographActivity.class, params);
    }
}
