package com.dalritec.srl;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets the app's AsyncTasks, the broadcasts they send and the posts they make run to the end. */
final class Await {

    static void settle() throws InterruptedException {
        // Six rounds, because finished work may post or broadcast more. Each round drains the
        // executor, then the main looper.
        for (int i = 0; i < 6; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
