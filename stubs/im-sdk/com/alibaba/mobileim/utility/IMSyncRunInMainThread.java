package com.alibaba.mobileim.utility;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** Runs a task on the main thread and returns once it has run. */
public class IMSyncRunInMainThread {
    public void syncRun(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
