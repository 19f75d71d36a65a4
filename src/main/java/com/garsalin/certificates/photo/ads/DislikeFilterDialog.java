/*
 * Custom dislike dialog for banner ads. It lists the ad's filter words, flattened to a single
 * level, in the SDK list view of its layout. On a tap it dismisses itself and hands the chosen
 * word to the listener set with setListener. AdManager.showBannerAd uses it to remove the banner
 * when a word is chosen.
 */
package com.garsalin.certificates.photo.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.garsalin.certificates.photo.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeFilterDialog extends TTDislikeDialogAbstract {
    private OnFilterSelectedListener listener;
    final List<FilterWord> filterWords;
    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;

    public DislikeFilterDialog(Context context, DislikeInfo info) {
        super(context);
        this.dislikeInfo = info;
        // Flattened once at construction, so the adapter indexes a fixed list; flattenFilterWords
        // never returns null.
        filterWords = flattenFilterWords(info.getFilterWords());
        personalizationPrompt = info.getPersonalizationPrompt();
    }

    /**
     * Recursively replaces each word that has second-level options with its leaf options, keeping
     * order: [A, B{B1, B2}] becomes [A, B1, B2]. A null list yields an empty one.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> flattened = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord word : filterWords) {
                if (word.hasSecondOptions()) {
                    flattened.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    flattened.add(word);
                }
            }
        }
        return flattened;
    }

    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before notifying, so the dialog is closed even if the listener throws.
        dismiss();
        if (listener != null) {
            FilterWord filterWord = null;
            // A failed cast or lookup is swallowed, so the listener may receive null.
            try {
                filterWord = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {}
            listener.onFilterSelected(filterWord);
        }
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // The same list view id that onCreate looks up and fills.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        FilterAdapter adapter = new FilterAdapter();
        listView.setAdapter(adapter);
        // Taps are routed through onFilterItemClick, which reads the item back from the adapter by
        // position.
        listView.setOnItemClickListener((parent, view, position, id) -> onFilterItemClick(parent, view, position, id));
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterWord filterWord);
    }

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Because every list entry is a leaf word, positions map one to one onto filterWords.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filterWords == null ? null : filterWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterWord item = (FilterWord) getItem(i);
            // Each row is a fresh centered black TextView with 40px padding showing the word's
            // name.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(item.getName());
            return textView;
        }
    }
}
