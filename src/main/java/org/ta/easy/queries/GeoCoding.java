/*
 * The constructor does all the work: it builds the URL from the shared TaxiService, starts one
 * thread per call and keeps no state. Every path ends in exactly one listener call, whether
 * onSuccess, OutOfArea or onError.
 */
package org.ta.easy.queries;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the current company's server for the address at a point: GET /geocoding?lat=..&lon=..,
 * answered with {"address": ".."} or {"outOfArea": ".."}. The request runs off the main thread;
 * the listener is answered on it.
 */
public class GeoCoding {
    /**
     * In milliseconds, applied both to connecting and to each read. A silent server fails after
     * about 10 s with a timeout, which is an IOException and so ends as NO_CONNECTION.
     */
    private static final int TIMEOUT = 10000;

    public interface GeoCodingListener {
        void onSuccess(@NonNull String address);

        void OutOfArea(String text);

        void onError(ServerFails serverFail);
    }

    public GeoCoding(Context context, LatLng latLng, GeoCodingListener listener) {
        final TaxiService taxiService = TaxiService.getInstance();
        final String url = taxiService.getProtocol() + "://" + taxiService.getIp()
                + "/geocoding?lat=" + latLng.latitude + "&lon=" + latLng.longitude;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String body;
            try {
                body = request(url);
            } catch (IOException e) {
                mainThread.post(() -> listener.onError(ServerFails.NO_CONNECTION));
                return;
            }
            try {
                // request returns an empty body for any non-200 status, and that body fails to
                // parse, so such a status ends as BAD_ANSWER.
                final JSONObject answer = new JSONObject(body);
                // When both keys are present, address wins.
                if (answer.has("address")) {
                    // The value goes into a final local so the posted lambda can capture it.
                    final String address = answer.getString("address");
                    mainThread.post(() -> listener.onSuccess(address));
                } else {
                    // With neither key present, getString throws, which also ends as BAD_ANSWER.
                    final String text = answer.getString("outOfArea");
                    mainThread.post(() -> listener.OutOfArea(text));
                }
            } catch (JSONException e) {
                mainThread.post(() -> listener.onError(ServerFails.BAD_ANSWER));
            }
        }).start();
    }

    /**
     * The answer's body, or "" when the server answered with an error status.
     */
    private static String request(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // getResponseCode sends the request; an unreachable server throws IOException here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes the whole stream one token; an empty body has no token
                // and gives "".
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } finally {
            // Runs on every path, including when an exception is thrown.
            connection.disconnect();
        }
    }
}
