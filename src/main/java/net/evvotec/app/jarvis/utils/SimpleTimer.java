/*
 * Repeats onTimer() on the main looper by posting one Runnable that re-posts itself. The period is
 * stored in a field, so each restart sets a new one, and stop() removes whatever tick is pending.
 */
package net.evvotec.app.jarvis.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTimer() on the main thread every period until stop().
 */
public abstract class SimpleTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int periodMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before onTimer() runs, so a stop() called from inside
            // onTimer() removes it and the chain ends.
            handler.postDelayed(this, periodMillis);
            onTimer();
        }
    };

    public abstract void onTimer();

    public void start(int periodMillis) {
        startDelayed(periodMillis, periodMillis);
    }

    public void startDelayed(int periodMillis, int firstDelayMillis) {
        // Stopping first means repeated starts never leave two chains of ticks running at once.
        stop();
        this.periodMillis = periodMillis;
        // The first call comes after firstDelayMillis, and later calls come every periodMillis.
        handler.postDelayed(tick, firstDelayMillis);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
