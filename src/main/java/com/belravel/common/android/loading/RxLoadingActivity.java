/*
 * Ties each load to an RxJava subscription. loadData cancels any earlier one and shows the
 * spinner. On an io thread, each URL the observable emits becomes a blocking GET whose bytes are
 * parsed and passed to T's Node constructor. The result or error reaches the main thread, where
 * the spinner is hidden.
 */
package com.belravel.common.android.loading;

import android.os.Bundle;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.fenbenor.cavaliers.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A screen that shows one feed document as a T: the URL comes from getLoadingUrlObservable, the
 * XML is read into T through its constructor T(Node) on an io thread, and onDataAvailable gets it on
 * the main thread. onCreate loads once; loadData loads again.
 */
public abstract class RxLoadingActivity<T> extends YinzMenuActivity {

    /**
     * The current load, kept so that loadData or onDestroy can unsubscribe it and stop a stale
     * result from reaching the screen.
     */
    private Subscription loading;

    protected abstract rx.Observable<String> getLoadingUrlObservable();

    protected abstract Class<T> getClazz();

    protected abstract void onDataAvailable(T data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    protected void loadData() {
        if (loading != null) loading.unsubscribe();
        showSpinner();
        loading = getLoadingUrlObservable()
                .map(url -> {
                    Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, false);
                    Node node = connection.dataValid ? NodeFactory.nodeFromBytes(connection.data) : null;
                    // A failed request or unparsable bytes become an error whose message is the
                    // connection's error text, which the error handler shows in the popup.
                    if (node == null) throw new IllegalStateException(Connection.errorPopupMessage(connection));
                    try {
                        // getConstructor finds only a public constructor taking exactly a Node.
                        // Without one, the reflective failure becomes an error and reaches the
                        // popup.
                        return getClazz().getConstructor(Node.class).newInstance(node);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Runs once per emitted URL, so an observable that emits several URLs calls
                    // onDataAvailable once for each document.
                    hideSpinner();
                    onDataAvailable(data);
                }, e -> {
                    hideSpinner();
                    DLog.e("Error loading", e);
                    Popup.popup(this, getString(R.string.loading_error_title), e.getMessage());
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before super so that no result or popup arrives after the screen is torn
        // down.
        if (loading != null) loading.unsubscribe();
        super.onDestroy();
    }
}
