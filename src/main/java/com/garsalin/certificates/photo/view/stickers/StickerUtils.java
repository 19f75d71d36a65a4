package com.garsalin.certificates.photo.view.stickers;

import androidx.core.content.ContextCompat;

public final class StickerUtils {
    private StickerUtils() {
    }

    /**
     * Adds the drawable as a new sticker, centred and selected.
     */
    public static void addSticker(StickerView stickerView, int drawableRes) {
        stickerView.addSticker(new StickerView.Sticker(ContextCompat.getDrawable(stickerView.getContext(), drawableRes)));
    }
}
