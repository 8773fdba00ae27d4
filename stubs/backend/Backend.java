/*
 * Stand-in for the app's backend (the server the code calls under /day0901/), for runs on this
 * machine. Listens on 127.0.0.1 (port from the first argument, 8080 by default); start it with
 *   java stubs/backend/Backend.java 8080
 * and point the app's SERVER_URL setting at http://127.0.0.1:8080.
 *   EncryptAndSign    signs the posted biz_content with SHA256withRSA (a key made at start) and
 *                     answers the URL-encoded Base64 signature
 *   PaySuccessRecord  records trade_no, out_trade_no, refund_amount
 *   LowPowerState     records out_trade_no and power
 *   Refund            refunds a recorded, not yet refunded out_trade_no; 404 otherwise
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves four form-encoded endpoints that share in-memory state. PaySuccessRecord stores each form
 * in bills, keyed by out_trade_no; a later form with the same key replaces the earlier one. Refund
 * looks the bill up there and marks it with a refunded entry under the same lock, so a second
 * refund of that key gets 404. Every handler reads its body through form, which keeps only pairs
 * with a non-empty name, and replies through answer. The signing key lasts only for one run.
 */
public class Backend {
    private static final Map<String, Map<String, String>> bills = new HashMap<>();
    private static final List<Map<String, String>> powerReports = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/day0901/EncryptAndSign", exchange -> {
            Map<String, String> form = form(exchange);
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(keyPair.getPrivate());
                signature.update(form.getOrDefault("biz_content", "").getBytes(StandardCharsets.UTF_8));
                String sign = Base64.getEncoder().encodeToString(signature.sign());
                answer(exchange, 200, URLEncoder.encode(sign, "UTF-8"));
            } catch (Exception e) {
                answer(exchange, 500, e.toString());
            }
        });
        server.createContext("/day0901/PaySuccessRecord", exchange -> {
            Map<String, String> form = form(exchange);
            if (!form.containsKey("trade_no") || !form.containsKey("out_trade_no") || !form.containsKey("refund_amount")) {
                answer(exchange, 400, "trade_no, out_trade_no and refund_amount are needed");
                return;
            }
            synchronized (bills) {
                bills.put(form.get("out_trade_no"), form);
            }
            answer(exchange, 200, "recorded " + form.get("out_trade_no"));
        });
        server.createContext("/day0901/LowPowerState", exchange -> {
            Map<String, String> form = form(exchange);
            if (!form.containsKey("out_trade_no") || !form.containsKey("power")) {
                answer(exchange, 400, "out_trade_no and power are needed");
                return;
            }
            synchronized (powerReports) {
                powerReports.add(form);
            }
            answer(exchange, 200, "power " + form.get("power") + " of " + form.get("out_trade_no"));
        });
        server.createContext("/day0901/Refund", exchange -> {
            String outTradeNo = form(exchange).get("out_trade_no");
            Map<String, String> bill;
            synchronized (bills) {
                bill = bills.get(outTradeNo);
                if (bill != null && bill.putIfAbsent("refunded", "true") != null) {
                    bill = null;
                }
            }
            if (bill == null) {
                answer(exchange, 404, "no unrefunded bill " + outTradeNo);
            } else {
                answer(exchange, 200, "refunded " + bill.get("refund_amount") + " of " + outTradeNo);
            }
        });
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println(exchange.getRequestURI().getPath() + " " + form);
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
