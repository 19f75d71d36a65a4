/*
 * Runs a two-step person-segmentation request: segment first fetches an OAuth access token with
 * client credentials, then posts the Base64-encoded image file with that token and hands back the
 * response's "foreground" string. Both HTTP calls are RxHttp string requests bound to the
 * LifecycleOwner through RxLife.toMain, so results are delivered on the main thread and the
 * subscription is tied to the owner's lifecycle. Results and errors travel only through
 * BodySegCallback, which is also reused internally to carry the token from the first step into the
 * second.
 */
package com.garsalin.certificates.photo.io.bodyseg;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.garsalin.certificates.photo.util.FileUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.json.JSONObject;

public class BodySegmenter {

    /**
     * The token step must finish before the segmentation request can start, so the second call is
     * launched from inside the token callback. Any token failure reaches the caller as the fixed
     * text "request bodySeg error", and the token step's own message is dropped.
     */
    public static void segment(LifecycleOwner owner, BodySegCallback callback, String imagePath) {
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

    private static void fetchToken(LifecycleOwner lifecycleOwner, BodySegCallback callback) {
        // Sends grant_type=client_credentials with the client id and secret as query parameters.
        // asString yields the raw body, which onNext parses by hand.
        ObservableLife<String> tokenRequest = RxHttp.get("https://aip.baidubce.com/oauth/2.0/token")
                .add("grant_type", "client_credentials")
                .add("client_id", "YOUR_CLIENT_ID")
                .add("client_secret", "YOUR_CLIENT_SECRET").asString()
                .to(RxLife.toMain(lifecycleOwner));
        tokenRequest.subscribe(new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    // getString throws if "access_token" is absent, for example in an error JSON.
                    // That lands in the catch, which reports "accessToken is null" instead of
                    // success.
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
                // Covers transport or HTTP failures of the token call, as opposed to a body that
                // parses badly.
                throwable.printStackTrace();
                if (callback != null) {
                    callback.onFailure("request accessToken error");
                }
            }
        });
    }

    /**
     * Reads the whole image into memory, Base64-encodes it into a form field, and asks for the
     * "foreground" result type. The access token is sent as a form field as well.
     */
    private static void requestBodySeg(LifecycleOwner owner, BodySegCallback callback, String imagePath, String accessToken) {
        //request to bodySeg api
        try {
            byte[] imgData = FileUtils.readBytes(imagePath);
            // A null read means the file could not be loaded. The method reports "File error" and
            // returns before any network call is made.
            if (imgData == null) {
                if (callback != null) {
                    callback.onFailure("File error");
                }
                return;
            }
            RxHttpFormParam fetcher = RxHttp.postForm("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg");
            fetcher.add("access_token", accessToken);
            fetcher.add("type", "foreground");
            fetcher.add("image", Base64Util.encode(imgData));
            ObservableLife<String> segRequest = fetcher.asString().to(RxLife.toMain(owner));
            segRequest.subscribe(new DisposableObserver<String>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(String body) {
                    try {
                        System.out.println(body);
                        JSONObject response = new JSONObject(body);
                        // A missing "foreground" key throws, as it would in an error response, and
                        // is reported as "request body_seg is null".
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
            // Catches exceptions thrown synchronously while reading the file, building the form or
            // subscribing. Asynchronous request errors arrive through onError instead.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("request body_seg error");
            }
        }
    }

}
