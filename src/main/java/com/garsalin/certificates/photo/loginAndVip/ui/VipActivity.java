/*
 * Runs the VIP purchase screen. It loads three priced products from the server, shows them in
 * three selectable slots, and on the open button starts a WeChat Pay order in cents for the
 * selected tier. A successful payment callback sends the update-VIP request. That request's reply
 * and error callbacks retry within the shared retryCount budget, one second apart, until
 * onVipOpenSuccess saves the user, turns ads off and finishes with RESULT_OK. curVipType, the
 * selected product name, drives pricing, payment and the tier code sent to the server.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;
import com.garsalin.certificates.photo.App;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.model.VipConfigModel;
import com.garsalin.certificates.photo.loginAndVip.model.VipGoodsModel;
import com.garsalin.certificates.photo.loginAndVip.wechatpay.WechatModel;
import com.garsalin.certificates.photo.loginAndVip.wechatpay.WechatPayTools;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.manager.VipTypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {

    /**
     * Products from the price query, matched to slots by product name; prices are shown only when
     * the list holds exactly three entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Remaining update-VIP retries. It is reset to 3 when each payment starts and decremented by
     * both update callbacks, so one payment sends the update request at most four times.
     */
    private int retryCount = 3;
    /**
     * Product name of the selected slot, set in initViews before prices load; the tier switches,
     * getCurrentPrice and the tier code all read it.
     */
    private String curVipType;
    /**
     * Created on first use by getCachedView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * These static methods forward to private fields and methods so the callback and task classes
     * in this package can read and drive the activity.
     */
    public static final String getCurVipType(VipActivity activity) {
        return activity.curVipType;
    }

    public static final int getRetryCount(VipActivity activity) {
        return activity.retryCount;
    }

    public static final ArrayList getVipList(VipActivity activity) {
        return activity.vipList;
    }

    public static final void callLoadVipPrices(VipActivity activity) {
        activity.loadVipPrices();
    }

    public static final void hideLoading(VipActivity activity) {
        activity.dismissDialog();
    }

    public static final void callUpdateVip(VipActivity activity, String orderNo) {
        activity.updateVip(orderNo);
    }

    public static final void setRetryCount(VipActivity activity, int retryCount) {
        activity.retryCount = retryCount;
    }

    public static final void showTip(VipActivity activity, View view, String message) {
        activity.showFailTip(view, message);
    }

    public static final void callShowLoadFailDialog(VipActivity activity) {
        activity.showLoadFailDialog();
    }

    public static final void callOnVipOpenSuccess(VipActivity activity, User user) {
        activity.onVipOpenSuccess(user);
    }

    public static final void callRefreshVipPriceViews(VipActivity activity) {
        activity.refreshVipPriceViews();
    }

    /**
     * Joins the current epoch milliseconds, a random four-digit code and the channel string
     * resource. Because (random*9+1) lies in [1, 10), the code falls in 1000 to 9999; for example
     * random 0.5 gives (4.5+1)*1000 = 5500, so the result is "<millis>_5500_<channel>".
     */
    private String createOrderNo() {
        int code = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + code + "_" + getString(R.string.channel);
    }

    /**
     * Reads this app's package name through PackageManager; if the lookup throws, it returns null,
     * and that null goes into the payment model.
     */
    private String getAppPackageName() {
        try {
            PackageManager manager = App.getContext().getPackageManager();
            return manager.getPackageInfo(App.getContext().getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Linear scan for the first product whose name equals curVipType. It returns null when nothing
     * matches, for example before prices have loaded, and viewClick reports that case as a load
     * failure.
     */
    private String getCurrentPrice() {
        for (int i = 0, size = vipList.size(); i < size; i++) {
            VipGoodsModel model = vipList.get(i);
            if (Objects.equals(curVipType, model.getProductName())) {
                return model.getProductPrice();
            }
        }
        return null;
    }

    /**
     * Posts the price query while the loading dialog is shown; RxLife.toMain delivers the result
     * on the main thread and binds the subscription to this activity's lifecycle.
     */
    private void loadVipPrices() {
        showDialog("请稍后...");
        RxHttpFormParam api = RxHttp.postForm("api/queryVipPriceByKey");
        api.add("key", "YOUR_WECHAT_APP_ID");
        api.asClass(VipConfigModel.class).to(RxLife.toMain(this))
                .subscribe(model -> {
                    int code = model.getCode();
                    if (code == 200) {
                        Collection<VipGoodsModel> tmpList = model.getObj();
                        // A 200 reply with an empty list is treated as a failed load and offers
                        // retry or exit.
                        if (!tmpList.isEmpty()) {
                            vipList.addAll(tmpList);
                            // The three slots are filled by product name, so exactly three
                            // products are needed; any other count counts as a failed load.
                            if (vipList.size() == 3) {
                                refreshVipPriceViews();
                            } else {
                                showLoadFailDialog();
                            }
                        } else {
                            showLoadFailDialog();
                        }
                        dismissDialog();
                    }
                }, error -> {
                    // Network or parsing errors also end in the retry-or-exit dialog.
                    dismissDialog();
                    showLoadFailDialog();
                });
    }

    /**
     * Sends the stored username and password, the tier code of curVipType and the order number.
     * Replies go to UpdateVipSuccessCallback and errors to UpdateVipFailureCallback, and both call
     * back here to retry with the same order number.
     */
    private void updateVip(String orderNo) {
        RxHttpFormParam api = RxHttp.postForm("api/updateVip");
        api.add("appid", "YOUR_APP_ID");
        api.add("username", UserManager.getInstance().getUser().getUsername());
        api.add("psw", UserManager.getInstance().getUser().getPassword());
        api.add("vipType", VipTypeUtil.getVipTypeCode(curVipType));
        api.add("orderNo", orderNo);
        api.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new UpdateVipSuccessCallback(this, orderNo), new UpdateVipFailureCallback(this, orderNo));
    }

    /**
     * The dialog cannot be cancelled, so the user must either leave the screen or reload prices;
     * the second action calls loadVipPrices again.
     */
    private void showLoadFailDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", (dialog, index) -> {
            dialog.dismiss();
            finish();
        });
        builder.addAction(0, "重试", 0, (dialog, index) -> {
            dialog.dismiss();
            loadVipPrices();
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * price is in cents: a product price of 68 arrives as 6800 and is sent as the string "6800".
     */
    private void startWechatPay(int price) {
        String orderNo = createOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        WechatModel model = null;
        // Each tier builds its order description from its slot's name label plus the app name, so
        // a curVipType matching none of the three cases leaves model null.
        switch (curVipType) {
            case "永久会员":
                model = new WechatModel(orderNo,
                        String.valueOf(price),
                        ((TextView) getCachedView(ViewIds.name1)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
                break;
            case "年度会员":
                model = new WechatModel(orderNo,
                        String.valueOf(price),
                        ((TextView) getCachedView(ViewIds.name2)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
                break;
            case "月度会员":
                model = new WechatModel(orderNo,
                        String.valueOf(price),
                        ((TextView) getCachedView(ViewIds.name3)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
                break;
        }
        // Without a model, the screen closes with a toast instead of paying.
        if (model == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog("正在支付，请稍后...");
        // Gives each payment a fresh retry budget for the update-VIP request that follows it.
        retryCount = 3;
        // The result comes back through WechatPayCallback, which carries this order number on to
        // updateVip.
        WechatPayTools.wechatPayUnifyOrder(this,
                "YOUR_WECHAT_APP_ID",
                "YOUR_MCH_ID",
                "YOUR_API_KEY",
                model,
                new WechatPayCallback(this, orderNo));
    }

    /**
     * Final step for both a confirmed update and an exhausted retry budget. It saves the user,
     * turns ads off through the shared AdConfig flag, reports RESULT_OK to the caller and closes
     * the screen.
     */
    private void onVipOpenSuccess(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void refreshVipPriceViews() {
        for (int i = 0, size = vipList.size(); i < size; i++) {
            VipGoodsModel model = vipList.get(i);
            String productName = model.getProductName();
            if (productName == null) {
                continue;
            }
            switch (productName) {
                case "永久会员":
                    ((TextView) getCachedView(ViewIds.name1)).setText(model.getProductName());
                    ((TextView) getCachedView(ViewIds.price1)).setText("¥" + model.getProductPrice());
                    ((TextView) getCachedView(ViewIds.originalPrice1)).setText("¥" + model.getProductOriginalPrice());
                    break;
                case "年度会员":
                    ((TextView) getCachedView(ViewIds.name2)).setText(model.getProductName());
                    ((TextView) getCachedView(ViewIds.price2)).setText("¥" + model.getProductPrice());
                    ((TextView) getCachedView(ViewIds.originalPrice2)).setText("¥" + model.getProductOriginalPrice());
                    break;
                case "月度会员":
                    ((TextView) getCachedView(ViewIds.name3)).setText(model.getProductName());
                    ((TextView) getCachedView(ViewIds.price3)).setText("¥" + model.getProductPrice());
                    ((TextView) getCachedView(ViewIds.originalPrice3)).setText("¥" + model.getProductOriginalPrice());
                    break;
            }
        }
        switch (curVipType) {
            case "永久会员":
                ((TextView) getCachedView(ViewIds.openVip)).setText(((TextView) getCachedView(ViewIds.price1))
                        .getText() + "  开通VIP");
                break;
            case "年度会员":
                ((TextView) getCachedView(ViewIds.openVip)).setText(((TextView) getCachedView(ViewIds.price2))
                        .getText() + "  开通VIP");
                break;
            case "月度会员":
                ((TextView) getCachedView(ViewIds.openVip)).setText(((TextView) getCachedView(ViewIds.price3))
                        .getText() + "  开通VIP");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back1, R.id.top_bar_left_image)
                .setOnClickListener(v -> finish());
        // Default selection; it must be set before loadVipPrices because refreshVipPriceViews
        // switches on it.
        curVipType = "永久会员";
        ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setSelected(true);
        ((TextView) getCachedView(ViewIds.originalPrice1)).setPaintFlags(((TextView) getCachedView(ViewIds.originalPrice1)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) getCachedView(ViewIds.originalPrice2)).setPaintFlags(((TextView) getCachedView(ViewIds.originalPrice2)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) getCachedView(ViewIds.originalPrice3)).setPaintFlags(((TextView) getCachedView(ViewIds.originalPrice3)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        loadVipPrices();
    }

    // 缓存 findViewById 的结果，避免重复查找
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that finds nothing stores null, so the next call for that id searches the
        // layout again.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Routes clicks by comparing the clicked view with the cached views. Each slot branch sets
     * curVipType, copies that slot's price into the open button and marks only that slot selected;
     * slot 1 uses its own checked and normal backgrounds.
     */
    @SuppressLint("SetTextI18n")
    public void viewClick(View v) {
        if (v.equals(getCachedView(ViewIds.vipLayout1))) {
            curVipType = "永久会员";
            ((TextView) getCachedView(ViewIds.openVip)).setText(((TextView) getCachedView(ViewIds.price1))
                    .getText() + "  开通VIP");
            ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setSelected(true);
            ((LinearLayout) getCachedView(ViewIds.vipLayout2)).setSelected(false);
            ((LinearLayout) getCachedView(ViewIds.vipLayout3)).setSelected(false);
            ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) getCachedView(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getCachedView(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (v.equals(getCachedView(ViewIds.vipLayout2))) {
            curVipType = "年度会员";
            ((TextView) getCachedView(ViewIds.openVip)).setText(((TextView) getCachedView(ViewIds.price2))
                    .getText() + "  开通VIP");
            ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setSelected(false);
            ((LinearLayout) getCachedView(ViewIds.vipLayout2)).setSelected(true);
            ((LinearLayout) getCachedView(ViewIds.vipLayout3)).setSelected(false);
            ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getCachedView(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) getCachedView(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (v.equals(getCachedView(ViewIds.vipLayout3))) {
            curVipType = "月度会员";
            ((TextView) getCachedView(ViewIds.openVip)).setText(((TextView) getCachedView(ViewIds.price3))
                    .getText() + "  开通VIP");
            ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setSelected(false);
            ((LinearLayout) getCachedView(ViewIds.vipLayout2)).setSelected(false);
            ((LinearLayout) getCachedView(ViewIds.vipLayout3)).setSelected(true);
            ((LinearLayout) getCachedView(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getCachedView(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getCachedView(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (v.equals(getCachedView(ViewIds.openVip))) {
            // An existing VIP is refused before any price lookup or payment.
            if (UserManager.getInstance().isVip()) {
                showErrorTip(((QMUITopBarLayout) getCachedView(ViewIds.topBar)), "您已经是会员了");
                return;
            }
            // An empty or null price means the loaded list has no product for the selected tier.
            String price = getCurrentPrice();
            if (TextUtils.isEmpty(price)) {
                showFailTip(((QMUITopBarLayout) getCachedView(ViewIds.topBar)), "会员数据加载失败");
                return;
            }
            // Multiplies by 100 to get cents, so "68" becomes 6800; the price must be a whole
            // number, because Integer.parseInt throws on a value such as "6.8".
            startWechatPay(Integer.parseInt(price) * 100);
        } else if (v.equals(getCachedView(ViewIds.privacyText))) {
            PrivacyActivity.start(this, 2);
        }
    }
}
