/*
 * Robolectric tests for the end-time screen. Releasing the seek bar sets the shown length, the
 * picker and the stored shade time. The picker reports whole minutes to its listener. The stored
 * supervised-session flags decide which prompt dialog shows at launch. The low-power tests seed a
 * bill and use a local MockWebServer, so they can check that the abnormal-exit choice sends a
 * refund while the deliberate-exit choice sends none.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.activity.ChooseEndTimeActivity;
import com.jaltelor.limitphonetime.activity.ExceptionHelpActivity;
import com.jaltelor.limitphonetime.view.TimerPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChooseEndTimeActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by openLowPowerPrompt so the tests can read the next activity it started.
     */
    private ChooseEndTimeActivity activity;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void releasingTheSeekBarShowsStartsAndStoresTheLength() {
        ChooseEndTimeActivity activity = Robolectric.setupActivity(ChooseEndTimeActivity.class);
        SeekBar seekBar = activity.findViewById(R.id.time_seek_bar);
        seekBar.setProgress(50);
        // Calls the release callback directly, as lifting a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        TimerPicker picker = activity.findViewById(R.id.time_picker_counter);
        // Stops the countdown the release started before the values are read.
        picker.abortCountdown();
        assertEquals("60 Min", ((TextView) activity.findViewById(R.id.time_left)).getText().toString());
        // A progress of 50 means a 60-minute session: the label, the picker's whole time and the
        // app's shade time must all agree.
        assertEquals(360, picker.getWholeTime());
        GlobalApplication app = GlobalApplication.getInstance();
        assertEquals(60, app.getShadeHour() * 60 + app.getShadeMinute());
    }

    @Test
    public void theTimePickerTellsItsListenerWhenAWholeMinutePasses() throws Exception {
        ChooseEndTimeActivity activity = Robolectric.setupActivity(ChooseEndTimeActivity.class);
        TimerPicker picker = activity.findViewById(R.id.time_picker_counter);
        // Starts at -1 so that only a real report can end the wait.
        AtomicInteger told = new AtomicInteger(-1);
        picker.setTimeCounterTimeLeftChangeListener(told::set);
        picker.setWholeTime(60);
        picker.startCountdown();
        // After the countdown from 60 starts, the listener must receive 59; the helper waits until
        // it has.
        TestSupport.await(() -> told.get() == 59);
        picker.abortCountdown();
    }

    @Test
    public void afterAFirstSupervisedSessionThePromptShowsOnceAndResetsTheFlags() {
        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        // An unfinished first supervised session: the last session was left unfinished and the
        // count is 1.
        sp.edit().putBoolean("IS_FINISH_PAY_MODE", false).putInt("PAY_TIME", 1).commit();
        Robolectric.setupActivity(ChooseEndTimeActivity.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("第一次使用监督模式，\n监督金将退还。", text(dialog, R.id.first_text));
        assertEquals("下次结束前主动退出，\n监督金将不予退还。", text(dialog, R.id.second_text));
        assertEquals("强烈建议将少刷加入应用白名单，以防意外退出。", text(dialog, R.id.third_text));
        // This prompt offers only one button.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
        dialog.findViewById(R.id.bottom_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(sp.getBoolean("IS_FINISH_PAY_MODE", false));
        // The default of true means this passes only if the key was written as false.
        assertFalse(sp.getBoolean("LOW_POWER", true));
    }

    @Test
    public void afterALowPowerExitAnAbnormalExitIsRefundedAndExplained() throws Exception {
        Dialog dialog = openLowPowerPrompt();
        // In this prompt the third item is hidden and the cancel button reads 异常退出 (abnormal
        // exit).
        assertEquals(View.GONE, dialog.findViewById(R.id.third_item_layout).getVisibility());
        assertEquals("异常退出", text(dialog, R.id.cancel_button));
        dialog.findViewById(R.id.cancel_button).performClick();

        // Waits up to 10 seconds; if no request arrives it returns null and the next line fails.
        RecordedRequest refund = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/day0901/Refund", refund.getPath());
        assertTrue(refund.getBody().readUtf8().contains("out_trade_no=o1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExceptionHelpActivity.class.getName(), next.getComponent().getClassName());
        // The abnormal-exit path also opens the help screen in crash-tip mode.
        assertEquals(ExceptionHelpActivity.CRASH_TIP_MODE, next.getStringExtra(ExceptionHelpActivity.EXCEPTION_MODE_KEY));
    }

    @Test
    public void afterALowPowerExitADeliberateExitIsEncouraged() throws Exception {
        Dialog dialog = openLowPowerPrompt();
        assertEquals("主动退出", text(dialog, R.id.bottom_button));
        dialog.findViewById(R.id.bottom_button).performClick();
        // The deliberate-exit button shows an encouraging alert instead and sends nothing to the
        // backend.
        assertEquals("下次继续努力", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, server.getRequestCount());
    }

    private Dialog openLowPowerPrompt() throws Exception {
        // One reply is queued before start, so the refund in the abnormal-exit test gets an
        // answer.
        server.enqueue(new MockResponse().setBody("refunded"));
        server.start();
        TestSupport.useBackend(server);
        // Seeds an unfinished second supervised session (PAY_TIME 2) with LOW_POWER set, plus a
        // bill whose out_trade_no the refund body must carry.
        GlobalApplication.getInstance().getSp().edit().putBoolean("IS_FINISH_PAY_MODE", false).putInt("PAY_TIME", 2)
                .putBoolean("LOW_POWER", true).putString("BILL_NUM", "b1").putString("OUT_TRADE_NO", "o1").commit();
        activity = Robolectric.setupActivity(ChooseEndTimeActivity.class);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
