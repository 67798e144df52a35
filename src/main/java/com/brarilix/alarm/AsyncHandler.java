/*
 * One thread named AsyncHandler starts when the class loads and runs the posted Runnables one at a
 * time, in order; nothing in the class ever stops it.
 */
package com.brarilix.alarm;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work for the receivers on one background thread.
 */
public class AsyncHandler {
    private static final HandlerThread sHandlerThread = new HandlerThread("AsyncHandler");
    private static final Handler sHandler;

    static {
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    private AsyncHandler() {
    }
}
