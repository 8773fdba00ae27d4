/*
 * Robolectric tests for the supervision-mode chooser. Choosing deposit mode leads to the deposit
 * screen with isPay true, and choosing no deposit leads straight to the shade screen with isPay
 * false. Back returns to the end-time screen. The deposit and back paths both finish the chooser.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.jaltelor.limitphonetime.activity.ChooseEndTimeActivity;
import com.jaltelor.limitphonetime.activity.MonitorModeActivity;
import com.jaltelor.limitphonetime.activity.SetDepositActivity;
import com.jaltelor.limitphonetime.activity.ShadesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorModeActivityTest {

    @Test
    public void theChosenModeLeadsToItsNextScreen() {
        MonitorModeActivity activity = Robolectric.setupActivity(MonitorModeActivity.class);
        Button next = activity.findViewById(R.id.next_button);
        Button needDeposit = activity.findViewById(R.id.need_deposit_mode_button);
        // Before any choice the button reads 开始 (start); it changes to 下一步 (next) once deposit
        // mode is picked.
        assertEquals("开始", next.getText().toString());

        needDeposit.performClick();
        assertTrue(needDeposit.isSelected());
        // Selecting deposit mode leaves the no-deposit button unselected.
        assertFalse(activity.findViewById(R.id.no_deposit_mode_button).isSelected());
        assertEquals("下一步", next.getText().toString());
        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetDepositActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isPay", false));
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(MonitorModeActivity.class);
        // Picking deposit and then no deposit checks that the later choice wins.
        activity.findViewById(R.id.need_deposit_mode_button).performClick();
        activity.findViewById(R.id.no_deposit_mode_button).performClick();
        activity.findViewById(R.id.next_button).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShadesActivity.class.getName(), started.getComponent().getClassName());
        // The default of true means this passes only if isPay was put as false.
        assertFalse(started.getBooleanExtra("isPay", true));
    }

    @Test
    public void backReturnsToTheLauncher() {
        MonitorModeActivity activity = Robolectric.setupActivity(MonitorModeActivity.class);
        activity.findViewById(R.id.menu_back_button).performClick();
        assertEquals(ChooseEndTimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
