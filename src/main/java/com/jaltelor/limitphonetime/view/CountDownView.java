/*
 * Draws a semicircular countdown gauge: an arc bitmap, a ball bitmap placed along the arc
 * according to the current percent, and the time text centered near the bottom. onLayout forces
 * the height to half the width so the arc fills a half circle. Both bitmaps are decoded on the
 * first draw and then reused. Callers set the percent and text, and the new values show on the
 * next onDraw.
 */
package com.jaltelor.limitphonetime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelor.limitphonetime.R;

import java.util.Calendar;

public class CountDownView extends View {
    private Paint mPaint;
    private int mWidth, mHeight;
    private int mPercent;//当前百分比
    private Calendar mStartTime;
    private Calendar mEndTime; // endTime
    private String mCurrentTimeString; //时间

    private Context mContext;

    /**
     * 球
     */
    private Bitmap mBallBackground;
    /**
     * 进度条
     */
    private Bitmap mCountDownBackground;

    public CountDownView(Context context) {
        super(context);
        findView(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findView(context);
    }

    private void findView(Context context) {
        mPaint = new Paint();
        mCurrentTimeString = "";
        // The ball starts near the right end of the arc, because percent 0 is the right end and
        // 100 is the left.
        mPercent = 1;
        mContext = context;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取自定义View的宽高
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sets the measured height to half the width after layout, and mHeight follows it.
        setMeasuredDimension(getWidth(), getWidth() / 2);//半圆
        mWidth = getWidth();
        mHeight = getWidth() / 2;//半圆
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: for width 400, ballRadius is 10 and bridgeRadius is 190, which keeps the ball
        // inside both side edges.
        int ballRadius = mWidth / 40;
        int bridgeRadius = mWidth / 2 - ballRadius;
        //绘制背景
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setAntiAlias(true);  //抗锯齿
        mPaint.setFilterBitmap(true);  //对位图进行滤波处理
        canvas.drawColor(Color.WHITE);

        if(mCountDownBackground == null) {
            mCountDownBackground = BitmapFactory.decodeResource(getResources(), R.drawable.count_down_arc);
        }
            // The arc spans from ballRadius to width minus ballRadius horizontally and ends at
            // half the width, which is the bottom of the half circle.
            Rect viewRect = new Rect(ballRadius, ballRadius, mWidth - ballRadius, mWidth / 2);
            canvas.drawBitmap(mCountDownBackground, null, viewRect, mPaint); //画背景

        // 计算当前百分比球的位置 角度转化弧度
        double angle = mPercent * 180 / 100f * 3.14 / 180;
        int ballX = (int) (bridgeRadius * Math.cos(angle) + mWidth / 2);
        int ballY = mHeight - (int) (bridgeRadius * Math.sin(angle));
        // At percent near 0 or 100 the sine is about 0, which would put the ball center on the
        // bottom edge. Clamping keeps the whole ball visible.
        if(ballY > mHeight - ballRadius) {
            ballY = mHeight - ballRadius;
        }

        if(mBallBackground == null) {
            mBallBackground = BitmapFactory.decodeResource(getResources(), R.drawable.count_down_ball);
        }
            Rect ballRect = new Rect(ballX- ballRadius, ballY- ballRadius, ballX + ballRadius, ballY + ballRadius);
            canvas.drawBitmap(mBallBackground, null, ballRect, mPaint); //画球

        //绘制文字
        int textSize = mWidth / 7;
        mPaint.setTextSize(textSize);
        mPaint.setColor(getResources().getColor(R.color.main_color));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits at 11/12 of the height, so the text sits inside the bottom of the arc.
        canvas.drawText(mCurrentTimeString, mWidth / 2, mHeight * 11 / 12, mPaint);
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        // Does not call invalidate, so the caller must trigger a redraw to see the new position.
        this.mPercent = percent;
    }

    public String getCurrentTimeString() {
        return mCurrentTimeString;
    }

    public void setCurrentTimeString(String currentTimeString) {
        this.mCurrentTimeString = currentTimeString;
    }
}
