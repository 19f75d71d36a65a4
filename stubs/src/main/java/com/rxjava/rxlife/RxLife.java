// Replacement for RxLife (com.rxjava.rxlife), written from the app's callers: results come on the
// main thread and the subscription is disposed when the lifecycle owner is destroyed.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxLife {

    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static final Scheduler MAIN = Schedulers.from(MAIN_HANDLER::post);

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream.observeOn(MAIN), owner);
    }

    /** Runs the action now when on the main thread, otherwise posts it there. */
    static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }
}
