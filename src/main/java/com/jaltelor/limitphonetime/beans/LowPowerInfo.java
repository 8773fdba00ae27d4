/*
 * Plain data holder pairing a bill number with a low-power flag, each read and written through its
 * own getter and setter.
 */
package com.jaltelor.limitphonetime.beans;

/**
 * 电量不足消息的JavaBean
 */
public class LowPowerInfo {

    private int mBillNo;
    private boolean mIsLowPower;

    public int getBillNo() {
        return mBillNo;
    }

    public void setBillNo(int billNo) {
        mBillNo = billNo;
    }

    public boolean isIsLowPower() {
        return mIsLowPower;
    }

    public void setIsLowPower(boolean isLowPower) {
        mIsLowPower = isLowPower;
    }
}
