/*
 * Watches battery-level broadcasts and, while GlobalApplication holds a RefundBean, reports the
 * low-power state to the server. onReceive ignores repeated levels, sets mIsLowPower at 2 percent
 * or below and clears it on recovery; only these cases call requestLowPowerToServer. That method
 * queues work on the app's single-thread executor, which posts a form through the shared OkHttp
 * client and, on a response, stores the flag under LOW_POWER in the config.txt preferences.
 */
package com.jaltelor.limitphonetime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.beans.RefundBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BatteryReceiver extends BroadcastReceiver {
    private static final String TAG = "BatteryReceiver";


    private boolean mIsLowPower = false;
    /**
     * Starts at 0, so a first reading of 0 counts as unchanged and is ignored.
     */
    private int mLastPower = 0;
    /**
     * The queued task reads this field when it runs, not when it is queued.
     */
    private int currentPower;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The level extra is read with 0 as the fallback when it is absent.
        currentPower = intent.getExtras().getInt("level", 0);
        Log.d(this.getClass().getName(), "fortest (onReceive) ---before " + currentPower);
        if (mLastPower == currentPower) {
            return;
        } else {
            mLastPower = currentPower;
        }
        // Above 2 counts as normal. For example, 3 while not low returns early; 3 after being low
        // clears the flag and reports; 2 or 1 sets the flag and reports on each change.
        if (currentPower > 2) {
            if (!mIsLowPower) {

                return;
            } else {
                mIsLowPower = false;
            }
        } else {
            mIsLowPower = true;
        }

        // A null RefundBean means no order is being monitored, so nothing is sent.
        if (GlobalApplication.getInstance().getRefundBean() == null) {
            Log.e(TAG, "(onReceive) --- not in monitor mode");
        } else {
            requestLowPowerToServer();

        }

    }


    private void requestLowPowerToServer() {
        GlobalApplication.getInstance().singleThreadOrderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RefundBean refundBean = GlobalApplication.getInstance().getRefundBean();
                // Checked again because the bean can change between queuing and running.
                if (refundBean == null) {
                    Log.e(TAG, "(onReceive) --- not in monitor mode");
                    return;
                }

                Log.d(TAG, "onReceive) --- low power 当前电量：" + currentPower + "%" + "mIsLowPower" + mIsLowPower);

                //向服务器上报当前电量状态
                String bizContent = GlobalApplication.getInstance().getBizContentForRefund();
                Log.d(TAG, "refund: bizContent = " + bizContent);


                RequestBody requestBody = new FormBody.Builder()
                        .add("out_trade_no", refundBean.out_trade_no)
                        .add("biz_content", bizContent)
                        .add("power", String.valueOf(currentPower))
                        .build();

                //创建一个Request
                final Request request = new Request.Builder()
                        .url(GlobalApplication.getInstance().getServerUrl() + "/day0901/LowPowerState")
                        .post(requestBody)
                        .build();

                // enqueue runs the call on OkHttp's own threads, so this executor task finishes
                // before the response arrives.
                GlobalApplication.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "(onFailure) --- mOkHttpClient");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() consumes the response body, which can be read only once.
                        Log.d(TAG, "(onResponse) ---mOkHttpClient" + response.body().string());
                        SharedPreferences sharedPreferences = GlobalApplication.getInstance().getApplicationContext()
                                .getSharedPreferences("config.txt", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stores the flag as it stands when the response arrives; commit writes
                        // synchronously on the callback thread.
                        editor.putBoolean("LOW_POWER", mIsLowPower);
                        editor.commit();
                    }
                });
            }
        });
    }


}
