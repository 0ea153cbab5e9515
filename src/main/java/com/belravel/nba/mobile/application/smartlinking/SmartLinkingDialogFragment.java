/*
 * Shows a dialog while it fetches a URL passed in through its arguments, reads a link from one
 * response header, and hands that link to YCUrlResolver before closing. newInstance stores the URL
 * in the argument bundle. onResume starts the request and keeps its Subscription, and onPause
 * cancels it, so each resume sends a fresh request. The request runs on the io scheduler, and the
 * header value reaches the subscriber on the main thread.
 */
package com.belravel.nba.mobile.application.smartlinking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenbenor.cavaliers.R;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Hosts a dialog that requests the given URL and hands the response's X-BelraVel-YCURL header to
 * YCUrlResolver, then closes itself.
 */
public class SmartLinkingDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the URL and from which the request step reads it
     * back.
     */
    private static final String KEY_URL = "key_url";

    /**
     * Holds the in-flight request so onPause can cancel it; it is replaced on every onResume.
     */
    private Subscription mSubscription;

    public SmartLinkingDialogFragment() {
        // empty default constructor
    }

    /**
     * The URL is kept in the arguments rather than a field, so the framework keeps it when it
     * recreates the fragment.
     */
    public static SmartLinkingDialogFragment newInstance(String path) {
        SmartLinkingDialogFragment fragment = new SmartLinkingDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_smart_linking, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the request starts here and is cancelled in onPause, coming back from the
        // background sends it again.
        mSubscription = makeNetworkRequest();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skips the cancel when no request was started or the request has already ended.
        if(mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    private Subscription makeNetworkRequest() {

        // Because subscribeOn also moves this callable to the io scheduler, a new OkHttpClient is
        // built off the main thread for each request.
        return Observable.fromCallable(new Callable<OkHttpClient>() {
            @Override
            public OkHttpClient call() throws Exception {
                return new OkHttpClient();
            }
        })
        .map(new Func1<OkHttpClient, Response>() {
            @Override
            public Response call(OkHttpClient client) {

                Request request = new Request.Builder()
                        .get()
                        .header("User-Agent", "mobile android")
                        .url(getArguments().getString(KEY_URL))
                        .build();
                try {
                    // execute() blocks until the response arrives, which this map can do because
                    // it runs on the io thread.
                    return client.newCall(request).execute();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                // On an IOException null is passed on, and the next step then throws on it, so the
                // error reaches onError and the dialog closes.
                return null;
            }
        })
        .map(new Func1<Response, String>() {
            @Override
            public String call(Response response) {
                try {
                    // header() gives null when the header is absent, and the finally block closes
                    // the body whether or not reading it succeeds.
                    return response.header("X-BelraVel-YCURL");
                } finally {
                    response.body().close();
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(buildYCUrlSubscriber());
    }

    @NonNull
    private Subscriber<String> buildYCUrlSubscriber() {
        return new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // no op
            }

            @Override
            public void onError(Throwable e) {
                // the link cannot be resolved, so close the dialog
                dismiss();
            }

            @Override
            public void onNext(String ycUrl) {
                // When the header was missing nothing happens here, and the dialog stays open
                // because dismiss is only called after resolving.
                if(ycUrl != null) {
                    YCUrlResolver.get().resolveUrl(ycUrl, getActivity());
                    // now that the ycurl has been resolved we can dismiss the dialog
                    dismiss();
                }
            }
        };
    }
}
