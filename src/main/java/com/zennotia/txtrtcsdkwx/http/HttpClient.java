package com.zennotia.txtrtcsdkwx.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Singleton client of the licence server. The system property LICENCE_URL, when set, replaces the
 * URL given to init, so that a run on a machine of its own asks a server there.
 */
public class HttpClient {
    public static final String LICENCE_URL = "txtrtc.licence.url";
    private static HttpClient instance;
    private String mBaseUrl;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void init(String baseUrl) {
        mBaseUrl = System.getProperty(LICENCE_URL, baseUrl);
    }

    /**
     * GETs the path with the parameters and answers the body; no answer or a status other than 200
     * throws.
     */
    public String get(String path, Map<String, String> params) throws IOException {
        if (mBaseUrl == null) {
            throw new IOException("HttpClient is not initialised");
        }
        StringBuilder url = new StringBuilder(mBaseUrl).append(path);
        char separator = '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
