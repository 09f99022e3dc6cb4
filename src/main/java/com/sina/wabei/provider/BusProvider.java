/*
 * Routes events through one shared Otto bus via static methods that ignore null arguments. The bus
 * accepts calls from any thread, but post moves events posted off the main thread onto the main
 * looper, so subscribers are invoked on the main thread; register and unregister pass straight
 * through.
 */
package com.sina.wabei.provider;

import android.os.Handler;
import android.os.Looper;

import com.sina.wabei.util.LogUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {

    private static final AndroidBus BUS = new AndroidBus();

    private BusProvider() {
        // No instances.
    }

    public static void post(Object obj) {
        if (obj != null) {
            BUS.post(obj);
        }

    }

    public static void regist(Object obj) {
        if (obj != null) {
            BUS.register(obj);
        }
    }

    public static void unregist(Object obj) {
        if (obj != null) {
            BUS.unregister(obj);
        }
    }

    public static class AndroidBus extends Bus {

        private final Handler mainThread = new Handler(Looper.getMainLooper());

        public AndroidBus() {
            // ThreadEnforcer.ANY turns off Otto's own thread check; thread handling is done in
            // post instead.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            LogUtils.log("Post_Event:" + event.getClass().getSimpleName() + " Thread:" + Thread.currentThread().getName());
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // Re-enters post on the main thread, so the event is logged twice: once here and
                // once just before dispatch.
                mainThread.post(() -> post(event));
            }
        }

        @Override
        public void register(Object object) {
            super.register(object);
        }

        @Override
        public void unregister(Object object) {
            super.unregister(object);
        }
    }
}
