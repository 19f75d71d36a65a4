package com.garsalin.certificates.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.util.Base64;
import android.view.View;

import com.garsalin.certificates.photo.App;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes a base64 image, such as the body segmentation's foreground PNG.
     */
    public static Bitmap loadBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the bitmap as a PNG (transparency kept) into dir; the file's path, or null when it
     * could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        String path = dir + "/" + System.currentTimeMillis() + ".png";
        return write(bitmap, path, Bitmap.CompressFormat.PNG) ? path : null;
    }

    /**
     * The view as it is drawn, at its laid-out size.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A new bitmap of bottom with top drawn over it, top scaled to bottom's size.
     */
    public static Bitmap mergeBitmap(Bitmap bottom, Bitmap top) {
        Bitmap result = bottom.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    public static void saveJpg(Context context, Bitmap bitmap) {
        saveToPictures(context, bitmap, ".jpg", Bitmap.CompressFormat.JPEG);
    }

    public static void savePng(Context context, Bitmap bitmap) {
        saveToPictures(context, bitmap, ".png", Bitmap.CompressFormat.PNG);
    }

    /**
     * Saves into the app's pictures folder under a timestamp name and has the media scanner add
     * the file to the gallery.
     */
    private static void saveToPictures(Context context, Bitmap bitmap, String suffix, Bitmap.CompressFormat format) {
        String path = App.getContext().getPicturesPath() + "/" + System.currentTimeMillis() + suffix;
        if (write(bitmap, path, format)) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    private static boolean write(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
