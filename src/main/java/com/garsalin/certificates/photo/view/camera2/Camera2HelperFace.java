/*
 * Drives a Camera2 preview into an AutoFitTextureView, reports face counts and captures full-size
 * JPEGs into the app's cache directory. When the texture becomes available, openCamera picks a
 * camera, its sizes and its face mode. The device callback then builds a session holding the
 * texture surface and an ImageReader surface, and the repeating preview request feeds
 * previewCallback. takePic sends a still request to the reader; saveImage writes the file and
 * reportSaved hands the path or the failure to the main thread. Camera callbacks run on one
 * HandlerThread, and releaseCamera closes session, device and reader.
 */
package com.garsalin.certificates.photo.view.camera2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.garsalin.certificates.photo.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera2 preview with face detection on an AutoFitTextureView. The camera opens once the texture
 * is available and works on a background thread; without a camera nothing opens and takePic
 * reports failure.
 */
public class Camera2HelperFace {

    public interface FaceDetectListener {
        /**
         * isDetected: the camera runs face detection; count: the faces it sees.
         */
        void onFaceDetect(boolean isDetected, int count);
    }

    /**
     * Results of takePic; every path reaches them through reportSaved, on the main thread.
     */
    public interface SavePictureListner {
        void onSavePictureSuccess(String path);

        void onSavePictureFail();
    }

    /**
     * Upper bound on the preview width, so the preview stream stays small even when the JPEG size
     * is much larger.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final CameraManager cameraManager;
    private final HandlerThread handlerThread;
    private final Handler handler;
    private FaceDetectListener faceDetectListener;
    private SavePictureListner savePictureListner;

    /**
     * Facing of the camera to open; it starts at the back, and exchangeCamera flips it.
     */
    private int cameraFacing = CameraCharacteristics.LENS_FACING_BACK;
    private SurfaceTexture surfaceTexture;
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private Size previewSize;
    /**
     * Mode set in the preview request. OFF also makes startPreview report that no detection runs.
     */
    private int faceDetectMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF;
    /**
     * Last face count passed to the listener. -1 matches no real count, so the first result after
     * opening or after releaseCamera is always reported.
     */
    private int lastFaceCount = -1;

    public Camera2HelperFace(Activity activity, AutoFitTextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Opening, session setup, capture results and image saving all run on this thread's
        // looper. Listener calls are moved to the main thread.
        handlerThread = new HandlerThread("Camera2HelperFace");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // The texture's lifetime drives the camera: becoming available opens it, and being
        // destroyed releases it.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseCamera();
                surfaceTexture = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // If the texture already exists, its available callback has already passed, so the camera
        // is opened here instead.
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            openCamera();
        }
    }

    public void setFaceDetectListener(FaceDetectListener faceDetectListener) {
        this.faceDetectListener = faceDetectListener;
    }

    public void setSavePictureListner(SavePictureListner savePictureListner) {
        this.savePictureListner = savePictureListner;
    }

    /**
     * Opens the camera facing cameraFacing, or the first one when none faces that way.
     */
    private void openCamera() {
        // Without a texture the open waits for onSurfaceTextureAvailable.
        if (surfaceTexture == null || cameraManager == null) {
            return;
        }
        try {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == cameraFacing) {
                    cameraId = id;
                    break;
                }
            }
            // These characteristics are kept for setUpOutputs, flash and jpegOrientation.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            setUpOutputs();
            // Opening is asynchronous: stateCallback.onOpened, on the handler thread, continues by
            // building the session.
            cameraManager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException | RuntimeException e) {
            // no camera, no permission or a camera in use: the screen stays without preview
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest JPEG size, a preview size of the same aspect ratio and the face detect mode.
     */
    private void setUpOutputs() {
        // Fallback size used when the camera lists no JPEG sizes.
        Size pictureSize = new Size(1280, 960);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] jpegSizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
        if (jpegSizes != null && jpegSizes.length > 0) {
            pictureSize = jpegSizes[0];
            for (Size size : jpegSizes) {
                // Areas are compared as long, so the width times height product cannot overflow
                // int.
                if ((long) size.getWidth() * size.getHeight() > (long) pictureSize.getWidth() * pictureSize.getHeight()) {
                    pictureSize = size;
                }
            }
        }
        previewSize = pictureSize;
        Size[] previewSizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (previewSizes != null) {
            Size best = null;
            for (Size size : previewSizes) {
                // Keeps the widest size no wider than 1920 that has the picture's aspect ratio,
                // compared by cross-multiplying so no rounding enters. For a 4000x3000 picture,
                // 1440x1080 passes (1440*3000 == 1080*4000), while 1920x1080 fails.
                if (size.getWidth() <= MAX_PREVIEW_WIDTH
                        && (long) size.getWidth() * pictureSize.getHeight() == (long) size.getHeight() * pictureSize.getWidth()
                        && (best == null || size.getWidth() > best.getWidth())) {
                    best = size;
                }
            }
            // With no matching preview size, the preview uses the picture size itself.
            if (best != null) {
                previewSize = best;
            }
        }
        // In portrait the view gets the ratio swapped: a 1440x1080 preview makes the view
        // 1080:1440, matching an upright image.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
        } else {
            textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
        }

        // The reader holds up to two images. For each still capture, saveImage runs on the camera
        // thread.
        imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(this::saveImage, handler);

        // SIMPLE when offered, otherwise any other mode the camera has
        faceDetectMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF;
        // Trace: [OFF, FULL] ends at FULL, because OFF leaves the mode open for the next entry.
        // [OFF, SIMPLE, FULL] ends at SIMPLE, because once a mode other than OFF is held only
        // SIMPLE replaces it.
        int[] modes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        if (modes != null) {
            for (int mode : modes) {
                if (mode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE || faceDetectMode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
                    faceDetectMode = mode;
                }
            }
        }
    }

    /**
     * These run on the handler thread. A disconnect or error closes the device and drops the
     * reference, so takePic then reports failure.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    private void createPreviewSession() {
        try {
            // Sizing the texture's buffer to previewSize makes the camera stream frames of that
            // size into it.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            previewBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceDetectMode);
            // The session is configured with both surfaces, but the preview request targets only
            // the texture; the reader surface is used by takePic's still request.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    startPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of every preview frame. With detection on, the length of the face array
     * is reported, and a null array counts as zero.
     */
    private final CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            if (faceDetectMode != CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
                Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
                reportFaces(true, faces == null ? 0 : faces.length);
            }
        }
    };

    /**
     * Tells the listener, on the main thread, when the face count changes.
     */
    private void reportFaces(final boolean isDetected, final int count) {
        // Unchanged counts are skipped, so a run of 1, 1, 1, 0 reports 1 and then 0.
        if (count == lastFaceCount || faceDetectListener == null) {
            return;
        }
        lastFaceCount = count;
        activity.runOnUiThread(() -> faceDetectListener.onFaceDetect(isDetected, count));
    }

    /**
     * Also reissues the repeating request after previewBuilder changes, as flash relies on.
     */
    public void startPreview() {
        if (captureSession == null || previewBuilder == null) {
            return;
        }
        try {
            // Frame results go to previewCallback on the camera thread.
            captureSession.setRepeatingRequest(previewBuilder.build(), previewCallback, handler);
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
        if (faceDetectMode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
            // a camera without face detection never blocks the shutter
            reportFaces(false, 0);
        }
    }

    public void stopPreview() {
        if (captureSession == null) {
            return;
        }
        try {
            captureSession.stopRepeating();
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the torch on or off and returns the new state; false when the camera has no flash.
     */
    public boolean flash(boolean on) {
        // A null FLASH_INFO_AVAILABLE counts as no flash. Before the camera opens previewBuilder
        // is null, so nothing changes.
        Boolean available = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (available == null || !available || previewBuilder == null) {
            return false;
        }
        // The torch mode lives in previewBuilder, so later startPreview calls keep it and takePic
        // copies it, until releaseCamera drops the builder.
        previewBuilder.set(CaptureRequest.FLASH_MODE, on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        startPreview();
        return on;
    }

    public void exchangeCamera() {
        // Only the facing is stored here; releasing and reopening repeats the whole size and mode
        // setup for the new camera.
        cameraFacing = cameraFacing == CameraCharacteristics.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        releaseCamera();
        openCamera();
    }

    /**
     * Captures one JPEG; saveImage reports the file or the failure.
     */
    public void takePic() {
        if (cameraDevice == null || captureSession == null) {
            reportSaved(null);
            return;
        }
        try {
            // The still request targets only the reader, so the preview stream continues and the
            // JPEG arrives in saveImage.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // Copies the torch setting, so a picture taken with the torch on keeps it lit.
            Integer flashMode = previewBuilder.get(CaptureRequest.FLASH_MODE);
            if (flashMode != null) {
                builder.set(CaptureRequest.FLASH_MODE, flashMode);
            }
            builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation());
            // Only failure is handled here; success is reported by saveImage once the image
            // reaches the reader.
            captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    reportSaved(null);
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
            reportSaved(null);
        }
    }

    /**
     * getRotation returns 0 to 3, so times 90 gives degrees. Back camera with sensor 90 and
     * rotation 1: (90 - 90 + 360) % 360 = 0. Front camera with sensor 270 and rotation 0: (270 +
     * 0) % 360 = 270. The +360 keeps the back-camera result non-negative.
     */
    private int jpegOrientation() {
        Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorDegrees = sensor == null ? 0 : sensor;
        int displayDegrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            return (sensorDegrees + displayDegrees) % 360;
        }
        return (sensorDegrees - displayDegrees + 360) % 360;
    }

    private void saveImage(ImageReader reader) {
        String path = null;
        // Closing the Image through try-with-resources frees a slot in the two-image reader for
        // the next capture.
        try (Image image = reader.acquireNextImage()) {
            // A JPEG image has one plane holding the compressed bytes, and they are written to the
            // file unchanged.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            File file = new File(App.getContext().getCacheDirPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            path = file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Reached on success and on failure alike; a path still null reports failure.
        reportSaved(path);
    }

    /**
     * Reports a saved file, or a failure when path is null, on the main thread.
     */
    private void reportSaved(final String path) {
        // The listener is read when this runs on the main thread, so a listener set or cleared in
        // the meantime is the one that applies.
        activity.runOnUiThread(() -> {
            if (savePictureListner == null) {
                return;
            }
            if (path != null) {
                savePictureListner.onSavePictureSuccess(path);
            } else {
                savePictureListner.onSavePictureFail();
            }
        });
    }

    public void releaseCamera() {
        // Closes session, device and reader in that order, nulling each one. Repeated calls then
        // do nothing, and takePic and startPreview see the camera as closed.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        previewBuilder = null;
        // Reset so the next opening reports its first face count even when it equals the last one.
        lastFaceCount = -1;
    }

    public void releaseThread() {
        // quitSafely ends the thread once the messages already queued have run.
        handlerThread.quitSafely();
    }
}
