/*
 * Sets up the home screen: shortcut buttons that open MoreActivity and a three-column grid of hot
 * photo templates. initData first makes sure the LitePal table of IdPhotoModel rows is filled, and
 * only then calls setupViews through a callback. An empty table is seeded from five bundled JSON
 * files on a worker thread. On that path the callback is posted to the main thread and skipped if
 * the fragment is no longer added. Tapping a grid item goes through HotItemClickListener, which
 * asks for permissions before opening the photo screen.
 */
package com.garsalin.certificates.photo.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.activity.MoreActivity;
import com.garsalin.certificates.photo.adapter.HotPhotoAdapter;
import com.garsalin.certificates.photo.base.BaseFragment;
import com.garsalin.certificates.photo.entity.IdPhotoModel;
import com.garsalin.certificates.photo.util.AssetReader;
import com.garsalin.certificates.photo.util.PhotoDataCallback;
import com.garsalin.certificates.photo.utils.PhotoSpecs;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

public final class HomeFragment extends BaseFragment {
    private HashMap viewCache;

    /**
     * Calls back at once when any rows exist; otherwise the callback comes later, after seeding,
     * on the main thread.
     */
    private final void loadPhotoData(final PhotoDataCallback photoDataCallback) {
        // An empty id array makes findAll return every stored row.
        Collection findAll = LitePal.findAll(IdPhotoModel.class, new long[0]);
        if (findAll == null || findAll.isEmpty()) {
            // Fills the empty database from the bundled JSON templates on a background thread.
            final class PhotoLoadTask extends Lambda<Unit> implements Function0<Unit> {
                PhotoLoadTask() {
                    super(0);
                }

                public final void loadPhotoTemplates() {
                    // Reads json/idphoto0.json through json/idphoto4.json, and each file's index
                    // becomes the type of all its templates.
                    for (int i = 0; i <= 4; i++) {
                        // The type token keeps the element type, so Gson builds IdPhotoModel
                        // objects rather than plain maps.
                        ArrayList<IdPhotoModel> arrayList = new Gson().fromJson(AssetReader.readAsset(context, "json/idphoto" + i + ".json"), new PhotoListTypeToken().getType());
                        for (IdPhotoModel idPhotoModel : arrayList) {
                            idPhotoModel.setType(i);
                            // These inserts run on the worker thread, so the database writes do
                            // not block the UI.
                            idPhotoModel.save();
                        }
                    }
                    // View setup must happen on the main thread, so the callback is not run from
                    // this worker thread. A fragment left meanwhile has no views to set up.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (isAdded()) {
                                photoDataCallback.onDataReady();
                            }
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    loadPhotoTemplates();
                    return Unit.INSTANCE;
                }
            }
            // Arguments in order: start now, not a daemon, default class loader, no name, priority
            // left unchanged with -1, then the task.
            ThreadsKt.thread(true, false, null, null, -1, new PhotoLoadTask());
        } else {
            photoDataCallback.onDataReady();
        }
    }

    private final void setupViews() {
        // One listener serves all five buttons and tells them apart by comparing the clicked view
        // with the cached button views.
        View.OnClickListener hotPhotoListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (view == findViewCached(ViewIds.btn_home_second)) {
                    Fragment fragment = HomeFragment.this;
                    // The second button sends extra position 1 and the fourth sends 3; the all,
                    // first and third buttons send no extra.
                    Pair[] params = {TuplesKt.to("position", 1)};
                    FragmentActivity activity = fragment.requireActivity();
                    AnkoInternals.internalStartActivity(activity, MoreActivity.class, params);
                } else if (view == findViewCached(ViewIds.btn_home_fourth)) {
                    Fragment fragment = HomeFragment.this;
                    Pair[] params = {TuplesKt.to("position", 3)};
                    FragmentActivity activity = fragment.requireActivity();
                    AnkoInternals.internalStartActivity(activity, MoreActivity.class, params);
                } else {
                    Fragment fragment = HomeFragment.this;
                    Pair[] params = new Pair[0];
                    FragmentActivity activity = fragment.requireActivity();
                    AnkoInternals.internalStartActivity(activity, MoreActivity.class, params);
                }
            }
        };
        ((QMUIAlphaImageButton) findViewCached(ViewIds.btn_home_all)).setOnClickListener(hotPhotoListener);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.btn_home_first)).setOnClickListener(hotPhotoListener);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.btn_home_second)).setOnClickListener(hotPhotoListener);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.btn_home_third)).setOnClickListener(hotPhotoListener);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.btn_home_fourth)).setOnClickListener(hotPhotoListener);
        // Item clicks go to HotItemClickListener, which keeps this adapter so it can look up the
        // tapped template later.
        HotPhotoAdapter hotPhotoAdapter = new HotPhotoAdapter(PhotoSpecs.listByType(0));
        hotPhotoAdapter.setOnItemClickListener(new HotItemClickListener(this, hotPhotoAdapter));
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recycler_home_hot);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(hotPhotoAdapter);
    }

    @Override
    protected int getLayoutId() {
        return com.garsalin.certificates.photo.R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).setTitle(com.garsalin.certificates.photo.R.string.app_name);
        // Views are wired only once the data is ready, so on a first run with an empty table the
        // buttons do nothing until seeding ends.
        loadPhotoData(new PhotoDataCallback() {
            @Override
            public final void onDataReady() {
                setupViews();
            }
        });
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null while getView() is null, for example after the view is destroyed; otherwise
     * each id is looked up once and then served from the map.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops references to the destroyed hierarchy, so the next view is
        // looked up afresh.
        clearViewCache();
    }
}
