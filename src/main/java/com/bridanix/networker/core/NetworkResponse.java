/*
 * Immutable holder for one request's outcome: status code, body as raw bytes or as text, headers,
 * a not-modified flag and elapsed time. Each short constructor fills either bytes or data and
 * leaves the other null, with no headers, noModify false and time 0 unless a time is given.
 */
package com.bridanix.networker.core;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * HTTP请求结果封装实体
 */

public class NetworkResponse {



    public final int statusCode;
    public final byte[] bytes;
    /**
     * Text body; BasicNetwork puts the exception text here for failures.
     */
    public final String data;
    public final Map<String, String> heads;
    public final boolean noModify;
    public final long networkTimeMs;

    /**
     * Status defaults to HTTP_OK, that is 200.
     */
    public NetworkResponse(byte[] bytes) {
        this(HttpURLConnection.HTTP_OK, bytes, null, Collections.<String, String>emptyMap(), false, 0);
    }

    public NetworkResponse(int statusCode, byte[] bytes) {
        this(statusCode, bytes, null, Collections.<String, String>emptyMap(), false, 0);
    }

    public NetworkResponse(int statusCode, byte[] bytes, long networkTimeMs) {
        this(statusCode, bytes, null, Collections.<String, String>emptyMap(), false, networkTimeMs);
    }

    public NetworkResponse(String data) {
        this(HttpURLConnection.HTTP_OK, null, data, Collections.<String, String>emptyMap(), false, 0);
    }

    public NetworkResponse(int statusCode, String data) {
        this(statusCode, null, data, Collections.<String, String>emptyMap(), false, 0);
    }

    public NetworkResponse(int statusCode, String data, long networkTimeMs) {
        this(statusCode, null, data, Collections.<String, String>emptyMap(), false, networkTimeMs);
    }

    public NetworkResponse(int statusCode, byte[] bytes, String data, Map<String, String> heads, boolean noModify, long networkTimeMs) {
        this.statusCode = statusCode;
        this.bytes = bytes;
        this.data = data;
        // Stored as given; the short constructors pass Collections.emptyMap, which rejects
        // modification.
        this.heads = heads;
        this.noModify = noModify;
        this.networkTimeMs = networkTimeMs;
    }
}
