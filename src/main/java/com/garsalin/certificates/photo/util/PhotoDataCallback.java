package com.garsalin.certificates.photo.util;

/**
 * Told when the ID photo templates are in the database.
 */
public interface PhotoDataCallback {
    void onDataReady();
}
