// Replacement for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam.qmui.arch), written from
// the app's callers: init keeps the application.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    private static Application application;

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application app) {
        application = app;
    }
}
