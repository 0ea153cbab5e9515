/*
 * Performs blocking GET or POST requests through the shared OkHttp client and packs the outcome
 * into a Connection. The three shorter getConnection overloads only fill in defaults (cache
 * allowed, error body not read, the client's own timeouts) and all end in the ten-argument one.
 * That one may append DEFAULT_PARAMETERS to the URL through addQueryParameters, sets headers and a
 * body, runs the call on the calling thread, and records the code and body. An IOException leaves
 * code 0 and dataValid false, which Connection.errorPopupMessage turns into the message asking the
 * user to check the network connection.
 */
package com.belravel.common.android.network;

import android.net.Uri;

import com.belravel.common.android.util.DLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP requests (call them off the UI thread).
 */
public class ConnectionFactory {

    public enum RequestMethod { GET, POST }

    /** Query parameters the platform's own servers are sent with every request (set by the app's config). */
    public static final Map<String, String> DEFAULT_PARAMETERS = new LinkedHashMap<String, String>();

    /**
     * Appends each entry as an encoded query parameter after any the URL already has; a key
     * already present is added again rather than replaced, so "a?x=1" with {x=2} gives
     * "a?x=1&x=2".
     */
    public static String addQueryParameters(String url, Map<String, String> parameters) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            builder.appendQueryParameter(p.getKey(), p.getValue());
        }
        return builder.build().toString();
    }

    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String, String> headers,
                                           Map<String, String> formParameters, boolean addDefaultParameters) {
        return getConnection(url, method, body, headers, formParameters, addDefaultParameters, true);
    }

    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String, String> headers,
                                           Map<String, String> formParameters, boolean addDefaultParameters, boolean useCache) {
        return getConnection(url, method, body, headers, formParameters, addDefaultParameters, useCache, false);
    }

    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String, String> headers,
                                           Map<String, String> formParameters, boolean addDefaultParameters, boolean useCache,
                                           boolean readErrorBody) {
        return getConnection(url, method, body, headers, formParameters, addDefaultParameters, useCache, readErrorBody, 0, 0);
    }

    /**
     * addDefaultParameters: the URL gets DEFAULT_PARAMETERS; useCache: a cached response may answer;
     * readErrorBody: the body of an error response is read too (dataValid stays false). Timeouts in
     * milliseconds, 0 for the client's own.
     */
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String, String> headers,
                                           Map<String, String> formParameters, boolean addDefaultParameters, boolean useCache,
                                           boolean readErrorBody, int connectTimeout, int readTimeout) {
        Connection connection = new Connection();
        OkHttpClient client = OkConnectionFactory.getCachedClient();
        // A client derived with newBuilder keeps sharing the pool of the cached one; only a
        // positive timeout replaces the shared value, so connectTimeout 5000 with readTimeout 0
        // keeps the 15 second read timeout.
        if (connectTimeout > 0 || readTimeout > 0) {
            client = client.newBuilder()
                    .connectTimeout(connectTimeout > 0 ? connectTimeout : client.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout > 0 ? readTimeout : client.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                    .build();
        }
        Request.Builder request = new Request.Builder()
                .url(addDefaultParameters ? addQueryParameters(url, DEFAULT_PARAMETERS) : url);
        // FORCE_NETWORK makes OkHttp skip any cached response for this call.
        if (!useCache) request.cacheControl(CacheControl.FORCE_NETWORK);
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.header(h.getKey(), h.getValue());
                // The header name is matched case-insensitively and the last match wins; it is
                // kept so a raw POST body is sent with that media type.
                if (h.getKey().equalsIgnoreCase("Content-Type")) contentType = h.getValue();
            }
        }
        if (method == RequestMethod.POST) {
            RequestBody requestBody;
            // A raw body takes precedence and formParameters are then ignored; with neither, an
            // empty form body is posted.
            if (body != null) {
                requestBody = RequestBody.create(body, contentType == null ? null : MediaType.parse(contentType));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (formParameters != null) {
                    for (Map.Entry<String, String> p : formParameters.entrySet()) form.add(p.getKey(), p.getValue());
                }
                requestBody = form.build();
            }
            request.post(requestBody);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            connection.code = response.code();
            // The body must be read here, before try-with-resources closes the response; dataValid
            // follows success only, so with readErrorBody an error body lands in data while
            // dataValid stays false.
            if (response.isSuccessful() || readErrorBody) {
                connection.data = response.body().bytes();
            }
            connection.dataValid = response.isSuccessful();
        } catch (IOException e) {
            DLog.e("Request failed: " + url, e);
        }
        return connection;
    }
}
