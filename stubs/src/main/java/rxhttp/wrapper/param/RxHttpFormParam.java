// Replacement for RxHttp's RxHttpFormParam, written from the app's callers: a form-encoded POST.
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {

    RxHttpFormParam(String url) {
        super(url);
    }

    @Override
    Request buildRequest(HttpUrl url) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), valueOf(param.getValue()));
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
