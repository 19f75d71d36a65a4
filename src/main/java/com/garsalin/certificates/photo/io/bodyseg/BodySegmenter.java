package com.garsalin.certificates.photo.io.bodyseg;

import androidx.lifecycle.i_2;

import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.garsalin.certificates.photo.io.FileUtils;

import k.f.i.r;
import k.f.i.t;

import org.json.JSONObject;

public class BodySegmenter {

    public static void segment(i_2 owner, BodySegCallback callback, String imagePath) {
        fetchToken(owner, new BodySegCallback() {
            @Override
            public void onSuccess(String accessToken) {
                requestBodySeg(owner, callback, imagePath, accessToken);
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onFailure("request bodySeg error");
            }
        });
    }

    private static void fetchToken(i_2 lifecycleOwner, BodySegCallback callback) {
        f_2 tokenRequest = (f_2) r.l("https://aip.baidubce.com/oauth/2.0/token")
                .t("grant_type", "client_credentials")
                .t("client_id", "YOUR_CLIENT_ID")
                .t("client_secret", "YOUR_CLIENT_SECRET").e()
                .g(h_2.c(lifecycleOwner));
        tokenRequest.c(new g.a.a.g.a<String>() {
            @Override
            public void a() {
            }

            @Override
            public void e(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    String accessToken = response.getString("access_token");
                    if (callback != null) {
                        callback.onSuccess(accessToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("accessToken is null");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (callback != null) {
                    callback.onFailure("request accessToken error");
                }
            }
        });
    }

    private static void requestBodySeg(i_2 owner, BodySegCallback callback, String imagePath, String accessToken) {
        //request to bodySeg api
        try {
            byte[] imgData = FileUtils.readBytes(imagePath);
            if (imgData == null) {
                if (callback != null) {
                    callback.onFailure("File error");
                }
                return;
            }
            t fetcher = r.q("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg");
            fetcher.t("access_token", accessToken);
            fetcher.t("type", "foreground");
            fetcher.t("image", Base64Util.encode(imgData));
            f_2 segRequest = (f_2) fetcher.e().g(h_2.c(owner));
            segRequest.c(new g.a.a.g.a<String>() {
                @Override
                public void a() {
                }

                @Override
                public void e(String body) {
                    try {
                        System.out.println(body);
                        JSONObject response = new JSONObject(body);
                        String resultData = response.getString("foreground");
                        if (callback != null) {
                            callback.onSuccess(resultData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("request body_seg is null");
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("request body_seg error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
