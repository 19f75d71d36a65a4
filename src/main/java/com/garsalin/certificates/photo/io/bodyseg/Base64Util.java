package com.garsalin.certificates.photo.io.bodyseg;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    /**
     * Base64 text on one line, as the body segmentation API takes the image.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
