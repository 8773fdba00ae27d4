/*
 * Runs one shade session: it shows the chosen background, counts down the length stored in
 * GlobalApplication, and on completion or a quit tap opens ResultActivity and finishes. In
 * supervised mode it raises the stored session count, marks the session unfinished, watches
 * battery changes until the end, and may then ask the backend to refund the deposit. endSession is
 * the single exit path, and it returns early once the activity is finishing, so the quit tap and
 * the countdown end cannot both run it.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.R;
import com.jaltelor.limitphonetime.receiver.BatteryReceiver;
import com.jaltelor.limitphonetime.util.CountDownTask;
import com.jaltelor.limitphonetime.view.CountDownView;
import com.jaltelor.limitphonetime.wxapi.ResultActivity;

import java.io.File;
import java.util.Locale;

/**
 * 遮罩界面：显示选择的遮罩图片并倒计时，结束或退出后显示结果界面
 */
public class ShadesActivity extends Activity {
    private ImageView mShadeImg;
    private CountDownView mCountDownView;
    private Button mQuitButton;

    private GlobalApplication mApplication;
    private CountDownTask mCountDownTask;
    private BatteryReceiver mBatteryReceiver;
    private boolean mIsPay;
    private int mTotalSecs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shades_layout);
        mApplication = (GlobalApplication) getApplication();
        // Defaults to false, so an intent without the extra starts an unsupervised session.
        mIsPay = getIntent().getBooleanExtra("isPay", false);
        findView();
        setListener();
        startCountdown();
    }

    private void findView() {
        mShadeImg = (ImageView) findViewById(R.id.shades_bg_img);
        mCountDownView = (CountDownView) findViewById(R.id.count_down_view);
        mQuitButton = (Button) findViewById(R.id.quit_button);

        // 与遮罩设置界面相同：空为默认图片，数字为提供的图片索引，其他为文件路径
        mShadeImg.setImageResource(mApplication.getDefaultShadeBgRes());
        // The default image is already set, so an out-of-range index such as "-1" or a file that
        // fails to decode leaves the default showing.
        String selShadeBg = mApplication.getSp().getString("SEL_SHADE_BG", "");
        if (!TextUtils.isEmpty(selShadeBg)) {
            try {
                int index = Integer.parseInt(selShadeBg);
                if (index >= 0 && index < CurrentShadeActivity.DefaultImgArray.length) {
                    mShadeImg.setImageResource(CurrentShadeActivity.DefaultImgArray[index]);
                }
            } catch (NumberFormatException e) {
                // Any non-numeric value is treated as a file path and decoded with the screen's
                // width and height passed in; a null bitmap keeps the default.
                Bitmap shadeBitmap = CurrentShadeActivity.decodeFile(new File(selShadeBg),
                        mApplication.getScreenWidth(this), mApplication.getScreenHeight(this));
                if (shadeBitmap != null) {
                    mShadeImg.setImageBitmap(shadeBitmap);
                }
            }
        }
    }

    private void setListener() {
        mQuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSession(false);
            }
        });
    }

    private void startCountdown() {
        if (mIsPay) {
            // 监督模式：次数加一，本次未完成；监听电量
            SharedPreferences sp = mApplication.getSp();
            // commit is synchronous, so endSession later reads the raised count; the first
            // supervised session therefore reads 1.
            sp.edit().putInt(getString(R.string.PAY_TIME), sp.getInt(getString(R.string.PAY_TIME), 0) + 1)
                    .putBoolean(getString(R.string.IS_FINISH_PAY_MODE), false)
                    .commit();
            mBatteryReceiver = new BatteryReceiver();
            // Registered only in supervised mode, which is why endSession unregisters it only when
            // it is non-null.
            registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // Example: 1 h 30 min gives 3600 + 1800 = 5400 seconds.
        mTotalSecs = mApplication.getShadeHour() * 3600 + mApplication.getShadeMinute() * 60;
        // Shows the full length at once, before the first tick arrives.
        showTimeLeft(mTotalSecs * 1000);
        mCountDownTask = new CountDownTask();
        // 回调在倒计时线程中
        mCountDownTask.setOnProgressListener(new CountDownTask.OnProgressListener() {
            @Override
            public void onUpdate(final int millisLeft) {
                // Views may only be touched on the main thread, so each update is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTimeLeft(millisLeft);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endSession(true);
                    }
                });
            }
        });
        // Takes whole seconds, while the updates report milliseconds.
        mCountDownTask.startCountdown(mTotalSecs);
    }

    private void showTimeLeft(int millisLeft) {
        // Example: 3,723,000 ms left gives 3723 s, shown as 01:02:03; with 5400 s in total the
        // percent is 372300 / 5400 = 68 after integer division.
        int secsLeft = millisLeft / 1000;
        mCountDownView.setCurrentTimeString(String.format(Locale.US, "%02d:%02d:%02d", secsLeft / 3600, secsLeft / 60 % 60, secsLeft % 60));
        // A zero-length session would divide by zero, so it shows 0 percent instead.
        mCountDownView.setPercent(mTotalSecs == 0 ? 0 : secsLeft * 100 / mTotalSecs);
        mCountDownView.invalidate();
    }

    /**
     * @param isSuccessFinish 倒计时结束为true，中途退出为false
     */
    private void endSession(boolean isSuccessFinish) {
        // The first call runs finish(), so a second call from the quit tap or the countdown end
        // does nothing and the receiver is not unregistered twice.
        if (isFinishing()) {
            return;
        }
        mCountDownTask.stopCountdown();
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
        SharedPreferences sp = mApplication.getSp();
        // Read after startCountdown's increment, so the count includes this session.
        int payTime = sp.getInt(getString(R.string.PAY_TIME), 0);
        if (mIsPay && isSuccessFinish) {
            sp.edit().putBoolean(getString(R.string.IS_FINISH_PAY_MODE), true).commit();
        }
        // 坚持到结束，或第一次使用监督模式时，退还监督金
        if (mIsPay && (isSuccessFinish || payTime == 1)) {
            // For example, a second supervised session quit early has payTime 2 and gets no
            // refund. With a null callback, refundDepositTask closes the response itself.
            mApplication.refundDepositTask(null);
        }

        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("is_success_finish", isSuccessFinish);
        intent.putExtra("IS_PAY_MODE", mIsPay);
        intent.putExtra("PAY_TIME", payTime);
        startActivity(intent);
        finish();
    }
}
