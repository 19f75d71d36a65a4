/*
 * Shows media files in a picker grid and tracks which ones the user has ticked, acting as its own
 * item-click listener. A click toggles an item in selectedItems, convert reads that list to set
 * each checkbox, and notifyItemChanged redraws the affected rows. With a limit of one, a new pick
 * replaces the old one; with a higher limit, a click past the limit is refused and the
 * OnSelectListener is told.
 */
package com.garsalin.certificates.photo.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder>
        implements com.chad.library.adapter.base.listener.OnItemClickListener {

    /**
     * Kept in pick order; getSelectedItems hands out this same list, so callers see later changes
     * to it.
     */
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();

    private final int maxSelectable;

    /**
     * Called when a click would exceed maxSelectable in multi-select mode.
     */
    public interface OnSelectListener {
        void onLimitReached();
    }

    private OnSelectListener listener;

    public MediaAdapter(List<MediaModel> data, int maxSelectable) {
        super(R.layout.item_picker_media, data);
        this.setOnItemClickListener(this);
        this.maxSelectable = maxSelectable;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        QMUIRadiusImageView2 imageView = holder.getView(R.id.qiv2_item);
        // Flag 1 items get a fixed audio icon in place of a thumbnail; any other flag loads the
        // file at the item's path with Glide.
        if (item.getFlag() == 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.icon_audio);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                    .load(item.getPath())
                    .into(imageView);
        }
        CheckBox checkbox = holder.getView(R.id.cb_item);
        checkbox.clearFocus();
        checkbox.setChecked(selectedItems.contains(item));

        TextView tv_item = holder.getView(R.id.tv_item);
        // Only flag 0 hides the duration text; every other flag shows it.
        if (item.getFlag() == 0) {
            tv_item.setVisibility(View.GONE);
        } else {
            tv_item.setVisibility(View.VISIBLE);
            tv_item.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel mediaModel = getItem(position);
        if (!selectedItems.contains(mediaModel)) {
            if (maxSelectable == 1) {
                // single selection: replace the previously selected item
                if (selectedItems.size() == maxSelectable) {
                    // The old row's position is looked up before clearing, so that row can be
                    // redrawn without its tick.
                    int previousSelectedPosition = getItemPosition(selectedItems.get(0));
                    selectedItems.clear();
                    notifyItemChanged(previousSelectedPosition);
                }
            } else if (selectedItems.size() == maxSelectable) {
                if (null != listener) {
                    listener.onLimitReached();
                }
                return;
            }
            selectedItems.add(mediaModel);
        } else {
            selectedItems.remove(mediaModel);
        }
        notifyItemChanged(position);
    }
}
