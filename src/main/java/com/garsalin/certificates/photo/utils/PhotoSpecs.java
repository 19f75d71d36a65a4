package com.garsalin.certificates.photo.utils;

import com.garsalin.certificates.photo.entity.IdPhotoModel;

import java.util.List;

import org.litepal.LitePal;

/**
 * Queries over the ID photo templates stored by HomeFragment.
 */
public final class PhotoSpecs {

    private PhotoSpecs() {
    }

    /**
     * Templates of one type: 0 the home hot list, 1-4 MoreActivity's tabs.
     */
    public static List<IdPhotoModel> listByType(int type) {
        return LitePal.where("type = ?", String.valueOf(type)).find(IdPhotoModel.class);
    }

    /**
     * Templates whose title contains the key.
     */
    public static List<IdPhotoModel> search(String key) {
        return LitePal.where("title like ?", "%" + key + "%").find(IdPhotoModel.class);
    }
}
