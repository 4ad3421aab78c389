/*
 * Builds a UTF-8 form body from a map, POSTs it over HttpURLConnection and returns the reply body
 * as a string. Any exception or non-200 status becomes "", so callers need no error handling of
 * their own, and the connection is disconnected on every path.
 */
package com.belnenor.rushrun;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpHelper {
    private static final String TAG = "HttpHelper";

    /**
     * Posts the map form-encoded (UTF-8) and returns the reply body. Any failure, an error status
     * included, returns "", which the callers read as no answer.
     */
    public static String URLPost(String url, Map<String, String> map) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' only between entries, so {a=1, b=2} gives "a=1&b=2" in the
            // map's own iteration order; an empty map posts an empty body, and a null map throws
            // inside the try and so returns "".
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // String.valueOf turns a null value into the text "null" instead of throwing,
                // while a null key makes URLEncoder throw, which the catch turns into "".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Each limit is 10 s, one for connecting and one for each blocking read; running past
            // either throws and ends in "" rather than hanging.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Only 200 counts as success, so a 201 or 204 reply also returns "" even though it is
            // not an error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "URLPost " + url + " answered " + connection.getResponseCode());
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                // Chunks of up to 2048 bytes are gathered whole before decoding, so a multi-byte
                // UTF-8 character split across two reads is still decoded correctly.
                for (int len; (len = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, len);
                }
                return reply.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.w(TAG, "URLPost " + url + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
