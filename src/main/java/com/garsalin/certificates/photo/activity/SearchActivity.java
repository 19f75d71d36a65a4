/*
 * Search screen for photo specs. The keyboard opens on the search field, and every text change
 * replaces the result list with PhotoSpecs.search for the current text, or with an empty list when
 * the field is empty. Results are shown through a MoreItemAdapter. A tap goes to
 * ItemChildClickListener, which asks for permissions before opening the camera screen. Ads are
 * requested after the list is set up.
 */
package com.garsalin.certificates.photo.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.ads.AdActivity;
import com.garsalin.certificates.photo.adapter.MoreItemAdapter;
import com.garsalin.certificates.photo.utils.PhotoSpecs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索页面 Activity
 *
 */
public final class SearchActivity extends AdActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        QMUIKeyboardHelper.showKeyboard((EditText) findCachedViewById(ViewIds.et_search), true);
        findCachedViewById(ViewIds.qib_back).setOnClickListener(v -> finish());
        final MoreItemAdapter adapter = new MoreItemAdapter(new ArrayList<>());
        // The listener keeps this activity and the adapter so that the permission callback can
        // later start the camera screen and read the tapped item.
        adapter.setOnItemClickListener(new ItemChildClickListener(this, adapter));
        RecyclerView recycler_search = (RecyclerView) findCachedViewById(ViewIds.recycler_search);
        recycler_search.setLayoutManager(new LinearLayoutManager(this));
        recycler_search = (RecyclerView) findCachedViewById(ViewIds.recycler_search);
        recycler_search.setAdapter(adapter);
        EditText textEdit = (EditText) findCachedViewById(ViewIds.et_search);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText et_search = (EditText) findCachedViewById(ViewIds.et_search);
                String key = et_search.getText().toString();
                ArrayList list = new ArrayList<>();
                // Example: clearing the field leaves length 0, so the list is emptied instead of
                // searched.
                if (key.length() > 0) {
                    list.addAll(PhotoSpecs.search(key));
                }
                // setList replaces the whole list on every change, so results from earlier text
                // never build up.
                adapter.setList(list);
            }
        });
        showInterstitial();
        showBannerAd((FrameLayout) findCachedViewById(ViewIds.fl_ad));
    }

    /**
     * Looks a view up once and caches it by id; a null result is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
