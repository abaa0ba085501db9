/*
 * Exercises static helpers of the map SDK without a map: radar-site pair specs, spherical
 * navigation math, vector icons rendered to bitmaps, text downloads over HTTP, and list and object
 * helpers that accept nulls. The download test runs a local weather server over a places file and
 * a loopback echo server built on the JDK's HttpServer, stopping each in a finally block.
 */
package com.belronor.mapsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.belronor.android.weather.R;
import com.belronor.mapsdk.InventoryCommon;
import com.belronor.mapsdk.InventoryRadarSites;
import com.belronor.mapsdk.LegendName;
import com.sun.net.httpserver.HttpServer;
import com.weather.pangea.geom.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Arrays;

import stubserver.WeatherServer;

/**
 * The map SDK's radar sites, navigation math, icons, downloads and list helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapUtilitiesTest {
    private static final WLatLng WICHITA = new WLatLng(37.692, -97.337);

    @Test
    public void aRadarSiteWithoutASecondItemSpecifiesNone() {
        // An empty third value yields a spec whose first item carries the precipitation legend and
        // whose second item is null.
        InventoryCommon.RasterPairSpec spec = InventoryRadarSites.createSpec("WAFFRadar", "0842", "");
        assertEquals(LegendName.PREC, spec.first.legend);
        assertNull(spec.second);
    }

    @Test
    public void navigationMathMeasuresAndMovesOnTheSphere() {
        // ten miles each way: 16093 m, 0.1446 degrees of latitude, more of longitude up north
        WLatLngBounds box = NavUtils.getBoundingBox(WICHITA, 10, 10);
        assertEquals(37.692 - 0.14457, box.southwest.getLatitude(), 1e-4);
        // The east offset is the latitude offset divided by cos 37.692°, about 0.7913, so 0.14457
        // / 0.7913 ≈ 0.1827 degrees.
        assertEquals(-97.337 + 0.18269, box.northeast.getLongitude(), 1e-4);
        // Great-circle distance in kilometres; a point to itself gives zero.
        assertEquals(1248.55, NavUtils.kilometersBetweenLatLng(new WLatLng(33.749, -84.388), WICHITA), 0.01);
        assertEquals(0, NavUtils.kilometersBetweenLatLng(WICHITA, WICHITA), 1e-6);
        // a quarter of the equator east, and across the date line back into range
        LatLng east = NavUtils.getDestination(new LatLng(0, 0), 90, Math.PI * 6378137 / 2);
        assertEquals(90, east.getLongitude(), 1e-6);
        // Pi times the radius over 9 is 20 degrees of arc; from longitude 170 that reaches 190,
        // which is wrapped to -170.
        assertEquals(-170, NavUtils.getDestination(new LatLng(0, 170), 90, Math.PI * 6378137 / 9).getLongitude(), 1e-6);
        // Plain Euclidean distance in pixels: the 3-4-5 triangle gives 5.
        assertEquals(5, NavUtils.distanceBetweenPoints(new PointF(0, 0), new PointF(3, 4)), 1e-6);
        WLatLng north = NavUtils.getDistancedGeoPointByMetersOffset(WICHITA, 16093, 0);
        // Moving 16093 m north with no east offset lands on the box's north edge to within 1e-9
        // degrees.
        assertEquals(box.northeast.getLatitude(), north.latitude, 1e-9);
        // sphericalTravel over the same distance, with 0 as its third value, adds the same 0.14457
        // degrees of latitude.
        assertEquals(WICHITA.latitude + 0.14457, NavUtils.sphericalTravel(WICHITA.toMapLL(), 16093, 0).getLatitude(), 1e-4);
    }

    @Test
    public void iconsAreDrawnFromTheirDrawables() {
        Context context = RuntimeEnvironment.getApplication();
        // At scale 1 the hamburger drawable renders 24 pixels wide, and its centre pixel has some
        // opacity, so something was drawn.
        Bitmap icon = DrawUtils.getBitmapFromVectorDrawable(context, R.drawable.hamburger_icon, 1f);
        assertEquals(24, icon.getWidth());
        assertTrue(Color.alpha(icon.getPixel(12, 12)) > 0);
    }

    @Test
    public void resourcesAreDownloadedAsText() throws Exception {
        WeatherServer server = new WeatherServer(Paths.get("stubs/server/weather/places.txt"), Clock.systemUTC());
        server.start();
        try {
            // The answer is read as text in the named charset.
            String answer = NetworkUtils.loadResourceAsString(server.getUrl() + "weather?lat=37.7&lon=-97.3", "UTF-8");
            assertTrue(answer.startsWith("{\"location\":\"Wichita, KS\""));
            // what the service does not have is an error, not an empty resource
            NetworkUtils.loadResourceAsString(server.getUrl() + "nothing", "UTF-8");
            // Reaching fail means the missing path returned instead of throwing; the catch takes
            // the IOException, whose message must end with the status.
            fail("a 404 is no resource");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("answered 404"));
        } finally {
            server.stop();
        }

        // encoded '&', '=' and '+' stay in the query value that holds them
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // The handler answers with the raw, still-encoded query, so any decoding or
            // re-encoding by the loader would show up as a mismatch.
            byte[] query = exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, query.length);
            exchange.getResponseBody().write(query);
            exchange.close();
        });
        echo.start();
        try {
            String query = "name=Tom%26Jerry&sum=1%2B1%3D2";
            assertEquals(query, NetworkUtils.loadResourceAsString(
                    "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo?" + query, "UTF-8"));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            echo.stop(0);
        }
    }

    @Test
    public void helpersTakeNullsAndEmptyLists() {
        ArrayListEx<String> none = new ArrayListEx<>(0);
        ArrayListEx<String> two = new ArrayListEx<>(Arrays.asList("a", "b"));
        // The static forms accept a null list and return the given default, as first does on an
        // empty list; last returns the final element.
        assertEquals("x", ArrayListEx.first(null, "x"));
        assertEquals("x", none.first("x"));
        assertEquals("b", ArrayListEx.last(two, "x"));
        assertEquals(-1, ArrayListEx.size(null, -1));
        assertTrue(ArrayListEx.equals(null, null));
        assertTrue(ObjUtils.equals(null, null));
        // Null sorts before any value: null against a value gives -1, the reverse gives 1, and two
        // nulls count as equal.
        assertEquals(-1, ObjUtils.compareTo(null, "a"));
        assertEquals(1, ObjUtils.compareTo("a", null));
    }
}
