/*
 * Draws a circular countdown dial and counts the remaining seconds down on a background thread.
 * onDraw paints a blue fill, a white disc, a stretched background image, a sector whose sweep is
 * the remaining time as a share of 120 minutes, and a needle rotated to the sector's edge.
 * setWholeTime seeds the remaining time and startCountdown launches a CountDownRunnable that
 * subtracts one second about every second. Both change the remaining time through setTimeLeft,
 * which fires the per-minute listener. The runnable repaints only on whole minutes and posts the
 * end listener to the UI thread once the count passes zero.
 */
package com.jaltelor.limitphonetime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jaltelor.limitphonetime.R;

public class TimerPicker extends View {

    /**
     * Full duration in seconds, as last accepted by setWholeTime; 0 until then.
     */
    private int mWholeTime;
    /**
     * Remaining seconds; written by the countdown thread and read by onDraw to size the sector.
     */
    private int mTimeLeft;
    private boolean mIsBackgroundDrawn;
    private Bitmap mNeedleBitmap;
    private Bitmap mBackgroundBitmap;
    private CountDownRunnable mCountDownRunnable;
    private TimeCounterEndListener mTimeCounterEnd;
    private Paint mPaint;
    /**
     * Sector sweep in degrees, recomputed on each draw: 0 means nothing left and 360 means 120
     * minutes left.
     */
    private float mCurrentAngle;
    private int mWidth;
    private int mHeight;
    private TimeCounterTimeLeftChangeListener mTimeCounterTimeLeftChangeListener;
    private int mNeedleBmWidth;
    private int mNeedleBmHeight;

    private static final String TAG = "TimerPicker";


    public TimerPicker(Context context) {
        super(context);
        findView();
    }

    public TimerPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView();
    }

    public TimerPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findView();
    }

    /**
     * With no time set, the first draw shows an empty sector and the needle at the top.
     */
    private void findView() {
        mWholeTime = 0;
        mTimeLeft = mWholeTime;

        mIsBackgroundDrawn = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*draw bg picture.......... */
        mWidth = getWidth();
        mHeight = getHeight();

        if (mPaint == null) {
            mPaint = new Paint();
        }
        // Clearing first paints each frame from nothing; the layers below are drawn back to front,
        // each covering the one before.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        mPaint.setFilterBitmap(true);// 平滑效果
        canvas.drawColor(getResources().getColor(R.color.common_blue)); // 最底层背景色

        drawWhiteRound(canvas);

        if (mBackgroundBitmap == null) {
            mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.countdown_background);
        }

        // A null source rect stretches the whole image over the view, ignoring its aspect ratio.
        Rect dst = new Rect(0, 0, mWidth, mHeight);
        canvas.drawBitmap(mBackgroundBitmap, null, dst, mPaint);//背景图


        // One full turn stands for 7200 seconds: 1800 seconds left gives 360 * 1800 / 7200 = 90
        // degrees.
        mCurrentAngle = 360f * mTimeLeft / (120f * 60f);
        drawBlueSector(canvas);

        Log.d(TAG, "(onDraw) --- mCurrentAngle = " + mCurrentAngle);

        if (mNeedleBitmap == null) {
            mNeedleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.needle_background);
        }

        // The needle box is a fixed share of the view, so on a 275 pixel wide view it runs from 85
        // to 230 and is 145 pixels long.
        int left = (int) (mWidth * 85 / 275.0f);
        int right = (int) (mWidth * 0.8363637f);
        int top = (int) (mHeight * 0.4681818181818182);
        int bottom = (int) (mHeight * 0.5318181818181819);

        Log.d(TAG, "(onDraw) --- " + "left = " + left + "right = " + right + "top = " + top + "bottom = " + bottom);

        mNeedleBmWidth = right - left;
        mNeedleBmHeight = bottom - top;

        // The scaled copy replaces the field, so the next draw scales this result rather than the
        // decoded image.
        mNeedleBitmap = scaleBitmap(mNeedleBitmap, mNeedleBmWidth, mNeedleBmHeight);//根据比例缩放指针
        drawBitmapRotation(canvas, mNeedleBitmap, (int) mCurrentAngle, mWidth, mHeight);
    }

    /**
     * 画白色的饼
     */
    private void drawWhiteRound(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Style.FILL);
        RectF rect = new RectF();
        // The disc is 350/355 of the view height tall, leaving a strip at the bottom uncovered.
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight() * 350 / 355.0f); // 矩形区域
        canvas.drawOval(rect, mPaint);
    }

    /**
     * 画剩余时间扇形
     */
    private void drawBlueSector(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.time_cover)); // 剩余时间覆盖色
        mPaint.setStyle(Style.FILL); //设置填满
        // Integer inset of 20/350 of the width; a 350 pixel wide view leaves a 20 pixel white ring
        // around the sector.
        int padding = getMeasuredWidth() * 20 / 350;
        RectF rect = new RectF(); // 用于定义的圆弧的形状和大小的界限
        rect.set(padding, padding, getMeasuredWidth() - padding, getMeasuredHeight() * 350 / 355.0f - padding); // 饼型
        // The sector starts at 12 o'clock (-90 degrees), and a negative sweep runs
        // counter-clockwise, so the covered area shrinks back toward the top as time runs out.
        canvas.drawArc(rect, -90, -mCurrentAngle, true, mPaint);
        mPaint.setColor(Color.BLUE); // 设置画笔颜色
    }

    /**
     * 判断是否点击到了指针
     */
    private boolean isInNeedle(float x, float y) {
        // Moves the touch point into coordinates centered on the view; conditionOne bounds its
        // distance from the needle's line, conditionTwo keeps it between two lines across the
        // needle, and both must hold.
        float angle = mCurrentAngle + 90;
        float absX = x - mWidth / 2f;
        float absY = y - mHeight / 2f;
        boolean conditionOne = Math.abs(absY - (Math.tan(angle) * absX)) < mNeedleBmHeight / Math.cos(angle);
        boolean conditionTwo = false;
        double firstValue = -mNeedleBmWidth / (2 * Math.sin(angle));
        double secondValue = firstValue + mNeedleBmWidth * Math.sin(angle);
        if (firstValue > secondValue) {
            if (absY < (-1 / Math.tan(angle) * 1.0 * absX) + firstValue && absY > (-1 / Math.tan(angle) * 1.0 * absX) + secondValue) {
                conditionTwo = true;
            }
        } else {
            if (absY < (-1 / Math.tan(angle) * 1.0 * absX) + secondValue && absY > (-1 / Math.tan(angle) * 1.0 * absX) + firstValue) {
                conditionTwo = true;
            }
        }

        Log.d(TAG, "(isInNeedle) --- conditionOne = " + conditionOne + ";conditionTwo = " + conditionTwo);


        return conditionOne && conditionTwo;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int widthScale, int heightScale) {
        Matrix matrix = new Matrix();
        // Separate x and y factors give exactly the requested size whatever the source's aspect
        // ratio.
        float sx = (widthScale * 1f) / bitmap.getWidth();
        float sy = (heightScale * 1f) / bitmap.getHeight();
        matrix.postScale(sx, sy); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * 绕指针轴心旋转并绘制指针
     */
    private Bitmap drawBitmapRotation(Canvas canvas, Bitmap bm,
                                      int orientationDegree, int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        // The needle turns about a point 145/405 along its width and halfway down its height.
        float pivotX = bm.getWidth() * 145 / 405.0f;
        float pivotY = bm.getHeight() / 2;
        // Positive canvas rotation is clockwise, so angle 0 turns the bitmap 90 degrees
        // counter-clockwise and larger angles turn it further the same way as the sector's sweep.
        matrix.postRotate(-(orientationDegree + 90), pivotX, pivotY);
        // After rotating about the pivot, the translation puts the pivot at the horizontal center
        // and at 175/355 of the height, the middle of the 350/355 tall disc.
        matrix.postTranslate(viewWidth / 2 - pivotX, viewHeight * 175 / 355.0f - pivotY);
        canvas.drawBitmap(bm, matrix, mPaint);
        return null;
    }


    /**
     * Only sets the flag; the counter thread sees it on its next 10 ms check and returns without
     * calling the end listener.
     */
    public void abortCountdown() {
        if (mCountDownRunnable != null && !mCountDownRunnable.isStop())
            mCountDownRunnable.stop();
    }

    public void startCountdown() {

        // Flags any earlier counter to stop before a new thread starts counting the same remaining
        // time.
        abortCountdown();
        mCountDownRunnable = new CountDownRunnable();
        Thread countThread = new Thread(mCountDownRunnable);
        countThread.start();

    }

    public int getWholeTime() {
        return mWholeTime;
    }

    public void setWholeTime(int wholeTime) {
        Log.d(TAG, "(setWholeTime) --- wholeTime = " + wholeTime);
        // Negative values are ignored, keeping the previous duration and remaining time.
        if (wholeTime < 0)
            return;
        mWholeTime = wholeTime;
        // Also resets the remaining time, so a running counter continues from the new value.
        setTimeLeft(mWholeTime);
    }

    private void setTimeLeft(int timeLeft) {
        // Notifies only when the whole minute changes: 120 to 119 goes from minute 2 to 1 and
        // notifies, 119 to 118 does not. Integer division truncates, so 0 to -1 stays in minute 0.
        // From run, the listener is called on the counter thread.
        if (timeLeft / 60 != mTimeLeft / 60 && mTimeCounterTimeLeftChangeListener != null)
            mTimeCounterTimeLeftChangeListener.onTimeLeftChanged(timeLeft);
        mTimeLeft = timeLeft;
    }

    public int getTimeLeft() {
        return mTimeLeft;
    }

    public TimeCounterEndListener getTimeCounterEnd() {
        return mTimeCounterEnd;
    }

    public void setTimeCounterEnd(TimeCounterEndListener timeCounterEnd) {
        this.mTimeCounterEnd = timeCounterEnd;
    }


    public interface TimeCounterEndListener {
        void onCountFinish();
    }

    public TimeCounterTimeLeftChangeListener getTimeCounterTimeLeftChangeListener() {
        return mTimeCounterTimeLeftChangeListener;
    }

    public void setTimeCounterTimeLeftChangeListener(TimeCounterTimeLeftChangeListener timeCounterTimeLeftChangeListener) {
        this.mTimeCounterTimeLeftChangeListener = timeCounterTimeLeftChangeListener;
    }

    public interface TimeCounterTimeLeftChangeListener {
        void onTimeLeftChanged(int newSecond);
    }

    private class CountDownRunnable implements Runnable {
        private volatile boolean isStop;

        @Override
        public void run() {
            // Each pass waits about one second as 100 sleeps of 10 ms so a stop is seen quickly;
            // the loop ends once the count has gone from 0 to -1.
            while (mTimeLeft >= 0) {
                for (int i = 0; i < 100; i++) {
                    if (isStop()) {
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Repaints once per minute, when the value about to be decremented is a multiple
                // of 60; postInvalidate is used because this runs off the UI thread.
                if (mTimeLeft % 60 == 0) {
                    postInvalidate();
                }
                Log.d(TAG, "(run) --- mTimeLeft = " + mTimeLeft);
                setTimeLeft(mTimeLeft - 1);
            }
            // Marks the counter finished so abortCountdown skips it; the end listener is then
            // posted to the UI thread.
            isStop = true;
            if (mTimeCounterEnd != null)
                post(new Runnable() {

                    @Override
                    public void run() {
                        mTimeCounterEnd.onCountFinish();
                    }
                });
        }


        public boolean isStop() {

            return isStop;
        }

        public void stop() {

            this.isStop = true;
        }
    }

}
