/*
 * Runs a countdown in whole seconds on a background thread that ticks once per second and reports
 * the remaining milliseconds to a listener. When the count runs out it calls onFinish, unless it
 * was stopped first. startCountdown stops any previous runnable, then starts a fresh one and
 * records a wall-clock end time. correctTimeMillsLeft compares that end time with the tick count
 * and resets the count when the two differ by 2000 ms or more. This keeps the reported time in
 * line with the clock even when sleep-based ticks lag. The listener field is read on the worker
 * thread and written by callers.
 */
package com.jaltelor.limitphonetime.util;

import android.util.Log;

import java.util.Calendar;

public class CountDownTask {

    CountdownRunnable mCountDownRunnable;
    Thread mCountDownThread;
    private int timeLeft;
    private int totalTimeSecs;
    private OnProgressListener mOnProgressListener;
    private Calendar mEndTime; // endTime



    public void startCountdown(int totalSecs) {
        if (mCountDownRunnable != null) {
            mCountDownRunnable.stop();
        }
        totalTimeSecs = totalSecs;
        // Each start gets a new runnable. The old thread is only flagged, so it leaves its loop
        // after the current sleep without calling onFinish.
        mCountDownRunnable = new CountdownRunnable();
        mCountDownRunnable.setTime(totalSecs);
        mCountDownThread = new Thread(mCountDownRunnable);
        mCountDownThread.start();
        mEndTime = Calendar.getInstance();
        mEndTime.add(Calendar.SECOND, totalSecs);
    }

    public void stopCountdown() {
        if (mCountDownRunnable != null) {
            mCountDownRunnable.stop();
        }
    }

    public void init() {
        if (mCountDownRunnable != null) {
            mCountDownRunnable.stop();
        }
    }

    /**
     * Returns -1 when no countdown was started or the runnable has stopped. Otherwise it returns
     * the remaining milliseconds, floored at 0, and passes them on for resync. Example: end time
     * 30 s from now gives 30000; if the ticks show 35000, the gap is 5000, so circlesLeft is reset
     * to 30.
     */
    public long correctTimeMillsLeft() {
        long timeLeft = -1;
        if (mEndTime != null) {
            if(mCountDownRunnable == null) {
                Log.e(getClass().getName(), "(correctTimeMillsLeft) --- mCountDownRunnable is null");
            } else if (!mCountDownRunnable.isStop) {
                timeLeft = mEndTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                Log.d(getClass().getName(), "fortest (correctTimeMillsLeft) --- " + timeLeft);
                timeLeft = timeLeft < 0 ? 0 : timeLeft;
                mCountDownRunnable.correctTimeMillsLeft(timeLeft);
            }
        }
        return timeLeft;
    }


    class CountdownRunnable implements Runnable {

        public static final int CIRCLE_TIME = 1000;
        private int circleNum = 0;
        private int circlesLeft = 0;
        private volatile boolean isStop;

        public void stop() {
            this.isStop = true;
        }

        @Override
        public void run() {
            // Example: setTime(5) gives 5 circles, so onUpdate receives 4000, 3000, 2000, 1000 and
            // 0, one per second, and then onFinish is called.
            while (!isStop && circlesLeft > 0) {
                try {
                    Thread.sleep(CIRCLE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Shares the lock with correctTimeMillsLeft, so a decrement and a resync cannot
                // interleave.
                synchronized (this) {
                    circlesLeft--;
                }
                if (isStop) {
                    break;
                } else if (mOnProgressListener != null) {
                    // A resync to 0 that lands between the loop check and the decrement would
                    // leave -1 here.
                    if(circlesLeft < 0) {
                        circlesLeft = 0;
                    }
                    mOnProgressListener.onUpdate(circlesLeft * CIRCLE_TIME);
                }
            }
            if(mOnProgressListener != null && !isStop) {
                mOnProgressListener.onFinish();
            }
            // Once marked stopped, getTimeLeft reports 0 and the outer correctTimeMillsLeft
            // returns -1.
            isStop  = true;
        }

        public void setTime(int totalSecs) {
            // With CIRCLE_TIME at 1000 this equals totalSecs. totalSecs must stay at or below
            // 2147483 for the int product to fit.
            circleNum =  totalSecs * 1000 / CIRCLE_TIME;
            circlesLeft = circleNum;
        }

        public synchronized void correctTimeMillsLeft(long timeLeft) {
            Log.d(getClass().getName(), "fortest (correctTimeMillsLeft) --- " + timeLeft);
            // Gaps under 2000 ms are ignored. Larger ones truncate to whole circles, so 2999 ms
            // becomes 2.
            if (Math.abs(timeLeft - getTimeLeft()) < 2000) {
                Log.d(getClass().getName(), "fortest (correctTimeMillsLeft) --- Math.abs(timeLeft - getTimeLeft()) < 2000");
            } else {
                Log.d(getClass().getName(), "fortest (correctTimeMillsLeft)" + "before" + " --- " + getTimeLeft());
                circlesLeft = (int)(timeLeft / CIRCLE_TIME);
                Log.d(getClass().getName(), "fortest (correctTimeMillsLeft)" + "after" + " --- " + getTimeLeft());
                Log.d(getClass().getName(), "fortest (correctTimeMillsLeft) --- " + circlesLeft);
            }

        }

        public int getTimeLeft() {
            return isStop ? 0 : (circlesLeft * CIRCLE_TIME);
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    public int getTimeLeft(){
        return mCountDownRunnable == null ? 0 : mCountDownRunnable.getTimeLeft();

    }
    public interface OnProgressListener {
        void onUpdate(int millisLeft);

        void onFinish();
    }

}
