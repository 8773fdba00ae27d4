/*
 * Lets the user pick between a no-deposit mode and a deposit mode, then moves to the next screen
 * for that mode. onCreate inflates the layout, findViews binds the views and preselects the
 * no-deposit mode, and setListener attaches the clicks; this order matters because the listeners
 * and modeClick use the bound fields. mMode is the one piece of shared state: modeClick writes it,
 * and the next button reads it to choose between ShadesActivity and SetDepositActivity, passing an
 * "isPay" extra that matches the choice.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelor.limitphonetime.R;

public class MonitorModeActivity extends Activity {

    private static final String TAG = MonitorModeActivity.class.getSimpleName();

    RelativeLayout mBackground;
    Button mNextButton;
    Button mBackButton;
    Button mNeedDepositModeButton;
    Button mNoDepositModeButton;
    private TextView mTitle;
    /**
     * -1 stands for no mode chosen; findViews replaces it with NO_DEPOSIT_MODE before any listener
     * is attached.
     */
    private int mMode = -1;

    public final static int NO_DEPOSIT_MODE = 0;
    public final static int NEED_DEPOSIT_MODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_mode);
        findViews();
        setListener();
    }

    private void findViews() {
        mBackground = (RelativeLayout) findViewById(R.id.monitor_mode_layout);
        mBackButton = (Button) findViewById(R.id.menu_back_button);
        mNextButton = (Button) findViewById(R.id.next_button);
        mNeedDepositModeButton = (Button) findViewById(R.id.need_deposit_mode_button);
        mNoDepositModeButton = (Button) findViewById(R.id.no_deposit_mode_button);
        mTitle = (TextView) findViewById(R.id.menu_title_text);
        mTitle.setText("模式选择");
        // This call runs only after both mode buttons and the next button are bound, since
        // modeClick restyles all three.
        modeClick(NO_DEPOSIT_MODE);
    }

    private void setListener() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the end-time screen and then finishes this activity, so going back opens
                // that screen afresh and removes this one from the back stack.
                Intent backIntent = new Intent(MonitorModeActivity.this, ChooseEndTimeActivity.class);
                MonitorModeActivity.this.startActivity(backIntent);
                MonitorModeActivity.this.finish();

            }
        });

        mNeedDepositModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeClick(NEED_DEPOSIT_MODE);
            }
        });

        mNoDepositModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeClick(NO_DEPOSIT_MODE);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A value of 0 goes to ShadesActivity with isPay false, and any other set value,
                // such as 1, goes to SetDepositActivity with isPay true; either way this activity
                // finishes after starting the next one.
                if (mMode == -1) {
                    Toast.makeText(MonitorModeActivity.this, "请选择模式", Toast.LENGTH_SHORT).show();
                } else if (mMode == NO_DEPOSIT_MODE) {
                    Intent nextIntent = new Intent(MonitorModeActivity.this, ShadesActivity.class);
                    nextIntent.putExtra("isPay",false);

                    MonitorModeActivity.this.startActivity(nextIntent);
                    MonitorModeActivity.this.finish();
                } else {
                    Intent nextIntent = new Intent(MonitorModeActivity.this, SetDepositActivity.class);
                    nextIntent.putExtra("isPay",true);
                    MonitorModeActivity.this.startActivity(nextIntent);
                    MonitorModeActivity.this.finish();
                }
            }
        });
    }

    private void modeClick(int mode) {
        mMode = mode;
        // Only NEED_DEPOSIT_MODE gets the deposit styling; any other value, including 0, selects
        // the no-deposit button with white text, gives the other button the main color and
        // relabels the next button, while mMode still keeps the raw value passed in.
        if (mode == NEED_DEPOSIT_MODE) {
            mNoDepositModeButton.setSelected(false);
            mNoDepositModeButton.setTextColor(getResources().getColor(R.color.main_color));
            mNeedDepositModeButton.setSelected(true);
            mNeedDepositModeButton.setTextColor(getResources().getColor(R.color.color_white));
            mNextButton.setText("下一步");
        } else {
            mNoDepositModeButton.setSelected(true);
            mNoDepositModeButton.setTextColor(getResources().getColor(R.color.color_white));
            mNeedDepositModeButton.setSelected(false);
            mNeedDepositModeButton.setTextColor(getResources().getColor(R.color.main_color));
            mNextButton.setText("开始");
        }
    }
}
