/*
 * Fills each row of its list with a drawable: the Integer item is taken as a resource id and set
 * on the row's image view, with nothing else bound.
 */
package com.garsalin.certificates.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsalin.certificates.photo.R;

import java.util.List;

public class MineItemAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineItemAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
    }
}
