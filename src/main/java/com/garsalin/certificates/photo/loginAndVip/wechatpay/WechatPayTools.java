package com.garsalin.certificates.photo.loginAndVip.wechatpay;

import android.app.Activity;
import android.util.Xml;

import com.garsalin.certificates.photo.manager.HashUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WeChat Pay in the app: places the unified order, then has WeChat pay it. WeChat's answer comes
 * back through WXPayEntryActivity, which hands it to handleResp.
 */
public final class WechatPayTools {

    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    private static final OkHttpClient client = new OkHttpClient();

    private static IWXAPI api;

    private static OnRequestListener pendingListener;

    private WechatPayTools() {
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static void wechatPayUnifyOrder(Activity activity, final String appId, final String mchId, final String apiKey,
                                           WechatModel model, final OnRequestListener listener) {
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            listener.onCallback(-1, "未安装微信");
            return;
        }
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("mch_id", mchId);
        params.put("nonce_str", nonceStr());
        params.put("body", model.getName());
        params.put("out_trade_no", model.getOrderNo());
        params.put("total_fee", model.getPrice());
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", model.getNotifyUrl());
        params.put("trade_type", "APP");
        params.put("sign", sign(params, apiKey));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            xml.append('<').append(entry.getKey()).append('>').append(entry.getValue())
                    .append("</").append(entry.getKey()).append('>');
        }
        xml.append("</xml>");
        Request request = new Request.Builder()
                .url(redirect(HttpUrl.get(UNIFIED_ORDER_URL)))
                .post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onCallback(-1, "支付失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String prepayId = parseXml(response.body().string()).get("prepay_id");
                    if (prepayId == null || prepayId.isEmpty()) {
                        listener.onCallback(-1, "支付失败");
                        return;
                    }
                    pay(appId, mchId, apiKey, prepayId, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCallback(-1, "支付失败");
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Hands WeChat's payment answer to the waiting listener: 0 paid, -2 cancelled, else failed.
     */
    public static void handleResp(BaseResp resp) {
        OnRequestListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        String message;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            message = "支付成功";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            message = "取消支付";
        } else {
            message = "支付失败";
        }
        listener.onCallback(resp.errCode, message);
    }

    private static void pay(String appId, String mchId, String apiKey, String prepayId, OnRequestListener listener) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("package", req.packageValue);
        params.put("noncestr", req.nonceStr);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params, apiKey);
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingListener = null;
            listener.onCallback(-1, "支付失败");
        }
    }

    /**
     * WeChat Pay's MD5 signature: the sorted params as k=v joined by &, then &key=apiKey, upper
     * case.
     */
    private static String sign(SortedMap<String, String> params, String apiKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(apiKey);
        return HashUtil.md5(text.toString()).toUpperCase();
    }

    private static String nonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The same rule as RxHttp: the system property rxhttp.redirect, when set, replaces the scheme,
     * host and port.
     */
    private static HttpUrl redirect(HttpUrl url) {
        String redirect = System.getProperty("rxhttp.redirect");
        if (redirect == null || redirect.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(redirect);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * The child elements of the answer's root as name to text.
     */
    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                values.put(parser.getName(), parser.nextText());
            }
            event = parser.next();
        }
        return values;
    }
}
