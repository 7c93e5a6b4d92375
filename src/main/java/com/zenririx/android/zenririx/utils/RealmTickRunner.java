package com.zenririx.android.zenririx.utils;

import android.os.Handler;
import android.os.Looper;

import io.realm.Realm;

/**
 * Calls a Tick on the main thread at a fixed interval, each time with a Realm of its own that is
 * closed after the tick, so the tick never depends on a screen's Realm being open.
 */
public class RealmTickRunner {

    public interface Tick {
        void onTick(Realm realm);

        void onStop();
    }

    private final long mIntervalMs;
    private final Tick mTick;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            Realm realm = Realm.getDefaultInstance();
            try {
                mTick.onTick(realm);
            } finally {
                realm.close();
            }
            if (mRunning) {
                mHandler.postDelayed(this, mIntervalMs);
            }
        }
    };

    public RealmTickRunner(long intervalMs, Tick tick) {
        mIntervalMs = intervalMs;
        mTick = tick;
    }

    /**
     * The first tick comes after delayMs, the next ones every interval.
     */
    public void start(long delayMs) {
        mRunning = true;
        mHandler.postDelayed(mTickRunnable, delayMs);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTickRunnable);
        mTick.onStop();
    }
}
