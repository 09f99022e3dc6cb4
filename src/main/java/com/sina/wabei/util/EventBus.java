package com.sina.wabei.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus on an RxJava subject. Sticky: a new subscriber first gets the last event
 * posted of its type, then the ones posted after it subscribes (callers post the download
 * listener right after starting DownSerivce, before the service subscribes).
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * Serialized so that post may be called from any thread.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private final Map<Class<?>, Object> lastEvents = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        // Keeps one event per exact class; a later post replaces it. A null event throws here.
        lastEvents.put(event.getClass(), event);
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // Deferred so the last event is read at subscribe time, not when toObservable is called.
        return Observable.defer(() -> {
            Object last = lastEvents.get(type);
            Observable<T> events = bus.ofType(type);
            // The replay matches the exact class only, while ofType also passes live subclasses.
            return last == null ? events : events.startWith(type.cast(last));
        });
    }
}
