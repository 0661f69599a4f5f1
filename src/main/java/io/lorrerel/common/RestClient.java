/*
 * Builds the full URL on the calling thread, then runs one HttpURLConnection GET on LorreRelApi's
 * executor and passes the body or the error to LorreRelApi.deliver. Redirects are not followed, so
 * a 3xx answer arrives as an error carrying its status.
 */
package io.lorrerel.common;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A plain REST client of the SDK server: GET of domain + path on a background thread; the listener
 * gets the body on a 2xx answer and LorreRelError(status, body) else, on the main thread.
 */
public class RestClient {
    /**
     * Base URL to which every path is appended verbatim; no slash is added between them.
     */
    private final String domain;

    /**
     * The project id and the flag are taken as the caller passes them; the caller's path already
     * carries the project.
     */
    public RestClient(String domain, String projectId, boolean flag) {
        this.domain = domain;
    }

    /**
     * Params, when given, are appended to the path as a query.
     */
    public void get(String path, Map<String, String> params, LorreRelListener<String> l) {
        StringBuilder url = new StringBuilder(domain).append(path);
        if (params != null && !params.isEmpty()) {
            // Example: path "/v1/x?a=1" with param b=2 gives "/v1/x?a=1&b=2", and path "/v1/x"
            // gives "/v1/x?b=2". Keys and values are percent-encoded; the path is not.
            char separator = path.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(separator).append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
                separator = '&';
            }
        }
        LorreRelApi.executor.execute(() -> {
            String body = null;
            LorreRelError error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                // 10 s to connect and 15 s to read; a timeout lands in the catch as error code -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                // A 2xx answer is read from the input stream, anything else from the error stream,
                // and that text becomes the error message.
                String text = LorreRelApi.readAll(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
                if (status >= 200 && status < 300) {
                    body = text;
                } else {
                    error = new LorreRelError(status, text);
                }
            } catch (Exception e) {
                LorreRelLog.e("GET " + path + " error", e);
                // -1 marks a failure with no HTTP status, such as a malformed URL, a timeout or an
                // I/O error; the message is the exception's text.
                error = new LorreRelError(-1, e.toString());
            }
            // Reached on every path, with body set on success and error set otherwise.
            LorreRelApi.deliver(l, body, error);
        });
    }
}
