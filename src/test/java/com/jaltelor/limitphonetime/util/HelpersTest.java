/*
 * Checks helpers that run outside activities: the CountDownTask countdown and its resync rule, and
 * TimerPicker's change notices. It also checks FilterCommandParser's command flag and
 * OrderInfoUtil2_0's order map with the two strings built from it. Recorder collects countdown
 * callbacks, and its latch lets a test wait for onFinish without polling.
 */
package com.jaltelor.limitphonetime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaltelor.limitphonetime.helper.FilterCommandParser;
import com.jaltelor.limitphonetime.view.TimerPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Records what the countdown tells. */
    private static class Recorder implements CountDownTask.OnProgressListener {
        final List<Integer> updates = new ArrayList<>();
        /**
         * The count starts at 1 and drops to 0 on the first onFinish. A count still at 1 therefore
         * shows the countdown never finished.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void onUpdate(int millisLeft) {
            updates.add(millisLeft);
        }

        @Override
        public void onFinish() {
            finished.countDown();
        }
    }

    @Test
    public void theCountdownTicksEachSecondAndFinishesUnlessStopped() throws Exception {
        Recorder recorder = new Recorder();
        CountDownTask task = new CountDownTask();
        task.setOnProgressListener(recorder);
        // A 2-second countdown reports 1000 and then 0 ms, one update per second, and then
        // finishes. The starting 2000 is not reported.
        task.startCountdown(2);
        assertTrue(recorder.finished.await(5, TimeUnit.SECONDS));
        assertEquals("[1000, 0]", recorder.updates.toString());
        assertEquals(0, task.getTimeLeft());

        Recorder stopped = new Recorder();
        task.setOnProgressListener(stopped);
        // Stopping right after the start leaves correctTimeMillsLeft at -1.
        task.startCountdown(60);
        task.stopCountdown();
        assertEquals(-1, task.correctTimeMillsLeft());
        // 1.2 s is longer than one tick, so a countdown still running would have reported by now.
        Thread.sleep(1200);
        assertTrue(stopped.updates.isEmpty());
        assertEquals(1, stopped.finished.getCount());
    }

    /**
     * Starting at 60000 ms, a reported 59000 is within 2 s and is ignored. 57500 is 2500 ms off,
     * so it is adopted and kept as 57000.
     */
    @Test
    public void theCountdownResyncsOnlyOnAGapOfTwoSeconds() {
        CountDownTask task = new CountDownTask();
        task.startCountdown(60);
        // mCountDownRunnable is reached directly because this test shares the helper's package.
        task.mCountDownRunnable.correctTimeMillsLeft(59000);
        assertEquals(60000, task.getTimeLeft());
        task.mCountDownRunnable.correctTimeMillsLeft(57500);
        assertEquals(57000, task.getTimeLeft());
        assertTrue(task.correctTimeMillsLeft() > 58000);
        task.stopCountdown();
    }

    /**
     * 120 s is 2 whole minutes and is reported. 150 s is still 2 minutes, so nothing is reported.
     * -5 produces no notice, and 59 s drops to 0 minutes and is reported.
     */
    @Test
    public void thePickerTellsOnlyWholeMinuteChanges() {
        final List<Integer> told = new ArrayList<>();
        TimerPicker picker = new TimerPicker(RuntimeEnvironment.getApplication());
        picker.setTimeCounterTimeLeftChangeListener(new TimerPicker.TimeCounterTimeLeftChangeListener() {
            @Override
            public void onTimeLeftChanged(int newSecond) {
                told.add(newSecond);
            }
        });
        picker.setWholeTime(120);
        picker.setWholeTime(150);
        picker.setWholeTime(-5);
        picker.setWholeTime(59);
        assertEquals("[120, 59]", told.toString());
        assertEquals(59, picker.getTimeLeft());
    }

    /**
     * A null intent and an intent without the command extra both give -1. Otherwise the extra's
     * int value is returned.
     */
    @Test
    public void theFilterCommandIsMinusOneWithoutACommand() {
        FilterCommandParser parser = new FilterCommandParser();
        assertEquals(-1, parser.parseCommandFlag(null));
        assertEquals(-1, parser.parseCommandFlag(new Intent()));
        assertEquals(3, parser.parseCommandFlag(new Intent().putExtra("jmstudios.bundle.key.COMMAND", 3)));
    }

    /**
     * The boolean picks RSA2 when true and RSA when false. 0.5 becomes "0.50" in biz_content, and
     * two identical calls still produce different biz_content.
     */
    @Test
    public void theOrderIsEncodedWhileItsSignStringIsSortedAndPlain() throws Exception {
        Map<String, String> order = OrderInfoUtil2_0.buildOrderParamMap("app1", true, 0.5f);
        String bizContent = order.get("biz_content");
        assertTrue(bizContent, bizContent.contains("\"total_amount\":\"0.50\""));
        assertEquals("RSA2", order.get("sign_type"));
        assertEquals("RSA", OrderInfoUtil2_0.buildOrderParamMap("app1", false, 1).get("sign_type"));
        assertNotEquals(bizContent, OrderInfoUtil2_0.buildOrderParamMap("app1", true, 0.5f).get("biz_content"));

        // The sign string joins the keys in alphabetical order with unencoded values. The
        // timestamp changes per call, so only the prefix and the suffix are fixed.
        String signString = OrderInfoUtil2_0.getStrToSign(order);
        assertTrue(signString, signString.startsWith("app_id=app1&biz_content=" + bizContent + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="));
        assertTrue(signString.endsWith("&version=1.0"));
        // The order string keeps the same key order but URL-encodes each value, including
        // biz_content and the timestamp.
        String orderString = OrderInfoUtil2_0.buildOrderParam(order);
        assertTrue(orderString.startsWith("app_id=app1&biz_content=" + URLEncoder.encode(bizContent, "UTF-8") + "&charset=utf-8&"));
        assertTrue(orderString, orderString.contains("&timestamp=" + URLEncoder.encode(order.get("timestamp"), "UTF-8") + "&"));
    }
}
