/*
 * Drives ResultActivity under Robolectric with the three intent extras it reads: pay mode, success
 * and pay count. It then checks what the activity shows and where its buttons lead. The start
 * helper builds each activity from such an intent. A table-driven test checks every combination's
 * title, texts, colour and the visibility of two views. A second test clicks share and back and
 * reads the activity that was launched.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelor.limitphonetime.activity.ChooseEndTimeActivity;
import com.jaltelor.limitphonetime.wxapi.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Each row is one outcome. The share button is VISIBLE only when success is true. The divider
     * is VISIBLE in pay mode and INVISIBLE, not GONE, in free mode. The two failed pay rows differ
     * only by payTime: 1 expects the first-failure bottom text in the success colour, and 2
     * expects the other text in the fail colour.
     */
    @Test
    public void theExtrasSelectTheOutcome() {
        // isPay, success, payTime -> title, text, bottom text, colour, share button, divider
        Object[][] cases = {
                {true, true, 1, "计时结束", R.string.count_down_end, R.string.finish_on_monitor_mode, R.color.success_color_text, View.VISIBLE, View.VISIBLE},
                {true, false, 1, "已退出", R.string.exit_purpose, R.string.first_monitor_fail, R.color.success_color_text, View.GONE, View.VISIBLE},
                {true, false, 2, "已退出", R.string.exit_purpose, R.string.exit_purpose_monitor_mode, R.color.result_fail_color, View.GONE, View.VISIBLE},
                {false, true, 0, "计时结束", R.string.count_down_end, 0, R.color.success_color_text, View.VISIBLE, View.INVISIBLE},
                {false, false, 0, "已退出", R.string.exit_purpose, 0, R.color.result_fail_color, View.GONE, View.INVISIBLE},
        };
        // Each row starts a new activity, so no state carries over between rows.
        for (Object[] c : cases) {
            ResultActivity activity = start((Boolean) c[0], (Boolean) c[1], (Integer) c[2]);
            TextView resultText = activity.findViewById(R.id.result_text);
            assertEquals(c[3], text(activity, R.id.menu_title_text));
            assertEquals(activity.getString((Integer) c[4]), resultText.getText().toString());
            // A 0 in the bottom-text column means the view must be empty, as in both free-mode
            // rows.
            assertEquals((Integer) c[5] == 0 ? "" : activity.getString((Integer) c[5]), text(activity, R.id.result_concrete_text));
            // The colour resource is resolved to its ARGB value so it can be compared with the
            // text view's current colour.
            assertEquals(activity.getResources().getColor((Integer) c[6]), resultText.getCurrentTextColor());
            assertEquals(c[7], activity.findViewById(R.id.share_button).getVisibility());
            assertEquals(c[8], activity.findViewById(R.id.result_short_diver).getVisibility());
        }
    }

    @Test
    public void shareAsksWeChatAndBackReturnsToTheLauncher() {
        // Free mode with success, so the share button is visible and can be clicked.
        ResultActivity activity = start(false, true, 0);
        // The share click asserts nothing itself; the check below concerns the screen the back
        // button starts.
        activity.findViewById(R.id.share_button).performClick();
        activity.findViewById(R.id.menu_back_button).performClick();
        // Back must both start ChooseEndTimeActivity and finish this screen.
        assertEquals(ChooseEndTimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }

    /**
     * setup() takes the activity through create, start and resume, so the views are populated
     * before the caller reads them.
     */
    private static ResultActivity start(boolean isPay, boolean success, int payTime) {
        Intent intent = new Intent().putExtra("IS_PAY_MODE", isPay).putExtra("is_success_finish", success).putExtra("PAY_TIME", payTime);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
