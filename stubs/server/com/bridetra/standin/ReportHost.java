/*
 * Stand-in for the analytics report host (ReportConfig.getReportUrl(), http://state.report.example/bilog),
 * played by StandInServer. It decodes each upload, "ac=<app tag>&data=<Base64 of a JSON array of
 * events, each msg Base64 of a JSON object or of "unknown">", keeps the decoded events and answers non-empty.
 */
package com.bridetra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ReportHost implements HttpHandler {

    public static final String HOST = "state.report.example";

    /** Every event received, in order, with its msg decoded back to a JSON object (or "unknown"). */
    public final List<JSONObject> events = new ArrayList<>();
    /** The app tag (ac) of each upload. */
    public final List<String> appTags = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        String ac = null;
        String data = null;
        // Base64 text is sent as it is (not URL-encoded), so the fields are split by hand.
        for (String pair : body.split("&")) {
            if (pair.startsWith("ac=")) {
                ac = pair.substring(3);
            } else if (pair.startsWith("data=")) {
                data = pair.substring(5);
            }
        }
        if (data == null) {
            StandInServer.respond(exchange, 400, "no data".getBytes());
            return;
        }
        try {
            JSONArray array = new JSONArray(decode(data));
            List<JSONObject> received = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                String msg = decode(event.getString("msg"));
                event.put("msg", "unknown".equals(msg) ? msg : new JSONObject(msg));
                received.add(event);
            }
            synchronized (this) {
                appTags.add(ac);
                events.addAll(received);
            }
            StandInServer.respond(exchange, 200, ("{\"received\":" + received.size() + "}").getBytes());
        } catch (JSONException | IllegalArgumentException e) {
            StandInServer.respond(exchange, 400, ("bad upload: " + e.getMessage()).getBytes());
        }
    }

    /** The events received so far whose action is the one given. */
    public synchronized List<JSONObject> eventsWithAction(String action) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (action.equals(event.optString("action"))) {
                found.add(event);
            }
        }
        return found;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }
}
