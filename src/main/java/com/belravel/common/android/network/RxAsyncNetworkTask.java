/*
 * Wraps one OkHttp request in an RxJava Observable. execute runs the blocking call on an io thread
 * through the shared client, buffers the body, and delivers the response or an IOException on the
 * main thread. cancel unsubscribes, which drops a callback that has not yet run.
 */
package com.belravel.common.android.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one OkHttp request on an io thread, where its body is read, and hands the response, or the
 * failure, to the callback on the main thread.
 */
public class RxAsyncNetworkTask {

    public interface Callback {
        void onFailure(IOException e);
        void onResponse(Response response);
    }

    private final Request request;
    private Subscription subscription;

    public RxAsyncNetworkTask(Request request) {
        this.request = request;
    }

    public RxAsyncNetworkTask execute(final Callback callback) {
        subscription = Observable.fromCallable(() -> {
                    try (Response response = OkConnectionFactory.getCachedClient().newCall(request).execute()) {
                        ResponseBody body = response.body();
                        // The body is copied into memory before try-with-resources closes the
                        // original response, so onResponse can still read it on the main thread.
                        return response.newBuilder().body(ResponseBody.create(body.bytes(), body.contentType())).build();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse,
                        e -> callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e)));
        return this;
    }

    public void cancel() {
        // Before execute, subscription is null and cancel does nothing.
        if (subscription != null) subscription.unsubscribe();
    }
}
