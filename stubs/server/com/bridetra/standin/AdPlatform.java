/*
 * Stand-in for the SDK's own ad platform (AdConfig.AD_URL and AdConfig.REPORT_URL), played by
 * StandInServer. Both take a form POST. /report (code, key, channel, pkg) is kept and answered
 * {"code":0}. /ad (seatId, slotId, pkg) is answered {"code":0,"msg":"ok","data":{...}} with a
 * placeholder video ad for a seat it fills (fill(seatId)), and for any other seat
 * {"code":40001,"msg":"no ad for seat N","data":{}}. The ad's image (/img/N.png, a small PNG of one
 * colour made here), video (/video/N.mp4, placeholder bytes, not a playable video) and landing page
 * (/landing/N) are served from this host too.
 */
package com.bridetra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AdPlatform implements HttpHandler {

    public static final String HOST = "ssp.platform.example";
    public static final String BASE = "http://" + HOST;
    /** The code and msg of an answer for a seat the platform does not fill (msg ends with the seat). */
    public static final int NO_AD_CODE = 40001;
    public static final String NO_AD_MSG = "no ad for seat ";
    /** Size and colour (RGB) of the ad images. */
    public static final int IMAGE_WIDTH = 64;
    public static final int IMAGE_HEIGHT = 36;
    public static final int IMAGE_COLOR = 0xE05020;
    public static final byte[] VIDEO_BYTES = "stand-in video ad".getBytes(StandardCharsets.UTF_8);

    /** Every report received, in order: its form fields code, key, channel, pkg. */
    public final List<Map<String, String>> reports = new ArrayList<>();

    private final Set<Integer> filledSeats = new HashSet<>();

    /** From now on the platform answers ad requests for this seat with an ad. */
    public synchronized void fill(int seatId) {
        filledSeats.add(seatId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("/report".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = StandInServer.parseForm(body(exchange));
                if (!form.containsKey("code")) {
                    StandInServer.respond(exchange, 400, "no code".getBytes());
                    return;
                }
                synchronized (this) {
                    reports.add(form);
                    notifyAll();
                }
                StandInServer.respond(exchange, 200, "{\"code\":0}".getBytes());
            } else if ("/ad".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = StandInServer.parseForm(body(exchange));
                // Both seatId and slotId must be numbers, else 400.
                int seatId = Integer.parseInt(form.get("seatId"));
                Integer.parseInt(form.get("slotId"));
                StandInServer.respond(exchange, 200, adAnswer(seatId).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/img/\\d+\\.png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                StandInServer.respond(exchange, 200, png(IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_COLOR));
            } else if (path.matches("/video/\\d+\\.mp4")) {
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                StandInServer.respond(exchange, 200, VIDEO_BYTES);
            } else if (path.matches("/landing/\\d+")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                StandInServer.respond(exchange, 200, "<html><body>stand-in landing page</body></html>".getBytes());
            } else {
                StandInServer.respond(exchange, 404, new byte[0]);
            }
        } catch (NumberFormatException | JSONException e) {
            StandInServer.respond(exchange, 400, ("bad request: " + e.getMessage()).getBytes());
        }
    }

    /** The reports received so far with this code. */
    public synchronized List<Map<String, String>> reportsWithCode(int code) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> report : reports) {
            if (String.valueOf(code).equals(report.get("code"))) {
                found.add(report);
            }
        }
        return found;
    }

    /** Waits up to millis for a report with this code; the first one, or null. */
    public synchronized Map<String, String> awaitReport(int code, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (reportsWithCode(code).isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        List<Map<String, String>> found = reportsWithCode(code);
        return found.isEmpty() ? null : found.get(0);
    }

    private synchronized JSONObject adAnswer(int seatId) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONObject data = new JSONObject();
        if (filledSeats.contains(seatId)) {
            data.put("showType", 1);
            data.put("title", "Stand-in video ad " + seatId);
            data.put("bidId", "bid-" + seatId);
            data.put("resUrl", BASE + "/img/" + seatId + ".png");
            data.put("picWidth", IMAGE_WIDTH);
            data.put("picHeight", IMAGE_HEIGHT);
            data.put("IncentiveVideoUrl", BASE + "/video/" + seatId + ".mp4");
            data.put("jumpAction", BASE + "/landing/" + seatId);
            answer.put("code", 0);
            answer.put("msg", "ok");
        } else {
            answer.put("code", NO_AD_CODE);
            answer.put("msg", NO_AD_MSG + seatId);
        }
        answer.put("data", data);
        return answer;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
    }

    /** A width x height PNG of one RGB colour (8-bit truecolour, no filter). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(rgb >> 16);
                    deflate.write(rgb >> 8);
                    deflate.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
