// Replacement for RxHttp's RxHttpNoBodyParam, written from the app's callers: a GET whose params
// go into the query.
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    Request buildRequest(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), valueOf(param.getValue()));
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
