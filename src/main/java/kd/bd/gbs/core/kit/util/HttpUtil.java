package kd.bd.gbs.core.kit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP(S) calls of the usage report.
 */
public class HttpUtil {

    /**
     * The identity service returns the token in this response header.
     */
    private static final String SUBJECT_TOKEN = "X-Subject-Token";

    /**
     * Posts the JSON body with the given headers (which may be null). With getToken the token from
     * the X-Subject-Token response header is returned, otherwise the response body. A request that
     * fails or answers other than 2xx throws IOException.
     */
    public static String httpsRequestPost(String url, Map<String, String> headers, String body, boolean getToken)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("POST " + url + " answered " + code + ": " + read(connection.getErrorStream()));
            }
            String responseBody = read(connection.getInputStream());
            return getToken ? connection.getHeaderField(SUBJECT_TOKEN) : responseBody;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream input = in) {
            for (int length; (length = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
