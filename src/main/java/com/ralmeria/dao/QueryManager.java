package com.ralmeria.dao;

import android.os.Handler;
import android.os.Looper;

import com.ralmeria.utils.AsyncCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Runs one HTTP query with OkHttp off the main thread: the subclass builds the request and turns the
 * response body into a T; the result, or the error, goes to the callback on the main thread.
 */
public abstract class QueryManager<T> {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Request.Builder buildRequest();

    protected abstract T parseResponse(String result);

    public void query(final AsyncCallback<T> callback) {
        client.newCall(buildRequest().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    deliver(callback, parseResponse(response.body().string()), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    private void deliver(final AsyncCallback<T> callback, final T result, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onOperationCompleted(result, e);
            }
        });
    }
}
