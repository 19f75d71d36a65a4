package com.garsalin.certificates.photo;

import android.util.SparseIntArray;

import androidx.databinding.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the binder mappers of two libraries; the list capacity of 2 matches the two entries
 * added.
 */
public class DataBinderMapperImpl extends c {
    static {
        new SparseIntArray(0);
    }

    @Override
    public List<c> a() {
        ArrayList<c> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }
}
