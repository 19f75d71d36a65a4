/*
 * Opens the editor under Robolectric on a 600x1000 dp mdpi screen with native graphics, on a
 * 295x413 photo of seeded skin-toned noise, and checks each feature by what reaches the image
 * view, the frame or the disk: background swatches, beauty smoothing and whitening, outfit
 * stickers, round trips to the eraser, and saving as JPG or PNG. Each test gets its editor from
 * launch, which writes the photo to the cache and waits until it is shown and the frame is laid
 * out. The editor's controller is kept in a field so tearDown can destroy it. brightness and
 * spread measure the same 200x200 middle area of a photo.
 */
package com.garsalin.certificates.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsalin.certificates.photo.activity.EditActivity;
import com.garsalin.certificates.photo.activity.EraserActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.entity.IdPhotoModel;
import com.garsalin.certificates.photo.view.stickers.StickerView;
import com.garsalin.certificates.photo.view.zoom.SuperImageView;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The editor (jobs 10-14) run on a 295x413 spec and a noisy skin-toned photo, as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h1000dp-mdpi")
public class EditTest {
    /**
     * Tests that destroy the editor themselves set this to null so tearDown does not destroy it a
     * second time.
     */
    private ActivityController<EditActivity> controller;

    @Before
    public void setUp() {
        AdConfig.isVip = true;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the editor on a new photo and waits until Glide has shown it and the frame is sized. */
    private EditActivity launch() throws Exception {
        return launch(Bitmap.CompressFormat.PNG);
    }

    private EditActivity launch(Bitmap.CompressFormat format) throws Exception {
        // The photo has the spec's size, 295x413, so checks can use the same coordinates in the
        // photo and in the spec.
        Bitmap photo = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run, so pixel checks are repeatable.
        Random random = new Random(7);
        for (int y = 0; y < 413; y++) {
            for (int x = 0; x < 295; x++) {
                int n = random.nextInt(60);
                // One n per pixel is added to all three channels: n = 10 gives rgb(150,110,90), so
                // red runs 140-199, green 100-159 and blue 80-139.
                photo.setPixel(x, y, Color.rgb(140 + n, 100 + n, 80 + n));
            }
        }
        // nanoTime keeps files apart when one test launches twice; the extension is the enum name,
        // such as PNG or JPEG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + "." + format);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 100 PNG keeps every pixel; JPEG still loses some detail.
            photo.compress(format, 100, out);
        }
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle("一寸");
        model.setElectronicWidth(295);
        model.setElectronicHeight(413);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("path", file.getAbsolutePath())
                .putExtra("IdPhotoModel", model);
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        EditActivity activity = controller.get();
        SuperImageView image = activity.findViewById(R.id.image_view);
        FrameLayout frame = activity.findViewById(R.id.fl_edit);
        // Glide loads the photo asynchronously, so the test waits for both the bitmap and the
        // layout; 442 is 295 x 1.5 = 442.5 rounded down, and 413 x 1.5 = 619.5 gives 619 below.
        TestSupport.waitFor("photo shown", () -> image.getBitmap() != null && frame.getWidth() == 442);
        // the frame shows the spec at 1.5x when it fits
        assertEquals(619, frame.getHeight());
        return activity;
    }

    @Test
    public void swatchRecoloursFrame() throws Exception {
        EditActivity activity = launch();
        RecyclerView swatches = activity.findViewById(R.id.recycler_bg);
        FrameLayout frame = activity.findViewById(R.id.fl_edit);
        assertEquals(6, swatches.getChildCount());

        // Swatch 2 is red (#FE0000) and swatch 0 white; the short idle lets the click reach the
        // frame.
        swatches.getChildAt(2).performClick();
        TestSupport.idle(100);
        assertEquals(Color.parseColor("#FE0000"), ((ColorDrawable) frame.getBackground()).getColor());
        swatches.getChildAt(0).performClick();
        TestSupport.idle(100);
        assertEquals(Color.WHITE, ((ColorDrawable) frame.getBackground()).getColor());
    }

    @Test
    public void beautyWorksFromOriginalAndZeroRestores() throws Exception {
        EditActivity activity = launch();
        SuperImageView image = activity.findViewById(R.id.image_view);
        Bitmap original = image.getOriginalBitmap();
        // Before any pass the bitmap shown is the original object itself.
        assertSame(original, image.getBitmap());
        activity.findViewById(R.id.ibBeautyPanelShow).performClick();
        TestSupport.idle(300);

        // Smoothing at level 300 must change pixels and lower the noise measured by spread.
        Bitmap smooth = drag(activity, 300);
        assertFalse("smoothing changed no pixel", smooth.sameAs(original));
        assertTrue("smoothing did not even out the noise", spread(smooth) < spread(original));

        activity.findViewById(R.id.qib_beauty_whitening).performClick();
        SeekBar bar = activity.findViewById(R.id.sb_beauty);
        // Selecting whitening switches the shared bar to its own range, 0-10; smoothing uses
        // 0-500.
        assertEquals(10, bar.getMax());
        Bitmap both = drag(activity, 8);
        // The mean channel value must rise by more than 10 on the 0-255 scale.
        assertTrue("whitening did not brighten", brightness(both) > brightness(smooth) + 10);

        // whitening back to 0 gives the smoothing-only result again: passes do not build up
        assertTrue(drag(activity, 0).sameAs(smooth));

        activity.findViewById(R.id.qib_beauty_grinding).performClick();
        assertEquals(500, bar.getMax());
        // Back on smoothing, the bar shows the 300 set earlier, so each effect keeps its own
        // level.
        assertEquals(300, bar.getProgress());
        bar.setProgress(0);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener as the end
        // of a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // With both levels at 0 the original object itself is shown again, not a copy of it.
        assertSame(original, image.getBitmap());
        // The beauty passes left the original's pixels unchanged.
        assertTrue(original.sameAs(image.getOriginalBitmap()));
    }

    /** Ends a drag of the beauty bar at the given level and waits for the new photo. */
    private static Bitmap drag(Activity activity, int progress) {
        SuperImageView image = activity.findViewById(R.id.image_view);
        SeekBar bar = activity.findViewById(R.id.sb_beauty);
        Bitmap before = image.getBitmap();
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Compares by reference: every pass checked here installs a new bitmap object, even the
        // one back to whitening 0.
        TestSupport.waitFor("beauty pass", () -> image.getBitmap() != before);
        return image.getBitmap();
    }

    private static double brightness(Bitmap bitmap) {
        long sum = 0;
        // x 50-249 and y 100-299 stay clear of the photo's edges.
        for (int y = 100; y < 300; y++) {
            for (int x = 50; x < 250; x++) {
                int p = bitmap.getPixel(x, y);
                sum += Color.red(p) + Color.green(p) + Color.blue(p);
            }
        }
        // Sum of three channels over 40,000 pixels divided by 120,000: a uniform rgb(170,130,110)
        // gives 410 x 40,000 / 120,000 = 136.67.
        return sum / (3.0 * 200 * 200);
    }

    /** Mean difference of green between horizontal neighbours: how noisy the middle is. */
    private static double spread(Bitmap bitmap) {
        long sum = 0;
        for (int y = 100; y < 300; y++) {
            for (int x = 50; x < 250; x++) {
                // x + 1 reaches at most 250, inside the 295-wide photo; greens of 120 and 135 add
                // 15.
                sum += Math.abs(Color.green(bitmap.getPixel(x, y)) - Color.green(bitmap.getPixel(x + 1, y)));
            }
        }
        // For the original photo, with independent n uniform in 0-59, the expected mean is (60^2 -
        // 1) / (3 x 60), about 20.
        return sum / (200.0 * 200);
    }

    @Test
    public void outfitIsAddedSwappedAppliedOrCancelled() throws Exception {
        EditActivity activity = launch();
        SuperImageView image = activity.findViewById(R.id.image_view);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        Bitmap photo = image.getBitmap();
        activity.findViewById(R.id.ib_change_panel_open).performClick();
        // The outfit icons show up only after the panel has loaded them, so the test polls for at
        // least two.
        TestSupport.waitFor("outfit icons", () -> {
            RecyclerView icons = activity.findViewById(R.id.recycler_edit_change);
            return icons != null && icons.getChildCount() >= 2;
        });
        RecyclerView icons = activity.findViewById(R.id.recycler_edit_change);

        icons.getChildAt(0).performClick();
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        StickerView.Sticker outfit = stickers.getCurrentSticker();
        assertNotNull(outfit);
        Drawable first = outfit.getDrawable();
        icons.getChildAt(1).performClick();
        TestSupport.idle(100);
        // The second pick puts a new drawable on the same sticker instead of adding a sticker.
        assertSame("a second pick must swap, not add", outfit, stickers.getCurrentSticker());
        assertNotSame(first, outfit.getDrawable());

        // cancel, then 取消 in the dialog: the outfit goes, the photo stays
        activity.findViewById(R.id.cl_change_panel_cancel).performClick();
        TestSupport.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "是否应用当前着装？"));
        findText(dialog.getWindow().getDecorView(), "取消").performClick();
        TestSupport.idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(stickers.isNoneSticker());
        assertEquals(View.GONE, stickers.getVisibility());
        // Cancelling leaves the very same photo object on screen.
        assertSame(photo, image.getBitmap());

        // pick again and apply: the outfit is merged into the photo and the sticker layer cleared
        activity.findViewById(R.id.ib_change_panel_open).performClick();
        TestSupport.idle(300);
        icons.getChildAt(0).performClick();
        TestSupport.idle(100);
        // The middle pixel is read from the drawn view, so it is what is on screen, with the
        // outfit still on its own layer.
        int centreBefore = centre(image);
        activity.findViewById(R.id.cl_change_panel_confirm).performClick();
        TestSupport.idle(300);
        assertTrue(stickers.isNoneSticker());
        assertEquals(View.GONE, stickers.getVisibility());
        assertNotSame(photo, image.getBitmap());
        // The merged photo is also the new original, so later beauty passes start from the photo
        // with the outfit.
        assertSame(image.getBitmap(), image.getOriginalBitmap());
        assertNotEquals("the outfit is not in the photo", centreBefore, centre(image));
    }

    @Test
    public void outfitTabsKeepTheirOutfitsAfterPagingAway() throws Exception {
        launch().findViewById(R.id.ib_change_panel_open).performClick();
        TestSupport.idle(300);
        // turning the phone rebuilds the editor, and Android brings its outfit tabs back
        controller.recreate();
        EditActivity activity = controller.get();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        QMUIViewPager pager = activity.findViewById(R.id.qvp_change);
        activity.findViewById(R.id.ib_change_panel_open).performClick();
        TestSupport.idle(300);
        StickerView.Sticker outfit = null;
        Drawable last = null;
        // Tab 0 is visited again after each of the other tabs, which is the paging away that the
        // test name means.
        for (int tab : new int[]{0, 2, 0, 1, 0}) {
            pager.setCurrentItem(tab, false);
            TestSupport.idle(100);
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
            // page's fragment.
            RecyclerView icons = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.qvp_change + ":" + tab).requireView()
                    .findViewById(R.id.recycler_edit_change);
            assertEquals("outfits of tab " + tab, 6, icons.getAdapter().getItemCount());
            icons.getChildAt(0).performClick();
            TestSupport.idle(100);
            // The first pick creates the sticker, and every later pick must reuse it.
            if (outfit == null) {
                outfit = stickers.getCurrentSticker();
            }
            assertSame("a pick must swap, not add", outfit, stickers.getCurrentSticker());
            // Each pick must change the drawable, even going back to tab 0's first icon.
            assertNotSame(last, outfit.getDrawable());
            last = outfit.getDrawable();
        }
    }

    /** The pixel shown in the middle of the image view. */
    private static int centre(ImageView view) {
        // Draws the whole view into a bitmap of its own size, so the pixel includes the matrix and
        // the background.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void eraseComesBackIntoEditor() throws Exception {
        EditActivity activity = launch();
        SuperImageView image = activity.findViewById(R.id.image_view);
        Bitmap photo = image.getBitmap();
        // Stands for the intent the editor started, so receiveResult can match the result to the
        // editor's request.
        Intent eraserIntent = new Intent(activity, EraserActivity.class);

        // back from the eraser leaves the photo as it was; then the user leaves the editor and
        // Android trims memory: the photo is Glide's, the editor must not have recycled it
        activity.findViewById(R.id.ib_eraser_launcher).performClick();
        EraserActivity eraser = TestSupport.follow(activity, EraserActivity.class);
        eraser.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(eraser.isFinishing());
        // Back gives whatever result code the eraser set and no data; the editor must keep the
        // same photo object.
        shadowOf(activity).receiveResult(eraserIntent, shadowOf(eraser).getResultCode(), null);
        assertSame(photo, image.getBitmap());
        controller.pause().stop().destroy();
        controller = null;
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

        // a JPG-based photo on the red swatch: what is erased shows red
        activity = launch(Bitmap.CompressFormat.JPEG);
        image = activity.findViewById(R.id.image_view);
        photo = image.getBitmap();
        ((RecyclerView) activity.findViewById(R.id.recycler_bg)).getChildAt(2).performClick();
        activity.findViewById(R.id.ib_eraser_launcher).performClick();
        eraser = TestSupport.follow(activity, EraserActivity.class);
        TestSupport.idle(100);
        ImageView canvas = eraser.findViewById(R.id.iv_eraser);
        // Touches the middle of the eraser's canvas and drags 30 px to the right.
        float x = canvas.getWidth() / 2f;
        float y = canvas.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 30, y, 0));
        eraser.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        shadowOf(activity).receiveResult(eraserIntent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());

        Bitmap erased = image.getBitmap();
        assertNotSame(photo, erased);
        assertSame(erased, image.getOriginalBitmap());
        // The photo's middle (147,206) and a point 13 px to its right along the drag are
        // transparent, even though a JPEG has no alpha.
        assertEquals(0, Color.alpha(erased.getPixel(147, 206)));
        assertEquals(0, Color.alpha(erased.getPixel(160, 206)));
        assertEquals(255, Color.alpha(erased.getPixel(147, 20)));
        // Pixels away from the stroke keep their exact values, here near the top of the photo.
        assertEquals(photo.getPixel(147, 20), erased.getPixel(147, 20));
        FrameLayout frame = activity.findViewById(R.id.fl_edit);
        Bitmap shown = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new android.graphics.Canvas(shown));
        // The frame's middle shows the red swatch through the erased hole.
        assertEquals(Color.parseColor("#FE0000"), shown.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    @Test
    public void saveWritesFileOfSpecSize() throws Exception {
        // Robolectric's user has no external volume until one is added; all files access granted
        ShadowEnvironment.addExternalDir("sdcard");
        for (String format : new String[]{"JPG", "PNG"}) {
            // each round is a first save (the gate for later ones is the VIP tests')
            RuntimeEnvironment.getApplication().getSharedPreferences("FreeChance", 0).edit().clear().commit();
            File dir = new File(App.getContext().getPicturesPath());
            // The pictures folder is emptied so that exactly one file is expected after the save.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            // the first round starts without all files access: the menu comes once the user
            // is back from the system page with access on
            allFilesAccess(format.equals("PNG"));
            EditActivity activity = launch();
            // The top bar's right image starts the save.
            activity.findViewById(R.id.top_bar_right_image).performClick();
            TestSupport.idle(300);
            if (format.equals("JPG")) {
                // Without all files access the editor opens the system page that grants it.
                Intent settings = shadowOf(activity).getNextStartedActivity();
                assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
                allFilesAccess(true);
                // The result code is CANCELED, yet the menu appears, so the editor checks the
                // access itself rather than the result code.
                shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
                TestSupport.idle(300);
            }
            Dialog menu = ShadowDialog.getLatestDialog();
            assertNotNull(findText(menu.getWindow().getDecorView(), "保存格式"));
            ((View) findText(menu.getWindow().getDecorView(), format).getParent()).performClick();
            TestSupport.waitFor("saved", activity::isFinishing);
            assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());

            File[] files = dir.listFiles();
            assertEquals(1, files.length);
            File saved = files[0];
            // The extension is the format in lower case: .jpg or .png.
            assertTrue(saved.getName(), saved.getName().endsWith("." + format.toLowerCase()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size and type, without decoding pixels.
            options.inJustDecodeBounds = true;
            byte[] bytes = Files.readAllBytes(saved.toPath());
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            assertEquals("image/" + (format.equals("JPG") ? "jpeg" : "png"), options.outMimeType);
            // The file has the spec's 295x413, not the frame's 442x619.
            assertEquals(295, options.outWidth);
            assertEquals(413, options.outHeight);
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static void allFilesAccess(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the app-op behind all files access for this app: MODE_ALLOWED for on and
        // MODE_ERRORED for off.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The text view under root showing the given text (QMUI adds a zero-width space to titles), or null. */
    private static TextView findText(View root, String text) {
        // The zero-width space is removed first, so a QMUI title matches the plain text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().replace("\u200B", ""))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
