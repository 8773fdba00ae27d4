/*
 * Runs the countdown screen for free and supervised sessions and checks how each ends. It checks
 * which result screen is started with which extras, whether a refund request reaches the
 * MockWebServer, and whether a BatteryReceiver is registered while a supervised session runs.
 * start sets the session length on the application before building the activity, so the length is
 * in place when the screen reads it. assertResult checks the finish and the extras passed to
 * ResultActivity; receivers keeps only the registered BatteryReceiver instances.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.activity.ShadesActivity;
import com.jaltelor.limitphonetime.receiver.BatteryReceiver;
import com.jaltelor.limitphonetime.view.CountDownView;
import com.jaltelor.limitphonetime.wxapi.ResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ShadesActivityTest {
    /**
     * The server is started only by the supervised tests, which point the backend setting at it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFreeSessionEndsOnItsOwn() throws Exception {
        // A zero-minute session ends without any click and counts as a success.
        ShadesActivity activity = start(0, false);
        TestSupport.await(() -> activity.isFinishing());
        assertResult(activity, true, false, 0);
    }

    @Test
    public void aFreeSessionCountsDownAndCanBeQuit() throws Exception {
        ShadesActivity activity = start(1, false);
        CountDownView countDown = activity.findViewById(R.id.count_down_view);
        // One minute shows "00:01:00" at 100 percent. One second later "00:00:59" gives 59 of 60
        // seconds, which is 98 percent.
        assertEquals("00:01:00", countDown.getCurrentTimeString());
        assertEquals(100, countDown.getPercent());
        TestSupport.await(() -> "00:00:59".equals(countDown.getCurrentTimeString()));
        assertEquals(98, countDown.getPercent());

        // Quitting early reports failure, free mode and a pay count of 0.
        activity.findViewById(R.id.quit_button).performClick();
        assertResult(activity, false, false, 0);
    }

    @Test
    public void aSupervisedSessionKeptToTheEndIsRefunded() throws Exception {
        // Enqueuing before start() is allowed; the response waits for the first request.
        server.enqueue(new MockResponse().setBody("refunded"));
        server.start();
        TestSupport.useBackend(server);
        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        // Seeds the order values a refund needs, as a paid deposit would have stored them.
        sp.edit().putString("OUT_TRADE_NO", "o1").putString("BILL_NUM", "b1").putString("REFUND_AMOUNT", "1.00").commit();

        ShadesActivity activity = start(0, true);
        TestSupport.await(() -> activity.isFinishing());
        // Running to the end sets IS_FINISH_PAY_MODE.
        assertTrue(sp.getBoolean("IS_FINISH_PAY_MODE", false));
        RecordedRequest refund = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/day0901/Refund", refund.getPath());
        assertResult(activity, true, true, 1);
        // The battery receiver is unregistered once the session ends.
        assertTrue(receivers().isEmpty());
    }

    @Test
    public void aSupervisedSessionIsCountedWatchedAndRefundedOnlyOnAFirstQuit() throws Exception {
        server.start();
        TestSupport.useBackend(server);
        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        // The preferences persist across rounds, so PAY_TIME counts supervised starts: 1, then 2.
        // Exactly one BatteryReceiver is registered while each session runs.
        for (int payTime = 1; payTime <= 2; payTime++) {
            // A refund response is queued every round, but only the first quit may use it.
            server.enqueue(new MockResponse().setBody("refunded"));
            ShadesActivity activity = start(1, true);
            assertEquals(payTime, sp.getInt("PAY_TIME", 0));
            assertFalse(sp.getBoolean("IS_FINISH_PAY_MODE", true));
            assertEquals(1, receivers().size());

            activity.findViewById(R.id.quit_button).performClick();
            assertResult(activity, false, true, payTime);
            assertTrue(receivers().isEmpty());
            // Quitting does not mark the supervised session finished.
            assertFalse(sp.getBoolean("IS_FINISH_PAY_MODE", true));
        }
        // Exactly one refund arrives, from the first quit; the second round sends nothing within 1
        // s.
        assertEquals("/day0901/Refund", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertEquals(null, server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCountDownGaugeDraws() {
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        view.setCurrentTimeString("00:30:00");
        view.setPercent(50);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    private static ShadesActivity start(int minutes, boolean isPay) {
        // The first argument stays 0 in every test; only minutes vary.
        GlobalApplication.getInstance().setShadeTime(0, minutes);
        // The session mode comes only from the isPay extra.
        return Robolectric.buildActivity(ShadesActivity.class, new Intent().putExtra("isPay", isPay)).setup().get();
    }

    private static java.util.List<ShadowApplication.Wrapper> receivers() {
        java.util.List<ShadowApplication.Wrapper> battery = new java.util.ArrayList<>();
        // Only BatteryReceiver registrations are kept, so other receivers the app registers do not
        // affect the counts.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BatteryReceiver) {
                battery.add(wrapper);
            }
        }
        return battery;
    }

    private static void assertResult(ShadesActivity activity, boolean success, boolean isPay, int payTime) {
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(success, result.getBooleanExtra("is_success_finish", !success));
        assertEquals(isPay, result.getBooleanExtra("IS_PAY_MODE", !isPay));
        assertEquals(payTime, result.getIntExtra("PAY_TIME", -1));
    }
}
