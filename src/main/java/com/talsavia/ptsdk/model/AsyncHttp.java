/*
 * Wraps one shared AsyncHttpClient, set up at class load with a 10000 ms timeout, behind static
 * get and post helpers that pass the url, parameters and handler straight to it.
 */
package com.talsavia.ptsdk.model;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncHttp {
    private static AsyncHttpClient instance;

    static {
        instance = new AsyncHttpClient();
        instance.setTimeout(10000);
    }

    /**
     * The static initializer has already set instance, so this returns that same configured
     * client; the fallback branch would build one without the timeout.
     */
    public synchronized static AsyncHttpClient current() {
        return (instance != null) ? instance : (instance = new AsyncHttpClient());
    }

    public static void get(String url, RequestParams parseMap, BinaryHttpResponseHandler asyncHttpResponseHandler) {
        instance.get(url, parseMap, asyncHttpResponseHandler);
    }

    public static void post(String url, RequestParams params, BinaryHttpResponseHandler handler) {
        instance.post(url, params, handler);
    }

    public static void post(String url, RequestParams requestParams, AsyncHttpResponseHandler handler) {
        instance.post(url, requestParams, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        instance.get(url, asyncHttpResponseHandler);
    }
}
