/*
 * Replacement for the taxi company's server, which can't be had here. Tests and runs start it
 * in-process on a free port of this machine and point the company's services row at it. It
 * answers GET /geocoding?lat=..&lon=.. with {"address": ".."}, the nearest address of
 * addresses.txt, when the point lies within AREA_KM of it, else with {"outOfArea": ".."}, a
 * text telling how far out the point lies.
 */
package taxiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaxiServer {
    private static final double AREA_KM = 2;
    private static final double EARTH_KM = 6371;

    private final List<String[]> addresses = new ArrayList<>();
    private final HttpServer server;

    public TaxiServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TaxiServer.class.getResourceAsStream("addresses.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.startsWith("#") && !line.isEmpty()) addresses.add(line.split(";", 3));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/geocoding", this::geocoding);
        server.start();
    }

    /**
     * The host and port to put into the services row's srv_ip.
     */
    public String getAddress() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void geocoding(HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                final String[] parts = pair.split("=", 2);
                if (parts.length == 2) query.put(parts[0], parts[1]);
            }
        final double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            answer(exchange, 400, "{}");
            return;
        }
        String nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (String[] address : addresses) {
            final double km = distanceKm(lat, lon, Double.parseDouble(address[0]), Double.parseDouble(address[1]));
            if (km < nearestKm) {
                nearestKm = km;
                nearest = address[2];
            }
        }
        answer(exchange, 200, nearestKm <= AREA_KM
                ? "{\"address\": " + JSONObject.quote(nearest) + "}"
                : "{\"outOfArea\": " + JSONObject.quote(String.format(Locale.US,
                        "The point is %.1f km outside the service area", nearestKm - AREA_KM)) + "}");
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        final double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(h));
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
