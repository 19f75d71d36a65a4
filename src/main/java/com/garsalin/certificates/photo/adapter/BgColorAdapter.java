/*
 * Shows background colour swatches with one selected entry: each Integer item is a colour int used
 * for the swatch fill and border, and the check mark appears only on the row matching
 * selectedPosition from SelectableAdapter.
 */
package com.garsalin.certificates.photo.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.garsalin.certificates.photo.R;

import java.util.List;

public class BgColorAdapter extends SelectableAdapter<Integer, BaseViewHolder> {

    public BgColorAdapter(List<Integer> data) {
        super(R.layout.item_edit_bg, data);
        // The first swatch starts selected, so its mark shows before any selectPosition call.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        QMUIRadiusImageView2 imageView = helper.getView(R.id.qiv2_item);
        int position = getItemPosition(item);
        // the first color gets the primary color as border, the others their own color
        imageView.setBorderColor(position == 0 ?
                ContextCompat.getColor(this.getContext(), R.color.colorPrimary) : item);
        imageView.setBackgroundColor(item);
        helper.setVisible(R.id.iv_item, position == selectedPosition);
    }
}
