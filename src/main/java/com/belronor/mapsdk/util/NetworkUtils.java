package com.belronor.mapsdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NetworkUtils {

    private NetworkUtils() {
    }


    /**
     * Encode string into URL
     *
     * @param urlString string that should be encoded
     * @return URL object based on provided string
     * @throws MalformedURLException in case of encoding error
     */
    private static URL encodeIntoURL(String urlString) throws MalformedURLException {
        // The path is decoded first, then the multi-argument URI constructor re-quotes illegal
        // characters, so "a%20b" and "a b" both end as "a%20b" rather than being encoded twice.
        // URLDecoder also turns '+' into a space. The query is kept as given, so an encoded '&',
        // '=' or '+' in a value keeps its meaning; the HTTP client quotes what is illegal in it.
        URL url = new URL(urlString);
        try {
            URI uri = new URI(
                    url.getProtocol(),
                    url.getUserInfo(),
                    url.getHost(),
                    url.getPort(),
                    URLDecoder.decode(url.getPath()),
                    null,
                    null);
            return new URL(uri.toURL() + (url.getQuery() == null ? "" : "?" + url.getQuery())
                    + (url.getRef() == null ? "" : "#" + url.getRef()));
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }


    /**
     * Both timeouts are 20 seconds; the read value also serves as the write timeout.
     */
    private static final int SERVER_CONNECTION_TIMEOUT = 20000;
    private static final int SERVER_READ_TIMEOUT = 20000;

    private static Cache okCache;

    private static OkHttpClient.Builder OKHTTP_BUILDER;

    /**
     * The builder is created once and kept, so every client shares its timeouts.
     */
    private static OkHttpClient.Builder getOkHttpBuilder() {
        if (OKHTTP_BUILDER != null) {
            return OKHTTP_BUILDER;
        }
        OKHTTP_BUILDER = new OkHttpClient.Builder()
                .connectTimeout(SERVER_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SERVER_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(SERVER_READ_TIMEOUT, TimeUnit.MILLISECONDS);

        return OKHTTP_BUILDER;

    }

    private static OkHttpClient getOkHttpClient() {
        // A new client is built on every call.
        return getOkHttpBuilder().build();
    }

    public static String loadResourceAsString(String url, String encoding) throws  IOException {
        URL encodedUrl = encodeIntoURL(url);
        Request request = new Request.Builder().url(encodedUrl).build();
        final OkHttpClient client = getOkHttpClient();
        Response response = client.newCall(request).execute();

        if (response.body() == null) {
            throw new IOException("Missing response body");
        }
        // An error status answers with an error page, not the resource.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(url + " answered " + response.code());
        }

        // The body stream is closed on every path, including when reading fails.
        try (
                final InputStream inputStream = response.body().source().inputStream()) {

            BufferedReader reader;
            try {
                // An encoding name the platform does not know falls back to the default charset
                // instead of failing.
                reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
            } catch (UnsupportedEncodingException e) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
            }

            boolean empty = true;
            StringBuilder buf = new StringBuilder();
            String line;

            // Lines are joined with "\n" whatever terminator the server sent, with no trailing
            // newline; an empty body yields "".
            while ((line = reader.readLine()) != null) {
                if (empty)
                    empty = false;
                else
                    buf.append("\n");
                buf.append(line);
            }

            return buf.toString();
        }
    }

}
