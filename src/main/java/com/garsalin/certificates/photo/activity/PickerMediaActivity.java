package com.garsalin.certificates.photo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.adapter.MediaAdapter;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.entity.MediaModel;
import com.garsalin.certificates.photo.view.PickerMediaListener;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Grid of the device's images, newest first. "确定" hands the picked ones to the listener given to
 * Companion.start; with nothing picked it only closes.
 */
public final class PickerMediaActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    private static PickerMediaListener pickerMediaListener;

    public static final class Companion {
        private Companion() {
        }

        public final void start(Activity activity, int max, PickerMediaListener listener) {
            pickerMediaListener = listener;
            AnkoInternals.internalStartActivity(activity, PickerMediaActivity.class, new Pair[]{TuplesKt.to("max", max)});
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picker_media;
    }

    @Override
    protected void initViews() {
        final int max = getIntent().getIntExtra("max", 1);
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle("选择图片");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        final MediaAdapter adapter = new MediaAdapter(loadImages(), max);
        final RecyclerView recyclerView = findViewById(R.id.recycler_picker_media);
        adapter.setOnSelectListener(() -> showErrorTip(recyclerView, "最多选择" + max + "张"));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);

        topBar.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener(v -> {
            if (!adapter.getSelectedItems().isEmpty() && pickerMediaListener != null) {
                pickerMediaListener.onPicker(new ArrayList<>(adapter.getSelectedItems()));
            }
            finish();
        });
    }

    /**
     * The file paths of the device's images, newest first.
     */
    private ArrayList<MediaModel> loadImages() {
        ArrayList<MediaModel> medias = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                medias.add(new MediaModel(cursor.getString(0), 0, ""));
            }
        }
        return medias;
    }
}
