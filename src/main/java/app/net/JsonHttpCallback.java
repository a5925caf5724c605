/*
 * Adapts an OkHttp callback to HttpCallback, parsing successful responses as JSON into the type
 * the TypeReference describes.
 */
package app.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class JsonHttpCallback implements Callback {


        public final HttpCallback callback;
        public final TypeReference parser;


        @Override
        public void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            // Only 2xx counts as success. string() reads the whole body and closes it; other codes
            // close the response explicitly and report its toString text.
            if (code >= 200 && code < 300) {
                Object obj=JSON.parseObject(response.body().string(), parser);
                this.callback.onSuccess(obj);
            } else {
                response.close();
                this.callback.onFailure(response.toString());
            }
        }

        public JsonHttpCallback(HttpCallback callback, TypeReference parser) {
            this.callback = callback;
            this.parser = parser;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Transport errors pass on the exception's toString text.
            this.callback.onFailure(e.toString());
        }

    }
