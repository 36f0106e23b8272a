package com.zeus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's server, which cannot be had here: a small loopback HTTP server that keeps
 * the gifts it was started with as pending and serves the gift-bag protocol.
 * <ul>
 * <li>GET /gift/list answers {"magicNum":"...","gifts":[{"giftId":"a","count":2}]} with the pending
 * gifts and a new magic number, or {} when none are pending.</li>
 * <li>POST /gift/exchange with the form field magicNum answers 200 and marks the pending gifts
 * delivered when the number is the one last handed out, else 400.</li>
 * </ul>
 * Run alone: {@code java stubs/server/com/zeus/stub/GiftServer.java PORT giftId=count ...}
 */
public final class GiftServer {

    private final Map<String, Integer> pending = new LinkedHashMap<>();
    private final HttpServer server;
    private String magicNum;

    public GiftServer(int port, String... gifts) throws IOException {
        for (String gift : gifts) {
            String[] pair = gift.split("=", 2);
            pending.put(pair[0], Integer.parseInt(pair[1]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gift/list", this::list);
        server.createContext("/gift/exchange", this::exchange);
        server.start();
    }

    /** The base address for the app's zeus.server setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{");
        if (!pending.isEmpty()) {
            magicNum = UUID.randomUUID().toString();
            json.append("\"magicNum\":\"").append(magicNum).append("\",\"gifts\":[");
            for (Map.Entry<String, Integer> gift : pending.entrySet()) {
                json.append("{\"giftId\":\"").append(gift.getKey()).append("\",\"count\":")
                        .append(gift.getValue()).append("},");
            }
            json.setCharAt(json.length() - 1, ']');
        }
        answer(exchange, 200, json.append('}').toString());
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String number = null;
        for (String field : form.split("&")) {
            if (field.startsWith("magicNum=")) {
                number = URLDecoder.decode(field.substring("magicNum=".length()), StandardCharsets.UTF_8);
            }
        }
        if ("POST".equals(exchange.getRequestMethod()) && magicNum != null && magicNum.equals(number)) {
            pending.clear();
            magicNum = null;
            answer(exchange, 200, "{}");
        } else {
            answer(exchange, 400, "{\"error\":\"unknown magicNum\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        String[] gifts = new String[args.length - 1];
        System.arraycopy(args, 1, gifts, 0, gifts.length);
        GiftServer server = new GiftServer(Integer.parseInt(args[0]), gifts);
        System.out.println("gift server stand-in on " + server.address());
    }
}
