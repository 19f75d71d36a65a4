// Replacement for the image-edit library's PhotoProcessing
// (com.xinlan.imageeditlibrary.editimage.fliter), written from the app's callers: skin smoothing
// and whitening done in Java on the bitmap's pixels.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

public final class PhotoProcessing {

    private PhotoProcessing() {
    }

    /**
     * Smooths (smoothValue 0-500) and whitens (whiteValue 0-10) the mutable bitmap in place; both 0
     * leave it unchanged.
     */
    public static void handleSmoothAndWhiteSkin(Bitmap bitmap, int smoothValue, int whiteValue) {
        if (smoothValue <= 0 && whiteValue <= 0) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (smoothValue > 0) {
            smooth(pixels, width, height, Math.min(smoothValue, 500) / 500f);
        }
        if (whiteValue > 0) {
            whiten(pixels, Math.min(whiteValue, 10));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Blends each pixel toward its box-blurred neighbourhood. The blend grows with the strength and
     * shrinks where the pixel differs much from the blur, so edges stay sharper than skin.
     */
    private static void smooth(int[] pixels, int width, int height, float strength) {
        int radius = 1 + (int) (Math.min(width, height) * 0.015f * strength);
        int[] blurred = new int[pixels.length];
        boxBlur(pixels, blurred, width, height, radius, 1, width);
        int[] temp = blurred;
        blurred = new int[pixels.length];
        boxBlur(temp, blurred, height, width, radius, width, 1);
        float sigma = 10 + 30 * strength;
        float sigma2 = sigma * sigma;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int b = blurred[i];
            int dr = ((b >> 16) & 0xff) - ((p >> 16) & 0xff);
            int dg = ((b >> 8) & 0xff) - ((p >> 8) & 0xff);
            int db = (b & 0xff) - (p & 0xff);
            int diff = Math.max(Math.abs(dr), Math.max(Math.abs(dg), Math.abs(db)));
            float k = strength * sigma2 / (sigma2 + diff * diff);
            int r = ((p >> 16) & 0xff) + Math.round(dr * k);
            int g = ((p >> 8) & 0xff) + Math.round(dg * k);
            int bl = (p & 0xff) + Math.round(db * k);
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | bl;
        }
    }

    /**
     * One pass of a box blur along lines: `lines` lines of `length` pixels, `step` apart within a
     * line and `lineStep` apart between lines. Edge pixels repeat past the ends.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((sumR / window) << 16) | ((sumG / window) << 8) | (sumB / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sumB += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /** Brightens along the log curve log(x * (beta - 1) + 1) / log(beta); beta grows with the level. */
    private static void whiten(int[] pixels, int level) {
        double beta = 1 + level * 0.5;
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = (int) Math.round(255 * Math.log(i / 255.0 * (beta - 1) + 1) / Math.log(beta));
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (curve[(p >> 16) & 0xff] << 16)
                    | (curve[(p >> 8) & 0xff] << 8) | curve[p & 0xff];
        }
    }
}
