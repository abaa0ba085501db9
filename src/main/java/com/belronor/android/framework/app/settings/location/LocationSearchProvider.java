/*
 * Both public searches go through search. It builds the request address from the configured base,
 * runs a blocking call on the shared OkHttp client and hands the response body to parse. Failures
 * surface as one of two checked exceptions. A missing base address, a non-success status, an empty
 * body or an I/O error becomes ConnectionException. Malformed XML or a non-numeric coordinate
 * becomes XmlParseException.
 */
package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.util.Xml;

import com.belronor.android.framework.app.settings.WSIAppServicesSettings;
import com.belronor.wxlib.exception.ConnectionException;
import com.belronor.wxlib.exception.XmlParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Finds places by name or by coordinates at the location search service, whose address is the
 * "locations" service setting. The service answers a list of
 * {@code <location name="…" latitude="…" longitude="…"/>} elements, the best match first. The
 * calls block, so they are made off the main thread.
 */
public class LocationSearchProvider {
    private final WSIAppServicesSettings mServicesSettings;
    private final OkHttpClient mClient;

    public LocationSearchProvider(WSIAppServicesSettings servicesSettings, OkHttpClient client) {
        mServicesSettings = servicesSettings;
        mClient = client;
    }

    /**
     * @return the places whose name, or a word of it, begins with the text
     */
    public List<WSILocation> searchLocation(String text, Context context) throws ConnectionException, XmlParseException {
        // Surrounding spaces are trimmed before the text becomes the q query parameter.
        return search("search", "q", text.trim());
    }

    /**
     * @return the place nearest to the coordinates
     */
    public List<WSILocation> searchLocationByCoordinates(double latitude, double longitude)
            throws ConnectionException, XmlParseException {
        // Locale.US keeps the decimal separator a period whatever the device locale. For example,
        // 48.85661, 2.35222 gives the value 48.8566,2.3522, rounded to four decimals.
        return search("nearest", "at", String.format(Locale.US, "%.4f,%.4f", latitude, longitude));
    }

    private List<WSILocation> search(String path, String parameter, String value)
            throws ConnectionException, XmlParseException {
        // HttpUrl.parse returns null for an empty or non-http(s) address, which is what
        // getServiceUrl gives when neither the preferences nor the settings file set one.
        HttpUrl base = HttpUrl.parse(mServicesSettings.getServiceUrl("locations"));
        if (base == null) {
            throw new ConnectionException("no location search service is set", null);
        }
        // addPathSegment and addQueryParameter percent-encode their values, so spaces or
        // ampersands in a place name cannot break the request address.
        HttpUrl url = base.newBuilder().addPathSegment(path).addQueryParameter(parameter, value).build();
        // try-with-resources closes the response and releases its connection on both the return
        // and the throw paths. Because of this, parse must finish reading the stream inside this
        // block.
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // Any status outside 200–299, such as 404, is reported with the full request address
            // and code.
            if (!response.isSuccessful() || body == null) {
                throw new ConnectionException(url + " answered " + response.code(), null);
            }
            return parse(body.byteStream());
        } catch (IOException e) {
            throw new ConnectionException("the location search service cannot be reached", e);
        }
    }

    /**
     * Walks every pull event and keeps only location start tags, in document order, so the
     * service's ranking is preserved. Other elements and text are ignored, and an answer with no
     * location elements yields an empty list, not an error. An IOException while reading is passed
     * up to search.
     */
    private static List<WSILocation> parse(InputStream input) throws XmlParseException, IOException {
        List<WSILocation> locations = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("location")) {
                    // The name may be null when its attribute is absent. A non-numeric coordinate
                    // throws NumberFormatException, which is rethrown below as XmlParseException.
                    locations.add(new WSILocation(parser.getAttributeValue(null, "name"),
                            Double.parseDouble(parser.getAttributeValue(null, "latitude")),
                            Double.parseDouble(parser.getAttributeValue(null, "longitude"))));
                }
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            throw new XmlParseException("the location search service's answer cannot be read", e);
        }
        return locations;
    }
}
