// Stand-in for the TT (Pangle / bytedance) ad SDK class of the same name: only what the app calls.
// The placeholder splash is a plain coloured view. Once it is on screen it reports onAdShow, and
// after SHOW_MILLIS onAdTimeOver; taking it off screen first cancels both.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    static final long SHOW_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View splashView;
    private AdInteractionListener listener;

    private final Runnable show = () -> {
        if (listener != null) listener.onAdShow(getSplashView(), getInteractionType());
    };
    private final Runnable timeOver = () -> {
        if (listener != null) listener.onAdTimeOver();
    };

    TTSplashAd(Context context) {
        splashView = new View(context);
        splashView.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted, so a listener set right after the view is added still hears it.
                handler.post(show);
                handler.postDelayed(timeOver, SHOW_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(show);
                handler.removeCallbacks(timeOver);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    // The placeholder never downloads anything, so the listener is never called.
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
