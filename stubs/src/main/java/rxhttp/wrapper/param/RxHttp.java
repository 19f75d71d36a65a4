// Replacement for RxHttp (rxhttp.wrapper.param), written from the app's callers: get and postForm
// requests on OkHttp, answered as Observables on RxJava's io scheduler.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class RxHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final Gson GSON = new Gson();

    private static volatile String defaultDomain;

    private final String url;

    protected final Map<String, Object> params = new LinkedHashMap<>();

    RxHttp(String url) {
        this.url = url;
    }

    public static void setDefaultDomain(String baseUrl) {
        defaultDomain = baseUrl;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public RxHttp add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::execute).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asString().map(body -> GSON.fromJson(body, type));
    }

    /** Builds the request for the resolved url; the param classes add their params to it. */
    abstract Request buildRequest(HttpUrl url);

    static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }

    private String execute() throws IOException {
        Request request = buildRequest(resolveUrl());
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        }
    }

    private HttpUrl resolveUrl() {
        String full = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A relative url is joined to the default domain with exactly one slash between.
            String domain = defaultDomain;
            if (domain == null) {
                throw new IllegalStateException("No default domain for " + url);
            }
            String path = url.startsWith("/") ? url.substring(1) : url;
            full = domain.endsWith("/") ? domain + path : domain + "/" + path;
        }
        HttpUrl resolved = HttpUrl.get(full);
        // Read per request, so a run or test can point all traffic at a local server.
        String redirect = System.getProperty("rxhttp.redirect");
        if (redirect != null && !redirect.isEmpty()) {
            HttpUrl target = HttpUrl.get(redirect);
            resolved = resolved.newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
        }
        return resolved;
    }
}
