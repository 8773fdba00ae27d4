/*
 * Builds the parameter set for an app payment order and turns it into strings. buildOrderParamMap
 * fills in the order fields, getStrToSign gives the unencoded string to sign, and buildOrderParam
 * gives the URL-encoded string. Both strings come from join, which sorts the keys, so they list
 * the same pairs in the same order and differ only in how the values are encoded.
 */
package com.jaltelor.limitphonetime.util;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 生成App支付的订单参数
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, float amount) {
        // Insertion order is kept, so the biz_content JSON lists the fields in the order written
        // here.
        Map<String, String> bizContent = new LinkedHashMap<>();
        bizContent.put("timeout_express", "30m");
        bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        // Locale.US keeps a dot as the decimal separator; for example, 5f becomes "5.00" and 0.1f
        // becomes "0.10".
        bizContent.put("total_amount", String.format(Locale.US, "%.2f", amount));
        bizContent.put("subject", "监督金");
        // A random UUID with its hyphens removed gives a new 32-character hex order number on each
        // call.
        bizContent.put("out_trade_no", UUID.randomUUID().toString().replace("-", ""));

        Map<String, String> keyValues = new TreeMap<>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", new Gson().toJson(bizContent));
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * @return key=URL编码后的value，以&连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * @return 按key排序的key=value（不编码），以&连接，即待签名的串
     */
    public static String getStrToSign(Map<String, String> map) {
        return join(map, false);
    }

    private static String join(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Copies into a TreeMap, so the output is sorted by key whatever kind of map is passed in.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Only values are encoded. For example, {b="x y", a="1"} gives a=1&b=x+y when
                // encoding and a=1&b=x y when not.
                sb.append(entry.getKey()).append('=').append(encode ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue());
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this only turns the checked exception
                // into an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
