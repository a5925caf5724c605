package app.net;

import c.a.a.a_2;
import c.a.a.n;

import d.c0;
import d.e_2;
import d.f;

import java.io.IOException;

public class JsonHttpCallback implements f {


        public final HttpCallback callback;
        public final n parser;


        @Override
        public void a(e_2 call, c0 response) throws IOException {
            int code = response.d;
            if (code >= 200 && code < 300) {
                Object obj=a_2.a(response.h.k(), parser);
                this.callback.onSuccess(obj);
            } else {
                this.callback.onFailure(response.toString());
            }
        }

        public JsonHttpCallback(HttpCallback callback, n parser) {
            this.callback = callback;
            this.parser = parser;
        }

        @Override
        public void a(e_2 call, IOException e) {
            this.callback.onFailure(e.toString());
        }

    }
