package com.belravel.common.android.util;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: events may be posted from any thread; subscribers get them on the main
 * thread.
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    private final Subject<Object, Object> bus = new SerializedSubject<Object, Object>(PublishSubject.create());

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Subscription register(Class<T> eventClass, Action1<T> onEvent) {
        return bus.ofType(eventClass).observeOn(AndroidSchedulers.mainThread()).subscribe(onEvent);
    }
}
