/*
 * Measures wall-clock milliseconds from construction until stop, and logs them at error level as
 * "message: N ms".
 */
package com.zenririx.android.zenririx.utils;

import android.util.Log;

public class ExecutionTimer {

    private long startTime;

    public ExecutionTimer() {
        start();
    }

    private void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Can be called more than once; each call measures from the moment of construction.
     */
    public void stop(String logTag, String message) {
        printElapsedTime(logTag, message, System.currentTimeMillis() - startTime);
    }

    private void printElapsedTime(String logTag, String message, long millis) {
        Log.e(logTag, message + ": " + millis + " ms");
    }

}
