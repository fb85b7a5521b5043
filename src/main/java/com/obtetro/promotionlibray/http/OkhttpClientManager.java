/*
 * Keeps one lazily created manager and, once initOkHttpClient has run, one OkHttpClient with a 15
 * second connect timeout and a 20 second read timeout that the library's request helpers share.
 */
package com.obtetro.promotionlibray.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the promotion library shares.
 */
public class OkhttpClientManager {
    private static OkhttpClientManager _instance = null;

    private OkHttpClient mOkHttpClient = null;

    public static OkhttpClientManager getInstance() {
        if(_instance == null) {
            _instance = new OkhttpClientManager();
        }

        return _instance;
    }

    /**
     * Later calls keep the existing client; until the first call, getOkHttpClient returns null.
     */
    public void initOkHttpClient() {
        if(mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
