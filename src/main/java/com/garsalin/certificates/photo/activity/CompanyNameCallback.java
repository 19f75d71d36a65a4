/*
 * Receives the result of the company-name script that PrivacyActivity runs after each page load
 * and ignores it; a single shared instance is created once.
 */
package com.garsalin.certificates.photo.activity;

import android.webkit.ValueCallback;

final class CompanyNameCallback implements ValueCallback<String> {
    public static final CompanyNameCallback instance;

    @Override
    public final void onReceiveValue(String value) {
    }

    static {
        instance = new CompanyNameCallback();
    }
}
