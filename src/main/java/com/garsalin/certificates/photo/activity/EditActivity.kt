/*
 * Edits an ID photo. It reads an image path and an IdPhotoModel from the intent, loads the image
 * with Glide into a SuperImageView and sizes the fl_edit frame from the model's electronic width
 * and height. The user can then change the background color, apply skin smoothing and whitening on
 * a worker thread, and overlay outfit stickers that arrive as EventBus ChangeEvents. The current
 * bitmap travels to and from EraserActivity through the static sharedBitmap. Saving starts with
 * showAdOrVip; onAdFinished then asks for a format, captures fl_edit, scales it to the model's
 * pixel size, writes it off the main thread and finishes.
 */
package com.garsalin.certificates.photo.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import com.garsalin.certificates.photo.R
import com.garsalin.certificates.photo.ads.AdActivity
import com.garsalin.certificates.photo.adapter.BgColorAdapter
import com.garsalin.certificates.photo.adapter.PhotoPagerAdapter
import com.garsalin.certificates.photo.base.BaseFragment
import com.garsalin.certificates.photo.entity.ChangeEvent
import com.garsalin.certificates.photo.entity.IdPhotoModel
import com.garsalin.certificates.photo.fragment.EditChangeFragment
import com.garsalin.certificates.photo.utils.BitmapUtils
import com.garsalin.certificates.photo.utils.PermissionHelper
import com.garsalin.certificates.photo.view.stickers.StickerUtils
import com.garsalin.certificates.photo.view.stickers.StickerView
import com.garsalin.certificates.photo.view.zoom.SuperImageView

import kotlin.concurrent.thread

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 多功能证件照编辑页面
 *
 * 功能列表：
 * 1. 磨皮美颜处理
 * 2. 背景颜色切换
 * 3. 换装贴纸
 * 4. 图片抠图
 * 5. 照片保存（JPG/PNG）
 */
class EditActivity : AdActivity() {

    /**
     * Set by the eraser button just before EraserActivity is launched and read back by
     * eraserLauncher on RESULT_OK. Because it lives in the companion object, it outlives any
     * single instance until onDestroy clears it.
     */
    companion object {
        @JvmField
        var sharedBitmap: Bitmap? = null  // 与橡皮擦页面之间传递的位图
    }
    /** 照片文件路径 */
    private lateinit var imagePath: String

    /** 证件照参数模型 */
    private lateinit var idPhotoModel: IdPhotoModel

    /** 磨皮、美白参数 */
    private var grindLevel = 0
    /**
     * Both levels are kept together so that switching between the grinding and whitening buttons
     * restores each slider position. Every processing run receives both values at once: grinding
     * ranges 0..500 and whitening 0..10, set by the seek bar max in each button handler.
     */
    private var whitenLevel = 0

    /** 显示缩放比例 */
    private val displayScale = 1.5

    /** 当前背景色 */
    private var bgColor = Color.WHITE

    /** 橡皮擦页面返回后更新图像 */
    private val eraserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // 更新为抠图后的图像
            findViewById<SuperImageView>(R.id.image_view).setImageBitmap(sharedBitmap)
            // Assigning originalBitmap as well makes later beauty adjustments start from the
            // erased image instead of the photo first loaded by Glide.
            findViewById<SuperImageView>(R.id.image_view).originalBitmap = sharedBitmap
        }
    }

    override fun getLayoutId() = R.layout.activity_edit

    /**
     * 初始化所有UI组件
     */
    override fun initViews() {
        // 初始化顶部导航栏
        findViewById<QMUITopBarLayout>(R.id.topbar).apply {
            setTitle("调整照片")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }.addRightImageButton(R.mipmap.ic_edit_save, R.id.top_bar_right_image).setOnClickListener {
            // The "first" flag is cleared before the branch runs. Only the very first save press
            // ever, across launches, calls showAdOrVip(false, false), and every later press passes
            // (true, true).
            val sharedPreferences = getSharedPreferences("FreeChance", MODE_PRIVATE)
            val isFirst = sharedPreferences.getBoolean("first", true)
            sharedPreferences.edit().putBoolean("first", false).apply()
            if (isFirst) {
                showAdOrVip(false,false)
            } else {
                showAdOrVip(true,true)
            }
        }

        // Both extras are required. If the path is null or empty, or the model is missing, the
        // activity finishes before any lateinit field is assigned and before any init method runs,
        // so nothing later reads an unset imagePath or idPhotoModel.
        val path = intent.getStringExtra("path")
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        if (!path.isNullOrEmpty() && model != null) {
            this.imagePath = path
            this.idPhotoModel = model

            // loadImage only starts an asynchronous Glide request. The init calls that follow just
            // wire listeners and do not depend on the image having arrived.
            loadImage()
            initBackgroundColors()
            initBeautyControls()
            initChangePanel()
            initEraserButton()
            showInterstitial()
            showBannerAd(findViewById<FrameLayout>(R.id.adContainer))
            return
        }
        finish()
    }



    override fun onAdFinished() {
        super.onAdFinished()
        // Posting to the top bar's queue delays the format dialog until the ad flow's current UI
        // work has finished.
        findViewById<QMUITopBarLayout>(R.id.topbar).post{
            showSaveFormatDialog()
        }
    }

    /**
     * 初始化背景颜色选择
     */
    private fun initBackgroundColors() {
        // There are six colors, and the grid's span count equals the list size, so all swatches
        // sit in a single row.
        val colors = arrayListOf(
                Color.WHITE,
                Color.parseColor("#0191FF"),
                Color.parseColor("#FE0000"),
                Color.parseColor("#394A58"),
                Color.parseColor("#97D3FE"),
                Color.parseColor("#98A5AF")
        )

        BgColorAdapter(colors).apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The background changes only when selectPosition returns true. fl_edit is the
                    // view saveImage captures, so this color becomes part of the saved file
                    // wherever the photo lets it show through.
                    if (selectPosition(position)) {
                        bgColor = colors[position]
                        findViewById<FrameLayout>(R.id.fl_edit).setBackgroundColor(bgColor)
                        showInterstitial()
                    }
                }
            })
        }.let {
            findViewById<RecyclerView>(R.id.recycler_bg).apply {
                layoutManager = GridLayoutManager(this@EditActivity, colors.size)
                adapter = it
                // 禁用默认的变更动画
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
    }

    /**
     * 初始化美颜控制按钮
     */
    private fun initBeautyControls() {
        // 磨皮按钮
        findViewById<View>(R.id.qib_beauty_grinding).apply {
            // Grinding starts out selected, so slider releases before any button is tapped are
            // stored in grindLevel.
            isSelected = true
        }.setOnClickListener {
            if (!it.isSelected) {
                findViewById<View>(R.id.qib_beauty_whitening).isSelected = false
                it.isSelected = true
                findViewById<TextView>(R.id.tv_beauty).text = "磨皮"
                findViewById<SeekBar>(R.id.sb_beauty).apply {
                    max = 500
                    progress = grindLevel
                }
            }
        }

        // 美白按钮
        findViewById<View>(R.id.qib_beauty_whitening).setOnClickListener {
            if (!it.isSelected) {
                findViewById<View>(R.id.qib_beauty_grinding).isSelected = false
                it.isSelected = true
                findViewById<TextView>(R.id.tv_beauty).text = "美颜"
                findViewById<SeekBar>(R.id.sb_beauty).apply {
                    max = 10
                    progress = whitenLevel
                }
            }
        }

        // 美颜调节
        findViewById<SeekBar>(R.id.sb_beauty).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Work runs only when the thumb is released, so a drag triggers one processing pass
            // rather than one per progress tick. Whichever button is selected decides which level
            // receives the new progress.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (findViewById<View>(R.id.qib_beauty_grinding).isSelected) {
                    grindLevel = findViewById<SeekBar>(R.id.sb_beauty).progress
                } else {
                    whitenLevel = findViewById<SeekBar>(R.id.sb_beauty).progress
                }
                val superImageView = findViewById<SuperImageView>(R.id.image_view)
                if (superImageView.bitmap == null) return
                // When both levels are zero, the unprocessed original is shown again and no thread
                // is started.
                if (grindLevel == 0 && whitenLevel == 0) {
                    superImageView.setImageBitmap(superImageView.originalBitmap)
                } else {
                    showNonCancelableDialog("")
                    thread {
                        // Each pass works on a fresh mutable ARGB_8888 copy of originalBitmap, so
                        // effects do not stack. For example, grinding 300 and then 100 yields
                        // grinding 100 applied to the original, not to an already smoothed image.
                        // The processed copy is the bitmap that gets displayed.
                        val copy = Bitmap.createBitmap(superImageView.originalBitmap.copy(Bitmap.Config.ARGB_8888, true))
                        PhotoProcessing.handleSmoothAndWhiteSkin(copy, grindLevel, whitenLevel)
                        runOnUiThread {
                            dismissDialog()
                            superImageView.setImageBitmap(copy)
                        }
                    }
                }
            }
        })

        // 面板显示/隐藏
        findViewById<QMUIAlphaImageButton>(R.id.ibBeautyPanelShow).setOnClickListener {
            animatePanel(true, findViewById<ConstraintLayout>(R.id.cl_beauty))
            showInterstitial()
        }
        findViewById<QMUIAlphaImageButton>(R.id.cl_beauty_panel_cancel).setOnClickListener {
            animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_beauty))
        }
        // Confirm and cancel both only hide the panel. The processed image stays displayed either
        // way.
        findViewById<QMUIAlphaImageButton>(R.id.cl_beauty_panel_confirm).setOnClickListener {
            animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_beauty))
        }
    }

    /**
     * 初始化换装功能面板
     */
    private fun initChangePanel() {
        // Creates one EditChangeFragment per title, passing index i. The SlidingTabLayout pairs
        // each title with a pager page by position.
        val titles = arrayOf("女装", "男装", "童装")
        val fragments = arrayListOf<BaseFragment>()
        for (i in titles.indices) {
            fragments.add(EditChangeFragment.FACTORY.newInstance(i))
        }
        PhotoPagerAdapter(supportFragmentManager, fragments).apply {
            findViewById<QMUIViewPager>(R.id.qvp_change).adapter = this
        }
        // The sticker view is shown only while it holds at least one sticker, as reported by the
        // size-change listener.
        findViewById<SlidingTabLayout>(R.id.tbChangePanelTab).setViewPager(findViewById<QMUIViewPager>(R.id.qvp_change), titles)

        //贴纸尺寸变化回调
        findViewById<StickerView>(R.id.sticker_view).setOnStickerSizeChangeListener { size ->
            findViewById<StickerView>(R.id.sticker_view).visibility = if (size > 0) View.VISIBLE else View.GONE
        }

        //取消选择贴纸
        findViewById<View>(R.id.mask).setOnClickListener {
            // Tapping the mask clears the current sticker selection, but only when the sticker
            // view is visible and actually holds a sticker.
            if (findViewById<StickerView>(R.id.sticker_view).visibility == View.VISIBLE) {
                if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
                    findViewById<StickerView>(R.id.sticker_view).currentSticker = null
                }
            }
        }
        //打开换装面板
        findViewById<QMUIAlphaImageButton>(R.id.ib_change_panel_open).setOnClickListener {
            animatePanel(true, findViewById<ConstraintLayout>(R.id.cl_change))
            showInterstitial()
        }
        //关闭换装面板
        findViewById<QMUIAlphaImageButton>(R.id.cl_change_panel_cancel).setOnClickListener {
            animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_change))
            // With a sticker present, cancel still asks the user: "取消" discards all stickers and
            // "应用" merges them into the photo.
            if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("是否应用当前着装？")
                    .addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                        findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                    }
                    .addAction("应用") { dialog, _ ->
                        dialog.dismiss()
                        applyStickersToBitmap()
                    }
                    .show()
            }
        }
        //应用贴纸
        findViewById<QMUIAlphaImageButton>(R.id.cl_change_panel_confirm).setOnClickListener {
            animatePanel(false, findViewById<ConstraintLayout>(R.id.cl_change))
            // The confirm button merges without asking, and only when a sticker exists.
            if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
                applyStickersToBitmap()
            }
        }
    }

    /** 将贴纸合成到照片上并清除贴纸 */
    private fun applyStickersToBitmap() {
        // Locks the sticker view while its bitmap is created. viewToBitmap captures the image view
        // as displayed, including any beauty effect, rather than originalBitmap. After the merged
        // result goes to resetBitmap, the stickers are removed so they are not drawn a second time
        // over the merged photo.
        findViewById<StickerView>(R.id.sticker_view).isLocked = true
        findViewById<SuperImageView>(R.id.image_view).resetBitmap(
            BitmapUtils.mergeBitmap(
                BitmapUtils.viewToBitmap(findViewById<SuperImageView>(R.id.image_view)),
                findViewById<StickerView>(R.id.sticker_view).createBitmap()
            )
        )
        findViewById<StickerView>(R.id.sticker_view).isLocked = false
        findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
    }

    /**
     * 初始化橡皮擦工具
     */
    private fun initEraserButton() {
        findViewById<QMUIAlphaImageButton>(R.id.ib_eraser_launcher).setOnClickListener {
            // 捕获当前位图用于抠图
            val bitmap = findViewById<SuperImageView>(R.id.image_view).bitmap
            // Hands over the bitmap currently shown, including beauty effects and merged stickers.
            // eraserLauncher later swaps the returned sharedBitmap in as both the display and the
            // original.
            sharedBitmap = bitmap

            // 跳转到橡皮擦编辑页面
            eraserLauncher.launch(Intent(this, EraserActivity::class.java))
        }
    }

    /** 加载并显示选择的图片 */
    private fun loadImage() {
        // The loading dialog is dismissed only inside the posted runnable, after the frame has
        // been resized.
        showNonCancelableDialog("加载图片中...")
        Glide.with(this).asBitmap().load(imagePath).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                findViewById<SuperImageView>(R.id.image_view).setImageBitmap(resource)
                findViewById<SuperImageView>(R.id.image_view).originalBitmap = resource
                // Posting delays the sizing until fl_edit has been laid out; before layout its
                // width and height read as 0.
                findViewById<FrameLayout>(R.id.fl_edit).post(object : Runnable {
                    override fun run() {
                        val rootLp = findViewById<FrameLayout>(R.id.fl_edit).layoutParams
                        // The frame is enlarged 1.5× only if both enlarged dimensions fit. For
                        // example, a 300×400 model on a 1080×1200 frame becomes 450×600. On a
                        // 400-wide frame, 450 exceeds 400, so the frame uses the model's 300×400
                        // unscaled.
                        if (idPhotoModel.getElectronicWidth() * displayScale > findViewById<FrameLayout>(R.id.fl_edit).width || idPhotoModel.getElectronicHeight() * displayScale > findViewById<FrameLayout>(R.id.fl_edit).height) {
                            rootLp.width = idPhotoModel.getElectronicWidth()
                            rootLp.height = idPhotoModel.getElectronicHeight()
                        } else {
                            rootLp.width = (idPhotoModel.getElectronicWidth() * displayScale).toInt()
                            rootLp.height = (idPhotoModel.getElectronicHeight() * displayScale).toInt()
                        }
                        findViewById<FrameLayout>(R.id.fl_edit).layoutParams = rootLp
                        dismissDialog()
                    }
                })
            }
        })
    }



    /**
     * 显示保存格式选择对话框
     */
    private fun showSaveFormatDialog() {
        // The format menu appears only from onGranted, after PermissionHelper reports that
        // MANAGE_EXTERNAL_STORAGE was granted.
        PermissionHelper.requestPermissions(this, object : PermissionHelper.PermissionResultListener {
            override fun onGranted() {
                QMUIDialog.MenuDialogBuilder(this@EditActivity).apply {
                    setTitle("保存格式")
                    addItems(arrayOf("JPG", "PNG")) { dialog, which ->
                        dialog.dismiss()
                        // Item 0 is "JPG", so which == 0 selects JPEG and any other index selects
                        // PNG.
                        saveImage(which == 0)
                    }
                    show()
                }
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * 保存处理后的图像
     * @param isJpg 是否保存为JPG格式（否则为PNG）
     * 保存流程：
     * 1. 截取照片区域的位图
     * 2. 根据证件照实际尺寸缩放
     * 3. 保存图片
     */
    private fun saveImage(isJpg: Boolean) {
        // 锁定贴纸编辑
        if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
            // Locks any stickers before the capture. They are not unlocked again because the
            // activity finishes once the save completes.
            findViewById<StickerView>(R.id.sticker_view).isLocked = true
        }

        // 捕获照片区域的位图
        var bitmap: Bitmap? = BitmapUtils.viewToBitmap(findViewById<FrameLayout>(R.id.fl_edit))

        // 按证件照实际尺寸缩放
        val scaleMatrix = Matrix().apply {
            // Separate x and y factors make the output match the model's pixel size even if the
            // frame's aspect ratio differs. For example, a 450×600 capture with a 300×400 model
            // scales by about 0.667 on each axis to give 300×400, and a frame already at model
            // size scales by 1.
            postScale(
                idPhotoModel.getElectronicWidth().toFloat() / bitmap!!.width,
                idPhotoModel.getElectronicHeight().toFloat() / bitmap!!.height
            )
        }
        bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, scaleMatrix, true)

        // 显示保存进度
        showNonCancelableDialog("保存中...")
        // File writing runs off the main thread. The dialog dismissal, the toast and finish() are
        // posted back to the UI thread.
        thread {
            // 根据用户选择保存为JPG或PNG
            if (isJpg) {
                BitmapUtils.saveJpg(this, bitmap!!)
            } else {
                BitmapUtils.savePng(this, bitmap!!)
            }

            runOnUiThread {
                dismissDialog()
                Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /** 面板滑入（显示）或滑出（隐藏）动画 */
    private fun animatePanel(show: Boolean, view: View) {
        if (show) {
            // Both directions use a 200 ms slide: in from the bottom when showing, out toward the
            // bottom when hiding.
            QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
        } else {
            QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
        }
    }

    /** 接收贴纸更换事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doChangeEvent(event: ChangeEvent) {
        // The first event adds a sticker. Later events only swap the drawable of sticker index 0,
        // so exactly one outfit is on the photo at any time.
        if (findViewById<StickerView>(R.id.sticker_view).isNoneSticker) {
            StickerUtils.addSticker(
                    findViewById<StickerView>(R.id.sticker_view),
                    event.getChangeIcon()
            )
        } else {
            findViewById<StickerView>(R.id.sticker_view).updateStickerByIndex(
                    0,
                    ContextCompat.getDrawable(this, event.getChangeIcon())
            )
        }
    }

    /** 清理资源 */
    override fun onDestroy() {
        super.onDestroy()
        // This clears the static reference so the bitmap is not held after the page is gone. It is
        // not recycled: it may be the photo Glide loaded, which Glide still keeps and reuses.
        sharedBitmap = null
    }
}
