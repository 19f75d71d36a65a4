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
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new android.os.Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        System.out.println("PROBE installed after: " + api.isWXAppInstalled() + " api " + api.getWXAppSupportAPI());
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID"; req.partnerId = "m"; req.prepayId = "p"; req.packageValue = "Sign=WXPay";
        req.nonceStr = "n"; req.timeStamp = "1"; req.sign = "S";
        System.out.println("PROBE send: " + api.sendReq(req));
        android.content.Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE started: " + sent + " " + sent.getExtras());
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = 0; resp.prepayId = "p";
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = "com.garsalin.certificates.photo";
        args.targetClassName = "com.garsalin.certificates.photo.wxapi.WXPayEntryActivity";
        args.bundle = b;
        args.token = "com.tencent.mm.openapi.token";
        android.content.ContextWrapper wx = new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        };
        System.out.println("PROBE wx send: " + com.tencent.mm.opensdk.channel.MMessageActV2.send(wx, args));
        android.content.Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE back: " + back + " " + back.getExtras());
        back.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        System.out.println("PROBE handled: " + api.handleIntent(back, new com.tencent.mm.opensdk.openapi.IWXAPIEventHandler() {
            public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq r) { System.out.println("PROBE onReq"); }
            public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp r) { System.out.println("PROBE onResp " + r.getClass() + " " + r.errCode); }
        }));
    }
}
