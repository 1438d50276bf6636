package com.ixsalin.iptv.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.nn.lpop.BackgroundTask;

/** Runs the app's background work to the end in tests: the worker queue, then the main looper. */
public final class Tasks {
    private Tasks() {
    }

    /** Lets every queued BackgroundTask (and the tasks their results start) finish. */
    public static void drain() {
        // Ten rounds follow results that queue further tasks up to that many levels deep.
        for (int round = 0; round < 10; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            new BackgroundTask<Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    latch.countDown();
                    return null;
                }
            }.execute();
            try {
                // The result of await is not checked: after 20 s the round goes on even if the
                // marker never ran.
                latch.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the onPostExecute callbacks and other work posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drains until the condition holds (for work that waits on the network). */
    public static void until(BooleanSupplier condition) {
        // The 20 s limit is checked only between drains, so one long drain can run past it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            drain();
        }
    }
}
