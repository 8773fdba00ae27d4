/*
 * Carries the three order fields set together by the constructor; BatteryReceiver sends
 * out_trade_no as a form field when reporting power.
 */
package com.jaltelor.limitphonetime.beans;

/**
 * 退款Bean
 */
public class RefundBean {
    public RefundBean(String out_trade_no, String trade_no, String refund_amount) {
        this.out_trade_no = out_trade_no;
        this.trade_no = trade_no;
        this.refund_amount = refund_amount;
    }

    public String out_trade_no;  //商户订单号
    public String trade_no;//订单号
    public String refund_amount;//金额


    @Override
    public String toString() {
        // Joins the three fields with newlines, so a null field appears as the text "null".
        return out_trade_no + "\n" + trade_no + "\n" + refund_amount;
    }
}
