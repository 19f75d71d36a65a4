/*
 * Shows a horizontal strip of six icons, chosen by the paramsType argument, and when one is tapped
 * posts a ChangeEvent with the matching variant icon on the default EventBus. loadIconIds fills
 * two parallel lists by resource name before the adapter is built. The click handler relies on
 * both lists sharing indexes. Views are found through a per-fragment cache that is emptied when
 * the view is destroyed.
 */
package com.garsalin.certificates.photo.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.adapter.ImageResAdapter;
import com.garsalin.certificates.photo.base.BaseFragment;
import com.garsalin.certificates.photo.entity.ChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class EditChangeFragment extends BaseFragment {
    /**
     * Resource ids shown in the list; index i holds icon number i + 1.
     */
    private final ArrayList<Integer> iconIds = new ArrayList<>();
    // Each shown icon has a matching "da" variant that is posted when it is clicked.
    private final ArrayList<Integer> iconDaIds = new ArrayList<>();
    /**
     * View lookups keyed by id; emptied in onDestroyView so views of a destroyed hierarchy are not
     * handed out again.
     */
    private HashMap viewCache;

    /**
     * Create through FACTORY.newInstance so the "paramsType" argument is set; public so that
     * Android can restore the fragment with its arguments.
     */
    public EditChangeFragment() {
    }

    /**
     * Resolves names at runtime, so a missing resource yields id 0 rather than a build error;
     * appends six entries to each list.
     */
    private final void loadIconIds() {
        Bundle arguments = getArguments();
        int paramsType = arguments != null ? arguments.getInt("paramsType") : 0;
        // Type 1 gives prefix ic_change_nan and type 2 gives ic_change_er; anything else,
        // including a missing argument read as 0, gives ic_change_n.
        final String prefix = (paramsType != 1) ? (paramsType == 2) ? "ic_change_er" : "ic_change_n" : "ic_change_nan";
        for (int i = 1; i <= 6; i++) {
            // %02d pads to two digits, so for type 2 and i = 3 this asks for ic_change_er03, and
            // the next name is ic_change_erda03.
            String name = String.format(prefix + "%02d", i);
            iconIds.add(getResources().getIdentifier(name, "mipmap", context.getPackageName()));
            String daName = String.format(prefix + "da%02d", i);
            iconDaIds.add(getResources().getIdentifier(daName, "mipmap", context.getPackageName()));
        }
    }

    @Override
    protected int getLayoutId() {
        return com.garsalin.certificates.photo.R.layout.fragment_edit_change;
    }

    @Override
    protected void initData() {
        // Fills both lists; the adapter below shows iconIds, and the click handler reads iconDaIds
        // at the same position.
        loadIconIds();
        ImageResAdapter imageResAdapter = new ImageResAdapter(iconIds);
        imageResAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                EventBus eventBus = EventBus.getDefault();
                // The position indexes the variant list directly, so both lists must keep the same
                // length and order.
                int iconId = iconDaIds.get(position);
                eventBus.post(new ChangeEvent(iconId));
            }
        });
        // Works only once the fragment's view exists, because findViewCached returns null before
        // that.
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recycler_edit_change);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(imageResAdapter);
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null while the fragment has no root view; otherwise it caches the found view, or
     * null, under its id.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final Factory FACTORY = new Factory();

    public static final class Factory {
        private Factory() {
        }

        /**
         * Stores paramsType in the arguments bundle, which Android keeps when it recreates the
         * fragment, so loadIconIds can still read it then.
         */
        public final EditChangeFragment newInstance(int paramsType) {
            EditChangeFragment editChangeFragment = new EditChangeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("paramsType", paramsType);
            editChangeFragment.setArguments(bundle);
            return editChangeFragment;
        }
    }
}
