/*
 * Handles an error from the update-VIP request. While the activity's retry budget is above zero,
 * it spends one retry and sends the same request again one second later. Once the budget reaches
 * zero, it builds a VIP user from the locally stored account, the selected tier and the order
 * number. It flags that user as a failed opening and completes the purchase through the activity's
 * success path.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.manager.VipTypeUtil;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipFailureCallback implements Consumer<Throwable> {

    UpdateVipFailureCallback(final VipActivity activity, final String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    final VipActivity activity;
    final String orderNo;

    @Override
    public final void accept(final Throwable th) {
        VipActivity.hideLoading(activity);
        // 接口调用失败时延迟重试，重试次数用完后直接走开通会员流程，并标记开通失败
        if (VipActivity.getRetryCount(activity) > 0) {
            // The budget is shared with UpdateVipSuccessCallback, so errors and non-200 replies
            // draw from the same count; a budget of 3 allows three delayed retries.
            VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
            final QMUITopBarLayout topBarLayout = (QMUITopBarLayout) activity.getCachedView(ViewIds.topBar);
            // The top bar serves only as a View whose postDelayed runs the retry on the main
            // thread after 1000 ms.
            topBarLayout.postDelayed(new UpdateVipFailureRetryTask(this), 1000);
            return;
        }
        VipActivity.hideLoading(activity);
        final User user = UserManager.getInstance().getUser();
        user.setIsVip(1);
        user.setVipType(VipTypeUtil.getVipTypeCode(VipActivity.getCurVipType(activity)));
        user.setOrderNo(orderNo);
        user.setOpenVipFaild(true);
        VipActivity.callOnVipOpenSuccess(activity, user);
    }
}
