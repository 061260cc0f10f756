/*
 * A blocking HTTP GET that returns the response body parsed as a JSON object; readAll turns any
 * stream into a UTF-8 string. The call holds the calling thread until the answer arrives or a
 * timeout throws.
 */
package com.ixsaren.cordova.imali.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问应用后台的HTTP帮助类
 */
public class IMAHttpClientHelper {

    /**
     * The connect and read timeouts are 10 seconds each and apply separately, so one call can wait
     * longer than 10 seconds in total.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Answers the response body as JSON. A connection error, a status other than 200 or a body
     * that is not a JSON object throws.
     */
    public static JSONObject httpGet(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + url);
            }
            return new JSONObject(readAll(connection.getInputStream()));
        } finally {
            // Disconnect runs after success and after every throw, including the non-200 case.
            connection.disconnect();
        }
    }

    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded once at the end, so a multibyte character split across two
            // 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here even when a read fails.
            in.close();
        }
    }
}
