/*
 * Holds state shared across the app: a static handle to itself set in onCreate, the preference
 * store for settings and the supervision bill, one OkHttp client, and the hour and minute of the
 * current shade session. The shade screen reads the session length that setShadeTime stores. The
 * stored bill feeds both getRefundBean and the refund request. refundDepositTask posts the bill to
 * the backend, and on a successful reply it wipes the bill keys and the cached bean, so the next
 * read rebuilds from the now-empty preferences.
 */
package com.jaltelor.limitphonetime.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jaltelor.limitphonetime.activity.CurrentShadeActivity;
import com.jaltelor.limitphonetime.beans.RefundBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局Application：config.txt 设置、共享的网络客户端、本次遮罩时长和监督金账单
 */
public class GlobalApplication extends Application {
    /** config.txt 中保存后台地址的key，默认是代码原来写的地址 */
    public static final String SERVER_URL = "SERVER_URL";
    private static final String DEFAULT_SERVER_URL = "http://192.168.1.2";

    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static GlobalApplication sInstance;

    /** 按顺序执行上报任务的单线程池 */
    public final ExecutorService singleThreadOrderExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shared by refundDepositTask and by every caller of getOkHttpClient.
     */
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * Written only by setShadeTime; both stay zero until it is called.
     */
    private int mShadeHour;
    private int mShadeMinute;
    /**
     * Built on first use by getRefundBean and reset to null after a successful refund.
     */
    private RefundBean mRefundBean;

    public static GlobalApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The argument is a SharedPreferences file name, not a text file; every caller reads and
     * writes the same private store.
     */
    public SharedPreferences getSp() {
        return getSharedPreferences("config.txt", MODE_PRIVATE);
    }

    public String getServerUrl() {
        return getSp().getString(SERVER_URL, DEFAULT_SERVER_URL);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public int getDefaultShadeBgRes() {
        return CurrentShadeActivity.DefaultImgArray[0];
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public void setShadeTime(int hour, int minute) {
        mShadeHour = hour;
        mShadeMinute = minute;
    }

    public int getShadeHour() {
        return mShadeHour;
    }

    public int getShadeMinute() {
        return mShadeMinute;
    }

    /**
     * 第一次取时由保存的账单生成
     */
    public RefundBean getRefundBean() {
        // The cache means later edits to the bill keys are not seen until a successful refund
        // clears it.
        if (mRefundBean == null) {
            mRefundBean = getStoredBill();
        }
        return mRefundBean;
    }

    public String getBizContentForRefund() {
        // Reads the preferences afresh instead of using the cached bean; absent keys become empty
        // strings in the JSON.
        return new Gson().toJson(getStoredBill());
    }

    private RefundBean getStoredBill() {
        SharedPreferences sp = getSp();
        // Missing keys default to empty strings, so a cleared bill yields a bean with empty
        // fields, never null.
        return new RefundBean(sp.getString("OUT_TRADE_NO", ""), sp.getString("BILL_NUM", ""), sp.getString("REFUND_AMOUNT", ""));
    }

    /**
     * 请求后台退还保存的账单，成功后清除账单
     * @param callback 不为null时被告知结果
     */
    public void refundDepositTask(final Callback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("out_trade_no", getSp().getString("OUT_TRADE_NO", ""))
                .add("biz_content", getBizContentForRefund())
                .build();
        Request request = new Request.Builder()
                .url(getServerUrl() + "/day0901/Refund")
                .post(formBody)
                .build();
        // Both callbacks run on an OkHttp background thread, not the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Any 2xx reply clears the bill. commit writes synchronously, so the keys are
                    // gone before the caller's callback runs. A failure or a non-2xx reply keeps
                    // the bill for another try.
                    getSp().edit().remove("BILL_NUM").remove("OUT_TRADE_NO").remove("REFUND_AMOUNT").commit();
                    mRefundBean = null;
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    // With no caller, the response is closed here so its connection is released.
                    response.close();
                }
            }
        });
    }
}
