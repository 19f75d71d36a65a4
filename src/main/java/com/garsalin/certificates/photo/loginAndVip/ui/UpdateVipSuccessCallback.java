/*
 * Handles a reply from the update-VIP request. A code of 200 takes the returned user, keeps the
 * local password and completes the purchase. Any other code spends one retry from the activity's
 * shared budget and sends the request again after one second. When the budget is spent, it marks
 * the local user as VIP with the selected tier and order number, flagged as failed, and completes
 * the purchase the same way.
 */
package com.garsalin.certificates.photo.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.loginAndVip.model.ApiModel;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.manager.UserManager;
import com.garsalin.certificates.photo.manager.VipTypeUtil;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipSuccessCallback implements Consumer<ApiModel> {

    UpdateVipSuccessCallback(final VipActivity activity, final String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    final VipActivity activity;
    final String orderNo;

    @Override
    public final void accept(final ApiModel apiModel) {
        User user;
        VipActivity.hideLoading(activity);
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            // 返回的用户信息沿用当前登录用户的密码
            user.setPassword(UserManager.getInstance().getUser().getPassword());
        } else {
            // 接口调用失败时延迟重试，重试次数用完后直接走开通会员流程，并标记开通失败
            if (VipActivity.getRetryCount(activity) > 0) {
                VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
                ((QMUITopBarLayout)activity.getCachedView(ViewIds.topBar)).postDelayed(new UpdateVipRetryTask(this), 1000);
                return;
            }
            VipActivity.hideLoading(activity);
            user = UserManager.getInstance().getUser();
            user.setIsVip(1);
            user.setVipType(VipTypeUtil.getVipTypeCode(VipActivity.getCurVipType(activity)));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);
        }
        // Both the 200 branch and the exhausted-budget branch end here, which saves the user and
        // closes the activity.
        VipActivity.callOnVipOpenSuccess(activity, user);
    }
}
