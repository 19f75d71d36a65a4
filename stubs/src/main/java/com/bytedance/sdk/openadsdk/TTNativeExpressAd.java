// Stand-in for the TT (Pangle / bytedance) ad SDK class of the same name: only what the app calls.
// render() reports onRenderSuccess with a plain coloured view of the slot's express size; the
// dislike dialog the app gives opens when the banner is tapped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public class TTNativeExpressAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    // One placeholder ad, so there is nothing to slide between.
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Arrays.asList(new FilterWord("不感兴趣"), new FilterWord("看过了")));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void render() {
        handler.post(() -> {
            View view = new View(context);
            view.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (slot.expressViewHeight * context.getResources().getDisplayMetrics().density)));
            // Like the SDK's close mark on a banner, a tap opens the dislike dialog the app gave.
            view.setOnClickListener(v -> {
                if (dislikeDialog != null) dislikeDialog.show();
            });
            if (listener != null) listener.onRenderSuccess(view, slot.expressViewWidth, slot.expressViewHeight);
        });
    }
}
