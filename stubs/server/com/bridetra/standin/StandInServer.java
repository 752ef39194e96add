/*
 * Stand-in for the servers the SDKs talk to (compiled for the tests and the example only).
 * One local HTTP server on 127.0.0.1 plays every fixed host: start() points the JVM's standard
 * proxy properties at it, so the code's own addresses reach it unchanged. Each host gets a
 * handler of its own: the analytics report host (ReportHost), the own ad platform (AdPlatform)
 * and a file host that serves a small download.
 */
package com.bridetra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    /**
     * The file host; FILE_URL is the small download it serves, EMPTY_FILE_URL an empty one, and
     * CHANGED_FILE_URL one offered in ranges whose range answers name a newer file (it was replaced).
     */
    public static final String FILE_HOST = "files.example";
    public static final String FILE_URL = "http://" + FILE_HOST + "/app.apk";
    public static final String EMPTY_FILE_URL = "http://" + FILE_HOST + "/empty.apk";
    public static final String CHANGED_FILE_URL = "http://" + FILE_HOST + "/changed.apk";
    public static final byte[] FILE_BYTES = "stand-in apk content".getBytes();

    public final ReportHost reportHost = new ReportHost();
    public final AdPlatform adPlatform = new AdPlatform();

    private final Map<String, HttpHandler> hosts = new LinkedHashMap<>();
    private HttpServer server;

    public StandInServer() {
        hosts.put(ReportHost.HOST, reportHost);
        hosts.put(AdPlatform.HOST, adPlatform);
        hosts.put(FILE_HOST, this::serveFile);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/empty.apk")) {
            respond(exchange, 200, new byte[0]);
            return;
        }
        if (path.equals("/changed.apk")) {
            boolean range = exchange.getRequestHeaders().containsKey("Range");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=" + (range ? "app-2.apk" : "app.apk"));
        }
        respond(exchange, 200, FILE_BYTES);
    }

    /** Starts on a free port and points the JVM's HTTP proxy at it. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = hosts.get(host);
        if (handler == null) {
            respond(exchange, 404, "unknown host".getBytes());
        } else {
            handler.handle(exchange);
        }
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses "a=1&b=2" (a query string or a form body), URL-decoding each value. */
    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
