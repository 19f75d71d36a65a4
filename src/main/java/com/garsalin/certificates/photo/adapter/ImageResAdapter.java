/*
 * Shows a list of images from drawable resources: each Integer item is a resource id set straight
 * onto the row's image view, and no other per-row state is kept.
 */
package com.garsalin.certificates.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsalin.certificates.photo.R;

import java.util.List;

public class ImageResAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public ImageResAdapter(List<Integer> data) {
        super(R.layout.item_edit_change, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);

    }
}
