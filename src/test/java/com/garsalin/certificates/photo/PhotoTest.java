/*
 * Robolectric tests of the ID-photo camera screen and the album path out of it. setUp registers a
 * back camera with flash and a front camera without one. openCamera starts PhotographActivity for
 * a 390 by 567 spec and hands its texture view a surface. The PreviewSession shadow sets a static
 * flag when a repeating request starts or stops, and tests poll that flag through
 * TestSupport.waitFor to know the preview is running. Album tests seed a fake image store with one
 * file and pick it in PickerMediaActivity. They then check either the hand-off to EditActivity
 * with a segmented file, or the error tip with the preview resumed.
 */
package com.garsalin.certificates.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsalin.certificates.photo.activity.EditActivity;
import com.garsalin.certificates.photo.activity.PhotographActivity;
import com.garsalin.certificates.photo.activity.PickerMediaActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.entity.IdPhotoModel;
import com.garsalin.certificates.photo.view.camera2.AutoFitTextureView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: the camera screen, picking from the album and cutting the person out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.PreviewSession.class)
public class PhotoTest {

    /** Robolectric's capture session, which also tells whether the preview is running. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class PreviewSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Volatile because it may be written on a different thread from the one polling it; setUp
         * resets it so one test's preview cannot satisfy the next test's wait.
         */
        static volatile boolean previewing;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            previewing = true;
            // Returns a fixed sequence id of 1; only the flag matters to the tests.
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            previewing = false;
        }
    }

    @Before
    public void setUp() {
        AdConfig.isVip = true;
        // Static ad settings are set before each test so results do not depend on test order.
        AdConfig.showCounter = 0;
        AdConfig.adsEnabled = true;
        PreviewSession.previewing = false;
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Camera "0" faces back with flash and "1" faces front without; the switch test relies on
        // this pairing.
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, true));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, false));
    }

    private static CameraCharacteristics camera(int facing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        // Both cameras report OFF and SIMPLE as their supported face-detect modes.
        shadowOf(characteristics).set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES,
                new int[]{CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE});
        return characteristics;
    }

    /** Opens the camera screen for a spec; its texture view gets a surface as the display would give it. */
    private static PhotographActivity openCamera() {
        IdPhotoModel spec = new IdPhotoModel();
        spec.setTitle("中国护照");
        spec.setElectronicWidth(390);
        spec.setElectronicHeight(567);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographActivity.class).putExtra("IdPhotoModel", spec);
        PhotographActivity photo = Robolectric.buildActivity(PhotographActivity.class, intent).setup().get();
        AutoFitTextureView texture = photo.findViewById(R.id.auto_fit_texture_view);
        // Robolectric draws nothing, so the listener is fed a 1080x1440 surface by hand; the test
        // then blocks until the shadow session sees a repeating request.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        TestSupport.waitFor("camera preview", () -> PreviewSession.previewing);
        return photo;
    }

    private static String tipText() {
        // Takes the most recent dialog, which must still be showing, and joins the text of all its
        // TextViews depth-first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // TextView subclasses such as buttons are read and not descended into; other ViewGroups
        // are walked in child order, and any other view adds nothing.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The device's image store, holding the file paths inserted into it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each test calls addToMediaStore once, so the picker sees exactly one row.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored: every inserted path comes back as
            // one DATA row, in insertion order.
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                images.addRow(new Object[]{path});
            }
            return images;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new id is the row count after the insert, e.g. the first insert returns the
            // given URI with "/1" appended.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Adds the image file to the device's image store. */
    private static void addToMediaStore(File image) {
        // Registers the fake under the MediaStore authority, so inserts and queries through the
        // content resolver reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Album button, then the only image picked and confirmed in the picker. */
    private static void pickFromAlbum(PhotographActivity photo) {
        photo.findViewById(R.id.qib_album).performClick();
        PickerMediaActivity picker = TestSupport.follow(photo, PickerMediaActivity.class);
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        // Exactly one image must be listed: the one added before the camera opened.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The top bar's right text confirms the selection, after which the picker must be
        // finishing.
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraShowsSpecAndTogglesFlashAndCamera() {
        PhotographActivity photo = openCamera();
        assertEquals("当前规格：中国护照", ((TextView) photo.findViewById(R.id.tv_model)).getText().toString());
        View flash = photo.findViewById(R.id.qib_flash);
        flash.performClick();
        assertTrue(flash.isSelected());

        // Cleared before switching, so the wait below passes only once the front camera's preview
        // has started again.
        PreviewSession.previewing = false;
        photo.findViewById(R.id.qib_switch).performClick();
        // Switching cameras must clear the flash state set on the back camera.
        assertFalse(flash.isSelected());
        TestSupport.waitFor("front camera preview", () -> PreviewSession.previewing);
        flash.performClick();
        assertFalse("the front camera has no flash", flash.isSelected());

        PreviewSession.previewing = false;
        photo.findViewById(R.id.qib_switch).performClick();
        TestSupport.waitFor("back camera preview", () -> PreviewSession.previewing);
        flash.performClick();
        assertTrue(flash.isSelected());

        // opened without a spec the screen closes at once, and closing it must not fail
        ActivityController<PhotographActivity> bare = Robolectric.buildActivity(PhotographActivity.class).setup();
        assertTrue(bare.get().isFinishing());
        // Runs the rest of the lifecycle on the screen that closed at once.
        bare.pause().stop().destroy();
    }

    @Test
    public void shutterWithoutFaceShowsTip() {
        PhotographActivity photo = openCamera();
        // Nothing in these fakes supplies a detected face, so the shutter should show the tip and
        // leave the preview running.
        photo.findViewById(R.id.qib_photograph).performClick();
        assertEquals("未检测到人脸，请保持正脸看向镜头", tipText());
        assertTrue(PreviewSession.previewing);
    }

    @Test
    public void albumPickEndsInEditWithSegmentedFile() throws Exception {
        // The count is read first so that only this test's request is measured; exactly one more
        // is expected afterwards.
        int segmented = TestSupport.server().requestCount("/rest/2.0/image-classify/v1/body_seg");
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "person.jpg");
        // A black 30x40 JPEG; the file handed to EditActivity must keep these dimensions.
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", image);
        addToMediaStore(image);
        PhotographActivity photo = openCamera();

        pickFromAlbum(photo);
        // The hand-off is asynchronous, so the test polls until an activity start is recorded
        // before following it.
        TestSupport.waitFor("EditActivity", () -> shadowOf(photo).peekNextStartedActivity() != null);
        assertTrue(photo.isFinishing());
        EditActivity edit = TestSupport.follow(photo, EditActivity.class);
        assertFalse(edit.isFinishing());
        assertEquals(segmented + 1, TestSupport.server().requestCount("/rest/2.0/image-classify/v1/body_seg"));
        assertEquals("中国护照", ((IdPhotoModel) edit.getIntent().getParcelableExtra("IdPhotoModel")).getTitle());
        BufferedImage foreground = ImageIO.read(new File(edit.getIntent().getStringExtra("path")));
        assertEquals(30, foreground.getWidth());
        assertEquals(40, foreground.getHeight());
    }

    @Test
    public void segmentationErrorShowsTipAndResumesPreview() throws Exception {
        // Its return value is not used here.
        TestSupport.server();
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg");
        // Text bytes under a .jpg name, so the image cannot be decoded and the test expects the
        // segmentation step to fail.
        Files.write(image.toPath(), "not an image".getBytes());
        addToMediaStore(image);
        PhotographActivity photo = openCamera();

        pickFromAlbum(photo);
        assertFalse("the preview stops while the photo is processed", PreviewSession.previewing);
        TestSupport.waitFor("segmentation error", () -> PreviewSession.previewing);
        // The tip must carry this exact error text.
        assertEquals("request body_seg is null", tipText());
        // No screen is started and the camera screen stays open.
        assertNull(shadowOf(photo).getNextStartedActivity());
        assertFalse(photo.isFinishing());
    }
}
