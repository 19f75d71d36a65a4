/*
 * Camera screen for taking an ID photo to the spec passed in the intent. initViews connects a
 * Camera2HelperFace to the texture view and registers this activity for face-detection and
 * picture-saved events. The shutter and album buttons both go through showAdOrVip first, and
 * onAdFinished then either takes a picture or opens the media picker. Both sources end in
 * processPhoto, which runs body segmentation behind a blocking dialog. On success it opens
 * EditActivity with the spec and the saved image; on failure it shows a tip and restarts the
 * preview.
 */
package com.garsalin.certificates.photo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.garsalin.certificates.photo.App;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.ads.AdActivity;
import com.garsalin.certificates.photo.entity.IdPhotoModel;
import com.garsalin.certificates.photo.entity.MediaModel;
import com.garsalin.certificates.photo.utils.BitmapUtils;
import com.garsalin.certificates.photo.io.bodyseg.BodySegCallback;
import com.garsalin.certificates.photo.io.bodyseg.BodySegDispatcher;
import com.garsalin.certificates.photo.io.bodyseg.BodySegmenter;
import com.garsalin.certificates.photo.view.PickerMediaListener;
import com.garsalin.certificates.photo.view.camera2.AutoFitTextureView;
import com.garsalin.certificates.photo.view.camera2.Camera2HelperFace;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class PhotographActivity extends AdActivity implements Camera2HelperFace.FaceDetectListener, Camera2HelperFace.SavePictureListner {
    /**
     * Spec from the intent, set in initViews and forwarded unchanged to EditActivity.
     */
    private IdPhotoModel idPhotoModel;
    private Camera2HelperFace camera2Helper;
    /**
     * Remembers which action waits behind the ad step: true takes a picture, false opens the
     * album. It is set just before showAdOrVip and read in onAdFinished.
     */
    private boolean cameraMode;
    /**
     * Value from the latest onFaceDetect call, starting at 0; onAdFinished refuses to take a
     * picture while it is 0.
     */
    private int faceState;
    /**
     * Created lazily by findCachedViewById and maps each view id to its view.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * 点击处理
     */
    public final void photographBtnClick(View v) {
        // The clicked view is compared with each cached button in turn, and a view that matches
        // none of them is ignored.
        if (v.equals(findCachedViewById(ViewIds.qib_back))) {
            finish();
        } else if (v.equals(findCachedViewById(ViewIds.qib_flash))) {
            QMUIAlphaImageButton qib_flash = (QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_flash);
            // flash() gets the requested state, and its return value becomes the selection, so the
            // icon follows what the helper reports rather than what was asked for.
            qib_flash.setSelected(camera2Helper.flash(!qib_flash.isSelected()));
            if (qib_flash.isSelected()) {
                qib_flash.setImageResource(R.mipmap.ic_photograph_flash);
            } else {
                qib_flash.setImageResource(R.mipmap.ic_photograph_flash_f);
            }
        } else if (v.equals(findCachedViewById(ViewIds.qib_switch))) {
            // Flash is turned off through the same click path before the camera switches, so the
            // icon and the helper state are reset together.
            if (findCachedViewById(ViewIds.qib_flash).isSelected()) {
                findCachedViewById(ViewIds.qib_flash).performClick();
            }
            camera2Helper.exchangeCamera();
        } else if (v.equals(findCachedViewById(ViewIds.qib_album))) {
            // Opening the album waits for the ad or VIP step; onAdFinished reads this flag to
            // carry on.
            cameraMode = false;
            showAdOrVip(false, false);
        } else if (v.equals(findCachedViewById(ViewIds.qib_photograph))) {
            cameraMode = true;
            showAdOrVip(false, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photograph;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        // Without a spec the screen closes before any camera helper exists, which is why onDestroy
        // checks camera2Helper for null.
        IdPhotoModel model = getIntent().getParcelableExtra("IdPhotoModel");
        if (model == null) {
            finish();
            return;
        }
        idPhotoModel = model;
        TextView tv_model = (TextView) findCachedViewById(ViewIds.tv_model);
        tv_model.setText("当前规格：" + idPhotoModel.getTitle());
        AutoFitTextureView auto_fit_texture_view = (AutoFitTextureView) findCachedViewById(ViewIds.auto_fit_texture_view);
        camera2Helper = new Camera2HelperFace(this, auto_fit_texture_view);
        camera2Helper.setFaceDetectListener(this);
        camera2Helper.setSavePictureListner(this);
        showInterstitial();
        showBannerAd((FrameLayout) findCachedViewById(ViewIds.fl_ad));
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        if (cameraMode) {
            // Example: if onFaceDetect has not been called yet, faceState is still 0, so the tip
            // is shown and no picture is taken.
            if (faceState == 0) {
                showErrorTip((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_back), "未检测到人脸，请保持正脸看向镜头");
            } else camera2Helper.takePic();
        } else
            PickerMediaActivity.Companion.start(this, 1, new PickerMediaListener() {
                @Override
                public void onPicker(ArrayList<MediaModel> medias) {
                    // Only the path of the first picked item is processed.
                    processPhoto(medias.get(0).getPath());
                }
            });
    }

    /**
     * Looks a view up once and caches it by id. A null result is stored as well, but get then
     * returns null again, so the lookup simply repeats on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released before its background thread. Without a spec none was created.
        if (camera2Helper != null) {
            camera2Helper.releaseCamera();
            camera2Helper.releaseThread();
        }
    }

    @Override
    public void onFaceDetect(boolean isDetected, int count) {
        // Example: detected with count 2 stores 2, detected with count 0 stores 0, and not
        // detected stores 1.
        faceState = isDetected ? count : 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flash is switched off on pause through the same click path as a user tap, which keeps
        // the icon and the helper state in step.
        ImageButton qib_flash = (QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_flash);
        if (qib_flash.isSelected()) {
            findCachedViewById(ViewIds.qib_flash).performClick();
        }
    }

    @Override
    public void onSavePictureFail() {
        // Only a tip is shown, and the preview is left as it is.
        showTip((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_back), "拍摄异常！");
    }

    @Override
    public void onSavePictureSuccess(String path) {
        // Camera shots and album picks share one processing path from here.
        processPhoto(path);
    }

    /**
     * 显示制作中对话框并处理图片，成功进入编辑页，失败恢复相机预览.
     */
    private void processPhoto(String path) {
        // The dialog cannot be dismissed by the user, so it stays open until one of the
        // segmentation callbacks closes it.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_making);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The preview stays paused during segmentation. Only the failure path restarts it, because
        // success finishes the activity.
        camera2Helper.stopPreview();
        BodySegmenter.segment(this, new BodySegCallback() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                Context activityContext = PhotographActivity.this.context;
                // The segmented image at result is loaded and saved again into the app cache
                // directory, and that saved path is what EditActivity receives.
                Bitmap bitmap = BitmapUtils.loadBitmap(result);
                App app = App.getContext();
                String savedPath = BitmapUtils.saveBitmap(activityContext, bitmap, app.getCacheDirPath());
                AnkoInternals.internalStartActivity(PhotographActivity.this, EditActivity.class, new Pair[]{TuplesKt.to("IdPhotoModel", idPhotoModel), TuplesKt.to("path", savedPath)});
                // Finishing here removes the camera screen, and onDestroy then releases the camera
                // and its thread.
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // The failure goes to the dispatcher first; then the dialog closes, the message
                // appears, and the preview resumes.
                BodySegDispatcher.dispatch(this, msg);
                dialog.dismiss();
                showTip((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_back), msg);
                camera2Helper.startPreview();
            }
        }, path);
    }

    /**
     * Shared by the save-failure and segmentation-failure paths.
     */
    private void showTip(View view, String message) {
        showFailTip(view, message);
    }
}
