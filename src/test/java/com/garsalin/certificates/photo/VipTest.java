package com.garsalin.certificates.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        IWXAPI api = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WECHAT_APP_ID");
        System.out.println("PROBE installed before: " + api.isWXAppInstalled());
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        System.out.println("PROBE installed after: " + api.isWXAppInstalled() + " api " + api.getWXAppSupportAPI());
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID"; req.partnerId = "m"; req.prepayId = "p"; req.packageValue = "Sign=WXPay";
        req.nonceStr = "n"; req.timeStamp = "1"; req.sign = "S";
        System.out.println("PROBE send: " + api.sendReq(req));
        System.out.println("PROBE started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
