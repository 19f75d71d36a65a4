/*
 * Binds each ID photo spec to a home-list card that shows its title, its electronic size in pixels
 * and its printing size in millimetres, on a container whose corners are rounded at every bind.
 */
package com.garsalin.certificates.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.entity.IdPhotoModel;

import lib.common.base.util.DensityUtil;

import java.util.List;

public class HotPhotoAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {

    public HotPhotoAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_home_hot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdPhotoModel item) {
        final QMUILinearLayout qmuLinearLayout = helper.getView(R.id.qll_item);
        // dp2px converts the 3 dp radius to pixels for the screen density.
        qmuLinearLayout.setRadius(DensityUtil.dp2px(3));
        helper.setText(R.id.tv_item1, item.getTitle());
        // A width of 295 and a height of 413 show as 295x413px.
        helper.setText(R.id.tv_item2, item.getElectronicWidth() + "x" + item.getElectronicHeight() + "px");
        helper.setText(R.id.tv_item3, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }
}
