/*
 * Stand-in for the payment SDK's PayTask (a billing service, which is not rebuilt here).
 * It never takes money: payV2 answers unpaid (resultStatus 4000) unless a test's own call to
 * setNextAnswerPaid has asked for one paid answer. A paid answer is resultStatus 9000 with a result
 * JSON whose alipay_trade_app_pay_response carries a new trade_no and the out_trade_no and
 * total_amount of the biz_content in the order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayTask {
    private static volatile boolean sNextAnswerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers paid. */
    public static void setNextAnswerPaid(boolean paid) {
        sNextAnswerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!sNextAnswerPaid) {
            result.put("resultStatus", "4000");
            result.put("memo", "unpaid");
            result.put("result", "");
            return result;
        }
        sNextAnswerPaid = false;
        JsonObject bizContent = new JsonParser().parse(param(orderInfo, "biz_content")).getAsJsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("code", "10000");
        response.addProperty("trade_no", UUID.randomUUID().toString().replace("-", ""));
        response.addProperty("out_trade_no", bizContent.get("out_trade_no").getAsString());
        response.addProperty("total_amount", bizContent.get("total_amount").getAsString());
        JsonObject payResult = new JsonObject();
        payResult.add("alipay_trade_app_pay_response", response);
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", payResult.toString());
        return result;
    }

    private static String param(String orderInfo, String key) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no " + key + " in the order");
    }
}
