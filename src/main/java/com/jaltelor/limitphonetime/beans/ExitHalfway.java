/*
 * Holds a bill number and a halfway-exit flag, with a getter and setter for the flag only.
 */
package com.jaltelor.limitphonetime.beans;

/**
 * 中途退出消息的JavaBean
 */
public class ExitHalfway {
    private int mBillNo;
    private boolean mIsExitHalfway;

    public boolean isIsExitHalfway() {
        return mIsExitHalfway;
    }

    public void setIsExitHalfway(boolean isExitHalfway) {
        mIsExitHalfway = isExitHalfway;
    }
}
