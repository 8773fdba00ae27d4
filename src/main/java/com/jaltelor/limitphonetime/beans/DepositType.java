/*
 * Immutable pairing of an option id with its deposit amount, both fixed at construction.
 */
package com.jaltelor.limitphonetime.beans;

/**
 * 监督金金额选项
 */
public class DepositType {
    private int mId;
    private float mAm;

    public DepositType(int id, float am) {
        mId = id;
        mAm = am;
    }

    public int getId() {
        return mId;
    }

    public float getAm() {
        return mAm;
    }
}
