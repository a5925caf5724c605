/*
 * Same adaptation as JsonHttpCallback, but it logs each successful body and each transport failure
 * under the MyHttpClient tag.
 */
package app.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class LoggingHttpCallback implements Callback {


        public final HttpCallback callback;
        public final TypeReference parser;


        @Override
        public void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            if (code >= 200 && code < 300) {
                // Read once into a string because a response body can be consumed only once; that
                // single copy is then both logged and parsed.
                String body=response.body().string();
                Log.d("MyHttpClient",body);
                Object obj=JSON.parseObject(body, parser);
                this.callback.onSuccess(obj);
            } else {
                response.close();
                this.callback.onFailure(response.toString());
            }
        }

        public LoggingHttpCallback(HttpCallback callback, TypeReference parser) {
            this.callback = callback;
            this.parser = parser;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("MyHttpClient","",e);
            // Unlike JsonHttpCallback, this passes getMessage(), which may be null, instead of
            // toString().
            this.callback.onFailure(e.getMessage());
        }

    }
