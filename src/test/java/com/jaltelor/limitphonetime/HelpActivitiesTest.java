/*
 * Robolectric tests for the help screens. A help-center row toggles its own detail panel. The
 * exception-help screen shows each mode's title and text with a set number of highlighted spans,
 * and closes when the back row is tapped.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jaltelor.limitphonetime.activity.ExceptionHelpActivity;
import com.jaltelor.limitphonetime.activity.HelpCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivitiesTest {

    @Test
    public void aHelpRowOpensAndClosesItsDetail() {
        HelpCenterActivity activity = Robolectric.setupActivity(HelpCenterActivity.class);
        View row = activity.findViewById(R.id.go_crash_tip);
        View detail = activity.findViewById(R.id.go_crash_tip_detail);
        assertEquals(View.GONE, detail.getVisibility());
        // The first click selects the row and shows only its own detail; the mode-tip detail stays
        // hidden.
        row.performClick();
        assertTrue(row.isSelected());
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.go_mode_tip_detail).getVisibility());
        // A second click hides the detail again.
        row.performClick();
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void eachModeShowsItsTipAndTheBrandTipsAreHighlighted() {
        // Each row holds the mode extra, the expected title and the expected count of
        // ForegroundColorSpans in the content: crash 9, no-effect 6, the others 0.
        String[][] modes = {
                {ExceptionHelpActivity.MONITOR_TIP_MODE, "监督模式", "0"},
                {ExceptionHelpActivity.CRASH_TIP_MODE, "闪退", "9"},
                {ExceptionHelpActivity.NO_EFFECT_TIP_MODE, "没有效果", "6"},
                {ExceptionHelpActivity.FEEDBACK_TIP_MODE, "反馈及其他问题", "0"},
        };
        for (String[] mode : modes) {
            ExceptionHelpActivity activity = Robolectric.buildActivity(ExceptionHelpActivity.class,
                    new Intent().putExtra(ExceptionHelpActivity.EXCEPTION_MODE_KEY, mode[0])).setup().get();
            assertEquals(mode[1], ((TextView) activity.findViewById(R.id.tip_title)).getText().toString());
            CharSequence content = ((TextView) activity.findViewById(R.id.tip_content)).getText();
            // Plain, non-Spanned text counts as zero highlighted spans.
            int spans = content instanceof Spanned ? ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class).length : 0;
            assertEquals(Integer.parseInt(mode[2]), spans);
            // Guards against an empty or very short tip.
            assertTrue(content.length() > 20);
            activity.findViewById(R.id.back_layout).performClick();
            // The back row finishes the activity.
            assertTrue(activity.isFinishing());
        }
        ExceptionHelpActivity crash = Robolectric.buildActivity(ExceptionHelpActivity.class,
                new Intent().putExtra(ExceptionHelpActivity.EXCEPTION_MODE_KEY, ExceptionHelpActivity.CRASH_TIP_MODE)).setup().get();
        Spanned content = (Spanned) ((TextView) crash.findViewById(R.id.tip_content)).getText();
        ForegroundColorSpan first = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        // In crash mode, the first highlighted span must cover exactly the expected brand label,
        // trailing colon included.
        assertEquals("OPPO：", content.subSequence(content.getSpanStart(first), content.getSpanEnd(first)).toString());
        // A freshly set-up activity is not finishing, which shows that the back click is what
        // finished the others.
        assertFalse(crash.isFinishing());
    }
}
