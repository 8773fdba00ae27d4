/*
 * Thin wrapper that adds, updates and removes views through a WindowManager; reLayoutWindow and
 * closeWindow need the same View that openWindow added.
 */
package com.jaltelor.limitphonetime.manager;

import android.view.View;
import android.view.WindowManager;

public class WindowViewManager {

    private WindowManager mWindowManager;

    public WindowViewManager(WindowManager wm) {
        mWindowManager = wm;
    }

    public void openWindow(View v, WindowManager.LayoutParams wlp) {
        mWindowManager.addView(v, wlp);
    }

    public void reLayoutWindow(View v, WindowManager.LayoutParams wlp) {
        mWindowManager.updateViewLayout(v, wlp);
    }

    public void closeWindow(View v) {
        mWindowManager.removeView(v);
    }
}
