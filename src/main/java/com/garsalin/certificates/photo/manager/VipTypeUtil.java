package com.garsalin.certificates.photo.manager;

import com.garsalin.certificates.photo.loginAndVip.model.VipGoodsModel;

/**
 * VIP plan names and the codes the server stores: "0" 永久会员, "1" 年度会员, "2" 月度会员.
 */
public final class VipTypeUtil {

    private VipTypeUtil() {
    }

    public static String getVipTypeCode(String name) {
        if (VipGoodsModel.FOREVER_VIP.equals(name)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(name)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(name)) {
            return "2";
        }
        return "";
    }

    public static String getVipName(String code) {
        if ("0".equals(code)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(code)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(code)) {
            return VipGoodsModel.MONTH_VIP;
        }
        return "";
    }
}
