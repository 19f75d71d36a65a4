/*
 * Lists ID photo specs as rows that show the title and the printing size in millimetres; unlike
 * the home card, these rows show no pixel size.
 */
package com.garsalin.certificates.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.entity.IdPhotoModel;

import java.util.List;

public class MoreItemAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {

    public MoreItemAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_more, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdPhotoModel item) {
        helper.setText(R.id.tv_item1, item.getTitle());
        // A printing width of 35 and a height of 49 read as 35x49mm.
        helper.setText(R.id.tv_item2, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }
}
