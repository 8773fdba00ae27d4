/*
 * Static helpers that convert dp to pixels and show a short toast from any thread.
 */
package com.jaltelor.limitphonetime.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltelor.limitphonetime.Application.GlobalApplication;

public class Utility {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 可在任意线程调用，提示总在主线程显示
     */
    public static void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application as its context, so GlobalApplication must have been created
                // before the posted task runs.
                Toast.makeText(GlobalApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
