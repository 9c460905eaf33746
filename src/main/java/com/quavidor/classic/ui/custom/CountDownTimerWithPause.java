/*
 * Runs a countdown on the main thread that ticks every interval and can be paused, resumed or
 * moved to a new remaining time. While running it holds the end time in elapsed realtime, and
 * while paused the time left; pause and resume convert between the two. One Runnable is posted and
 * reposted, so removing it stops every pending tick. create() must be called before use.
 */
package com.quavidor.classic.ui.custom;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer that can be paused and resumed, and moved to a new
 * remaining time (after a seek). It is built with {@code new ...(){...}.create()}; with runAtStart
 * false it waits, paused with the full time left, until {@link #resume()}. Once cancelled it
 * never runs again. The finished flag is kept for the owner, which sets it when the time is up.
 * Callbacks run on the main thread.
 */
public abstract class CountDownTimerWithPause {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final boolean mRunAtStart;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTickRunnable = this::onTimerMessage;

    /** Elapsed-realtime at which the countdown ends, while running. */
    private long mStopTimeInFuture;
    /** Time left while paused. */
    private long mPauseTimeRemaining;
    private boolean mRunning;
    private boolean mCancelled;
    private boolean mIsFinished;

    /**
     * @param millisOnTimer     total time of the countdown in ms
     * @param countDownInterval ms between onTick calls
     * @param runAtStart        whether create() also starts the countdown
     */
    public CountDownTimerWithPause(long millisOnTimer, long countDownInterval, boolean runAtStart) {
        mMillisInFuture = millisOnTimer;
        mCountdownInterval = countDownInterval;
        mRunAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Sets the timer up with its full time left, started or paused as the constructor asked.
     */
    public final CountDownTimerWithPause create() {
        // Resets every flag, including cancelled, and sets the time left to the full time, so
        // calling create again restarts the timer from the beginning.
        mHandler.removeCallbacks(mTickRunnable);
        mCancelled = false;
        mIsFinished = false;
        mRunning = false;
        mPauseTimeRemaining = mMillisInFuture;
        if (mRunAtStart) {
            resume();
        }
        return this;
    }

    /**
     * Stops the countdown for good: later resume calls do nothing.
     */
    public final void cancel() {
        mHandler.removeCallbacks(mTickRunnable);
        mRunning = false;
        mCancelled = true;
    }

    public void pause() {
        if (mRunning) {
            // Stores the time left from the end time; for a 10000 ms timer paused 3500 ms after
            // start, 6500 ms are kept.
            mPauseTimeRemaining = timeLeft();
            mRunning = false;
            mHandler.removeCallbacks(mTickRunnable);
        }
    }

    public void resume() {
        // A finished timer has 0 left, so resume does nothing until create or resumeFromPosition
        // gives it time again.
        if (mRunning || mCancelled || mPauseTimeRemaining <= 0) {
            return;
        }
        // Continuing the example, resuming sets the end 6500 ms from now; the first tick is posted
        // at once.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeRemaining;
        mRunning = true;
        mHandler.post(mTickRunnable);
    }

    /**
     * Sets the time left to millisRemaining. A running countdown goes on from there; a paused one
     * stays paused until resume.
     */
    public void resumeFromPosition(long millisRemaining) {
        if (mCancelled) {
            return;
        }
        boolean wasRunning = mRunning;
        // Pending ticks are dropped before the new time is set, so no tick computed from the old
        // end time fires.
        mHandler.removeCallbacks(mTickRunnable);
        mRunning = false;
        mPauseTimeRemaining = millisRemaining;
        if (wasRunning) {
            resume();
        }
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public void setIsFinished(boolean isFinished) {
        mIsFinished = isFinished;
    }

    private long timeLeft() {
        return mRunning ? mStopTimeInFuture - SystemClock.elapsedRealtime() : mPauseTimeRemaining;
    }

    private void onTimerMessage() {
        if (!mRunning) {
            return;
        }
        long millisLeft = timeLeft();
        // At zero or below the timer stops and onFinish is called once; mIsFinished is not set
        // here.
        if (millisLeft <= 0) {
            mRunning = false;
            mPauseTimeRemaining = 0;
            onFinish();
        } else {
            onTick(millisLeft);
            // The delay is capped at the time left so the last step lands at the end: with 2500 ms
            // left and a 1000 ms interval, ticks come at about 2500, 1500 and 500 ms left, then
            // onFinish 500 ms later.
            mHandler.postDelayed(mTickRunnable, Math.min(millisLeft, mCountdownInterval));
        }
    }
}
