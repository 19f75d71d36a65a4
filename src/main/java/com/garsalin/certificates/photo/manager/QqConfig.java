package com.garsalin.certificates.photo.manager;

import com.garsalin.certificates.photo.App;
import com.garsalin.certificates.photo.R;

/**
 * The customer service QQ shown on the about page and in the bundled HTML pages.
 */
public final class QqConfig {

    public static String qq;

    private QqConfig() {
    }

    public static void loadQq() {
        qq = App.getContext().getString(R.string.qq);
    }
}
