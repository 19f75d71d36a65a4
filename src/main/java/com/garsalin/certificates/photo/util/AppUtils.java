package com.garsalin.certificates.photo.util;

import android.app.Application;

import com.garsalin.certificates.photo.R;

import rxhttp.wrapper.param.RxHttp;

/**
 * App-wide setup run once from App.onCreate.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Sets the server address that relative request urls resolve
     * against.
     */
    public static void init(Application application) {
        RxHttp.setDefaultDomain(application.getString(R.string.server_url));
    }
}
