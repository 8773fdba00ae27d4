/*
 * Shows a help page made of four collapsible tip sections and a back button that closes the
 * activity. Each section header toggles its own selected state on tap and shows its detail view
 * only while it is selected, so the sections open and close independently of one another. All
 * wiring happens once in onCreate, after the layout is inflated.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelor.limitphonetime.R;

public class HelpCenterActivity extends Activity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_center_act);

        // The headers are final so the anonymous click listeners below can capture them, and they
        // must be looked up after setContentView or the lookups would return null.
        final RelativeLayout goModeBtn = (RelativeLayout) findViewById(R.id.go_mode_tip);
        final RelativeLayout goCrashBtn = (RelativeLayout) findViewById(R.id.go_crash_tip);
        final RelativeLayout goEffectBtn = (RelativeLayout) findViewById(R.id.go_no_effect_tip);
        final RelativeLayout goFeedbackBtn = (RelativeLayout) findViewById(R.id.go_feedback_tip);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                HelpCenterActivity.this.finish();
            }
        });

        goModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Selection is flipped first and then read back, which keeps the detail in step
                // with its header: starting unselected, one tap selects and shows the detail, and
                // a second tap deselects it and sets it to GONE so it takes no space.
                goModeBtn.setSelected(!goModeBtn.isSelected());
                findViewById(R.id.go_mode_tip_detail).setVisibility(!goModeBtn.isSelected() ? View.GONE : View.VISIBLE);
            }
        });


        goCrashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goCrashBtn.setSelected(!goCrashBtn.isSelected());
                findViewById(R.id.go_crash_tip_detail).setVisibility(!goCrashBtn.isSelected() ? View.GONE : View.VISIBLE);
            }
        });

        goEffectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goEffectBtn.setSelected(!goEffectBtn.isSelected());
                findViewById(R.id.go_no_effect_tip_detail).setVisibility(!goEffectBtn.isSelected() ? View.GONE : View.VISIBLE);
            }
        });

        goFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goFeedbackBtn.setSelected(!goFeedbackBtn.isSelected());
                findViewById(R.id.go_feedback_tip_detail).setVisibility(!goFeedbackBtn.isSelected() ? View.GONE : View.VISIBLE);
            }
        });
    }
}
