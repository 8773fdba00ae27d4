/*
 * Robolectric tests for behaviour driven by broadcasts, and for the refund call. A supervised
 * ShadesActivity reports to the mock backend when the battery crosses a low level. A next-profile
 * broadcast steps the stored profile and its shade values. refundDepositTask clears the stored
 * bill only after a successful reply. Each test gets a fresh MockWebServer that is shut down
 * afterwards, and broadcasts are delivered by idling the main looper.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.activity.ShadesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aSupervisedSessionReportsCrossingsOfTheLowBatteryLevel() throws Exception {
        server.start();
        TestSupport.useBackend(server);
        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        sp.edit().putString("OUT_TRADE_NO", "o1").putString("BILL_NUM", "b1").putString("REFUND_AMOUNT", "1.00").commit();
        // A one-minute session, long enough to outlast the battery checks below.
        GlobalApplication.getInstance().setShadeTime(0, 1);
        // isPay true makes the activity register its battery receiver.
        Robolectric.buildActivity(ShadesActivity.class, new Intent().putExtra("isPay", true)).setup();

        battery(50);
        // A normal level at the start sends no report.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        // A reply is queued just before each expected report.
        server.enqueue(new MockResponse().setBody("ok"));
        battery(2);
        RecordedRequest low = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/day0901/LowPowerState", low.getPath());
        String body = low.getBody().readUtf8();
        // The body carries the bill's out_trade_no first and the battery level last.
        assertTrue(body, body.startsWith("out_trade_no=o1&") && body.endsWith("&power=2"));
        // The flag is set asynchronously, so the test waits for it.
        TestSupport.await(() -> sp.getBoolean("LOW_POWER", false));

        server.enqueue(new MockResponse().setBody("ok"));
        // Rising back to 40 is reported and clears the flag.
        battery(40);
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().endsWith("&power=40"));
        TestSupport.await(() -> !sp.getBoolean("LOW_POWER", true));
        // Staying above the low level sends nothing, so only crossings are reported.
        battery(60);
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void theNextProfileCommandSwitchesAndWraps() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putInt("pref_key_profile", 1).commit();
        // The explicit package sends the broadcast to the app's own receiver.
        Intent command = new Intent("com.jaltelor.limitphonetime.action.NEXT_PROFILE").setPackage(app.getPackageName());

        app.sendBroadcast(command);
        // Idling the main looper delivers the broadcast before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        // From profile 1 the command moves to 2 and writes that profile's dim, intensity and
        // color.
        assertEquals(2, sp.getInt("pref_key_profile", -1));
        assertEquals(78, sp.getInt("pref_key_dim", -1));
        assertEquals(60, sp.getInt("pref_key_intensity", -1));
        assertEquals(20, sp.getInt("pref_key_color", -1));

        app.sendBroadcast(command);
        shadowOf(Looper.getMainLooper()).idle();
        // From 2 it wraps back to 1, whose dim is 40.
        assertEquals(1, sp.getInt("pref_key_profile", -1));
        assertEquals(40, sp.getInt("pref_key_dim", -1));
    }

    @Test
    public void aRefundClearsTheBillOnlyWhenTheBackendAccepts() throws Exception {
        // The first reply fails with 500 and the second succeeds; they are served in this order.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("refunded"));
        server.start();
        TestSupport.useBackend(server);
        GlobalApplication app = GlobalApplication.getInstance();
        SharedPreferences sp = app.getSp();
        sp.edit().putString("OUT_TRADE_NO", "o1").putString("BILL_NUM", "b1").putString("REFUND_AMOUNT", "1.00").commit();
        // The first read builds the bean from the stored bill and caches it.
        assertEquals("b1", app.getRefundBean().trade_no);

        refund(app);
        RecordedRequest refused = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/day0901/Refund", refused.getPath());
        // biz_content is the bill as JSON, form-encoded after out_trade_no.
        assertEquals("out_trade_no=o1&biz_content=" + java.net.URLEncoder.encode(
                "{\"out_trade_no\":\"o1\",\"trade_no\":\"b1\",\"refund_amount\":\"1.00\"}", "UTF-8"), refused.getBody().readUtf8());
        // A 500 reply leaves the bill in place.
        assertEquals("b1", sp.getString("BILL_NUM", ""));

        refund(app);
        // The callback runs after the synchronous commit, so the keys are already gone here.
        assertFalse(sp.contains("BILL_NUM"));
        assertFalse(sp.contains("OUT_TRADE_NO") || sp.contains("REFUND_AMOUNT"));
        // The cache was cleared, so the bean is rebuilt from the now-empty preferences.
        assertEquals("", app.getRefundBean().trade_no);
    }

    /** Refunds and waits until the outcome is handled. */
    private static void refund(GlobalApplication app) throws Exception {
        // Counted down on either outcome, so the helper returns only after the callback has run.
        CountDownLatch done = new CountDownLatch(1);
        app.refundDepositTask(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The caller owns the response here, so it must close it.
                response.close();
                done.countDown();
            }
        });
        // Fails the test if no outcome arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void battery(int level) {
        // Sets the standard level extra, and idling the main looper runs the registered receiver
        // at once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
