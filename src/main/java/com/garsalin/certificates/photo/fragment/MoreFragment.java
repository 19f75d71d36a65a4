package com.garsalin.certificates.photo.fragment;

import android.Manifest;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.activity.PhotographActivity;
import com.garsalin.certificates.photo.adapter.MoreItemAdapter;
import com.garsalin.certificates.photo.base.BaseFragment;
import com.garsalin.certificates.photo.utils.PermissionHelper;
import com.garsalin.certificates.photo.utils.PhotoSpecs;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * One tab of MoreActivity: the specs of the "type" argument. A tap opens the camera screen once
 * the camera and storage permissions are granted.
 */
public final class MoreFragment extends BaseFragment {
    private MoreItemAdapter adapter;

    /**
     * Create through FACTORY.newInstance so the "type" argument is set.
     */
    public MoreFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        int type = arguments != null ? arguments.getInt("type") : 0;
        adapter = new MoreItemAdapter(PhotoSpecs.listByType(type));
        adapter.setOnItemClickListener((baseAdapter, view, position) ->
                PermissionHelper.requestPermissions(MoreFragment.this, () ->
                                AnkoInternals.internalStartActivity(requireActivity(), PhotographActivity.class,
                                        new Pair[]{TuplesKt.to("IdPhotoModel", adapter.getItem(position))}),
                        Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE));
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_more);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public static final Factory FACTORY = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final MoreFragment newInstance(int type) {
            MoreFragment moreFragment = new MoreFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            moreFragment.setArguments(bundle);
            return moreFragment;
        }
    }
}
