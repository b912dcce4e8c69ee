/*
 * Builds, once per process, the Retrofit instance that talks to Google's web services. The first
 * call reads the base URL and the API key from the given context's string resources. An OkHttp
 * interceptor adds the key to every request, and Retrofit's callback executor hands each answer to
 * the main thread, so callers can touch views in their callbacks.
 */
package com.ralmeria.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralmeria.R;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of Google's web services (settings google_api_base_url and google_maps_key):
 * every request gets the API key, answers come back on the main thread.
 */
public class APIClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so two threads making the first call at once can't build two clients; on later
     * calls the context is not read at all.
     */
    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            final String apiKey = context.getString(R.string.google_maps_key);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The key goes in as a "key" query parameter after any parameters the
                            // request already carries.
                            HttpUrl url = request.url().newBuilder().addQueryParameter("key", apiKey).build();
                            return chain.proceed(request.newBuilder().url(url).build());
                        }
                    })
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.google_api_base_url))
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
