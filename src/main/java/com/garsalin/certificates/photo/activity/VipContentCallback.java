/*
 * Receives the result of the VIP-text script that PrivacyActivity runs on the purchase page and
 * ignores it; one shared instance is created once.
 */
package com.garsalin.certificates.photo.activity;

import android.webkit.ValueCallback;

final class VipContentCallback implements ValueCallback<String> {
    public static final VipContentCallback instance;

    @Override
    public final void onReceiveValue(String value) {
    }

    static {
        instance = new VipContentCallback();
    }
}
