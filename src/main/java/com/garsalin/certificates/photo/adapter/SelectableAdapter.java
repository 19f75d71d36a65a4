/*
 * Adds single-selection tracking to a quick adapter: subclasses read selectedPosition while
 * binding, and selectPosition moves it and redraws the old and new rows.
 */
package com.garsalin.certificates.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected int selectedPosition;

    public SelectableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Returns true only when the selection actually moved.
     */
    public boolean selectPosition(final int position) {
        // return if nothing to do
        if (selectedPosition == position) {
            return false;
        }

        // With 5 items, position 5 returns false and the selection stays put.
        if (position > getItemCount() - 1) {
            return false;
        }

        int previousSelectedPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousSelectedPosition);
        notifyItemChanged(selectedPosition);

        return true;
    }
}
