/*
 * Builds a GET request for the URL, adding Cache-Control: no-cache when asked, and enqueues it on
 * OkhttpClientManager's shared client, which initOkHttpClient must already have created; OkHttp
 * then calls the Callback off the calling thread.
 */
package com.obtetro.promotionlibray.http;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * Requests to the promotion server through the shared client.
 */
public class GServerOkhttpRequestUtils {

    public static void doGPGetRequestAsync(Callback cb, String url, boolean noCache) {
        Request.Builder builder = new Request.Builder().url(url);
        if(noCache) {
            builder.header("Cache-Control", "no-cache");
        }
        OkhttpClientManager.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(cb);
    }
}
