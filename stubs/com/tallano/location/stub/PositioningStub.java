/*
 * Stand-in for the positioning service, which cannot be had here. A small HTTP server on a free
 * loopback port that locates from its data file (stubs/positioning-data.json): the request's
 * GNSS fix, else the signal-weighted centre of the known access points heard, else of the known
 * cells; then the address, the innermost place around the point and the nearby places. It also
 * keeps what is posted to its report path and the sensor uploads, so that a check can read them.
 */
package com.tallano.location.stub;

import com.tallano.location.toolkit.filter.LocationFilter;
import com.tallano.location.toolkit.utils.CoordinateTransform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class PositioningStub {
    public static final String LOCATE_PATH = "/positioning/v1/locations";
    public static final String REPORT_PATH = "/report";

    private final JSONObject data;
    private final ServerSocket server;
    private final List<JSONObject> locateRequests = new ArrayList<>();
    private final List<JSONObject> sensorUploads = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();

    public PositioningStub() throws IOException, JSONException {
        this(new File("stubs/positioning-data.json"));
    }

    public PositioningStub(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket connection = server.accept();
                    new Thread(() -> serve(connection), "positioning-stub").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "positioning-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String traceUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + LOCATE_PATH;
    }

    public String reportUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + REPORT_PATH;
    }

    public synchronized List<JSONObject> locateRequests() {
        return new ArrayList<>(locateRequests);
    }

    public synchronized List<JSONObject> sensorUploads() {
        return new ArrayList<>(sensorUploads);
    }

    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One HTTP/1.1 exchange a connection. The SDK's query carries braces, which stricter URI
     * parsers refuse, so the request line is read as it is.
     */
    private void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String target = requestLine[1];
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> query = parseQuery(mark < 0 ? null : target.substring(mark + 1));
            String[] response;
            try {
                response = handle(path, query, new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                response = new String[]{"400", "{\"error\":\"bad request\"}"};
            }
            byte[] bytes = response[1].getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + response[0] + " Stub\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private String[] handle(String path, Map<String, String> query, String body) throws JSONException {
        if (REPORT_PATH.equals(path)) {
            JSONObject report = new JSONObject(body);
            synchronized (this) {
                reports.add(report);
            }
            return new String[]{"200", "{}"};
        }
        if (!LOCATE_PATH.equals(path)) {
            return new String[]{"404", "{\"error\":\"no such path\"}"};
        }
        String accessKey = query.get("access_key");
        if (accessKey == null || accessKey.isEmpty() || "null".equals(accessKey)) {
            return new String[]{"401", "{\"error\":\"access_key required\"}"};
        }
        JSONObject report = new JSONObject(body);
        JSONArray sensorDatas = report.optJSONArray("sensorDatas");
        if (sensorDatas != null && sensorDatas.length() > 0) {
            synchronized (this) {
                sensorUploads.add(report);
            }
            return new String[]{"200", "{}"};
        }
        synchronized (this) {
            locateRequests.add(report);
        }
        JSONObject request = report.optJSONObject("location");
        JSONObject position = request == null ? null : locate(request);
        if (position == null) {
            return new String[]{"404", "{\"error\":\"nothing known in the request\"}"};
        }
        String mask = query.getOrDefault("field_mask", "location{address,position,nearbyPlaces,place}");
        return new String[]{"200", answer(report.optString("id"), position, mask).toString()};
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * The point in GCJ-02 with its source and accuracy, or null when nothing in the request is known.
     */
    private JSONObject locate(JSONObject request) throws JSONException {
        JSONObject gnss = request.optJSONObject("gnss");
        if (gnss != null && gnss.optJSONObject("point") != null) {
            JSONObject point = gnss.getJSONObject("point");
            Double[] gcj = CoordinateTransform.wgs84ToGcj02(point.getDouble("longitude"), point.getDouble("latitude"));
            return position(gcj[0], gcj[1], "gnss", gnss.optDouble("accuracy", 10));
        }
        JSONObject wifi = weightedCentre(request.optJSONArray("wifis"), "accessPoints", "wifi");
        return wifi != null ? wifi : weightedCentre(request.optJSONArray("cellulars"), "cells", "cell");
    }

    /**
     * Signal strengths arrive as magnitudes (67 for -67 dBm): the stronger, the heavier.
     */
    private JSONObject weightedCentre(JSONArray heard, String known, String source) throws JSONException {
        if (heard == null) {
            return null;
        }
        double sumWeight = 0, longitude = 0, latitude = 0;
        for (int i = 0; i < heard.length(); i++) {
            JSONObject signal = heard.getJSONObject(i);
            JSONObject match = findKnown(data.getJSONArray(known), signal);
            if (match != null) {
                double weight = Math.max(1, 120 - signal.optInt("signalStrength"));
                longitude += weight * match.getDouble("longitude");
                latitude += weight * match.getDouble("latitude");
                sumWeight += weight;
            }
        }
        return sumWeight == 0 ? null : position(longitude / sumWeight, latitude / sumWeight, source, "wifi".equals(source) ? 30 : 500);
    }

    private static JSONObject findKnown(JSONArray known, JSONObject signal) throws JSONException {
        for (int i = 0; i < known.length(); i++) {
            JSONObject item = known.getJSONObject(i);
            boolean same = item.has("mac")
                    ? item.getString("mac").equalsIgnoreCase(signal.optString("macAddress"))
                    : item.getInt("mcc") == signal.optInt("mobileCountryCode") && item.getInt("mnc") == signal.optInt("mobileNetworkCode")
                    && item.getInt("lac") == signal.optInt("locationAreaCode") && item.getLong("cellId") == signal.optLong("cellId");
            if (same) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject position(double longitude, double latitude, String source, double accuracy) throws JSONException {
        return new JSONObject().put("point", new JSONObject().put("longitude", longitude).put("latitude", latitude))
                .put("source", source).put("accuracy", accuracy).put("spatialReference", "gcj02")
                .put("timestamp", System.currentTimeMillis());
    }

    private JSONObject answer(String id, JSONObject position, String mask) throws JSONException {
        JSONObject point = position.getJSONObject("point");
        double longitude = point.getDouble("longitude");
        double latitude = point.getDouble("latitude");
        JSONObject location = new JSONObject().put("timestamp", System.currentTimeMillis());
        if (mask.contains("position")) {
            location.put("position", position);
        }
        if (mask.contains("address")) {
            location.put("address", nearest(data.getJSONArray("addresses"), longitude, latitude));
        }
        JSONArray places = data.getJSONArray("places");
        JSONObject innermost = null;
        TreeMap<Double, JSONObject> nearby = new TreeMap<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double edge = distance(place.getJSONObject("area"), longitude, latitude) - place.getJSONObject("area").getDouble("radius");
            if (edge <= 0 && (innermost == null || place.getJSONObject("area").getDouble("radius") < innermost.getJSONObject("area").getDouble("radius"))) {
                innermost = place;
            }
            // ordered by distance to the place's edge, 0 inside it; i breaks ties
            nearby.put(Math.max(0, Math.round(edge)) + i * 1e-6, new JSONObject().put("name", place.getString("name")).put("type", place.getString("type"))
                    .put("categories", new JSONArray().put(place.getJSONObject("category")))
                    .put("distance", new JSONObject().put("line", Math.max(0, Math.round(edge)))));
        }
        if (mask.contains("place") && innermost != null) {
            location.put("place", placeJson(innermost));
        }
        if (mask.contains("nearbyPlaces")) {
            location.put("nearbyPlaces", new JSONArray(nearby.values()));
        }
        return new JSONObject().put("id", id).put("location", location);
    }

    private JSONObject placeJson(JSONObject place) throws JSONException {
        JSONObject json = new JSONObject().put("id", place.getString("id")).put("name", place.getString("name"))
                .put("type", place.getString("type")).put("category", place.getJSONObject("category"));
        String parentId = place.optString("parent");
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length() && !parentId.isEmpty(); i++) {
            if (places.getJSONObject(i).getString("id").equals(parentId)) {
                json.put("parent", placeJson(places.getJSONObject(i)));
            }
        }
        return json;
    }

    private static JSONObject nearest(JSONArray items, double longitude, double latitude) throws JSONException {
        JSONObject best = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (best == null || distance(item, longitude, latitude) < distance(best, longitude, latitude)) {
                best = item;
            }
        }
        return best == null ? null : new JSONObject().put("name", best.getString("name")).put("description", best.getString("description"))
                .putOpt("components", best.optJSONArray("components"));
    }

    private static double distance(JSONObject at, double longitude, double latitude) throws JSONException {
        return LocationFilter.haversine_distance(at.getDouble("latitude"), at.getDouble("longitude"), latitude, longitude);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
