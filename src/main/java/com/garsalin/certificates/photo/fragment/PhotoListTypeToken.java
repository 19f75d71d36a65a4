/*
 * Captures the generic type ArrayList<IdPhotoModel> so Gson can build each element as an
 * IdPhotoModel.
 */
package com.garsalin.certificates.photo.fragment;

import com.google.gson.reflect.TypeToken;
import com.garsalin.certificates.photo.entity.IdPhotoModel;

import java.util.ArrayList;

public final class PhotoListTypeToken extends TypeToken<ArrayList<IdPhotoModel>> {
    PhotoListTypeToken() {
    }
}
