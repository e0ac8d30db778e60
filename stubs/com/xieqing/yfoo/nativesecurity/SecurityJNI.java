// Stand-in for SecurityJNI (com.xieqing.yfoo.nativesecurity, a native HTTP library): makes the
// real request through HttpURLConnection (so the JVM's proxy settings apply) and returns the raw
// response text: status line, header lines, a blank line, then the body. A request that fails
// before any answer returns "".
package com.xieqing.yfoo.nativesecurity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityJNI {

    public static void nativeInit(Context context) {
    }

    public static String nativeGET(String url, boolean isRedirection) {
        return request("GET", url, null, null, isRedirection);
    }

    public static String nativeGETWithHeader(String url, HashMap<String, String> headers, boolean isRedirection) {
        return request("GET", url, null, headers, isRedirection);
    }

    public static String nativePOST(String url, String postData, boolean isRedirection) {
        return request("POST", url, postData, null, isRedirection);
    }

    public static String nativePOSTWithHeader(String url, String postData, HashMap<String, String> headers,
                                              boolean isRedirection) {
        return request("POST", url, postData, headers, isRedirection);
    }

    private static String request(String method, String url, String body, Map<String, String> headers,
                                  boolean isRedirection) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(isRedirection);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            String status = conn.getHeaderField(0);
            if (status == null || !status.startsWith("HTTP/")) {
                String message = conn.getResponseMessage();
                status = "HTTP/1.1 " + code + (message == null ? "" : " " + message);
            }
            StringBuilder raw = new StringBuilder(status).append("\r\n");
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() == null) continue;
                for (String value : field.getValue()) {
                    raw.append(field.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            raw.append("\r\n");
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    raw.append(new String(readAll(stream), charsetOf(conn.getContentType())));
                }
            }
            return raw.toString();
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
