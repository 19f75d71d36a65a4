/*
 * Receives the result of the setqq script run on the purchase page and ignores it; one shared
 * instance is created once.
 */
package com.garsalin.certificates.photo.activity;

import android.webkit.ValueCallback;

final class VipQqCallback implements ValueCallback<String> {
    public static final VipQqCallback instance;

    @Override
    public final void onReceiveValue(String value) {
    }

    static {
        instance = new VipQqCallback();
    }
}
