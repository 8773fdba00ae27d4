/*
 * Wraps the string map returned by a payment call and copies its resultStatus, result and memo
 * entries. The nested Result types mirror the JSON held in result, so Gson can fill them by field
 * name.
 */
package com.jaltelor.limitphonetime.beans;

import java.util.Map;

/**
 * 支付结果：resultStatus、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * 由Gson从result的JSON填充
     */
    public static class Result {
        public TradeAppPayResponse alipay_trade_app_pay_response;

        public static class TradeAppPayResponse {
            public String trade_no;
            public String out_trade_no;
            public String total_amount;
        }
    }
}
