package com.garsalin.certificates.photo.view;

import com.garsalin.certificates.photo.entity.MediaModel;

import java.util.ArrayList;

/**
 * Receives the items picked in PickerMediaActivity.
 */
public interface PickerMediaListener {
    void onPicker(ArrayList<MediaModel> medias);
}
