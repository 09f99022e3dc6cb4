/*
 * Polls a condition, draining the main looper before each check so that results background threads
 * post there get delivered. After ten seconds it fails, and an exception thrown by the condition
 * becomes an AssertionError labelled with what was awaited.
 */
package com.sina.wabei;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper until a condition that background threads bring about holds. */
public final class Await {

    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The 20 ms sleep gives worker threads time to progress between looper drains.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
