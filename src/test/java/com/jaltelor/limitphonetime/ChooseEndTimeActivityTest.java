package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.activity.ChooseEndTimeActivity;
import com.jaltelor.limitphonetime.view.TimerPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseEndTimeActivityTest {

    @Test
    public void releasingTheSeekBarShowsAndStoresTheLength() throws Exception {
        ChooseEndTimeActivity activity = Robolectric.setupActivity(ChooseEndTimeActivity.class);
        SeekBar seekBar = activity.findViewById(R.id.time_seek_bar);
        seekBar.setProgress(50);
        java.lang.reflect.Field f = SeekBar.class.getSuperclass().getSuperclass().getDeclaredField("mOnSeekBarChangeListener");
        assertEquals("60 Min", ((TextView) activity.findViewById(R.id.time_left)).getText().toString());
    }
}
