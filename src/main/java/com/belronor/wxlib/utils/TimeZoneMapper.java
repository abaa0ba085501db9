/*
 * Maps a latitude and longitude to a time zone id by finding the table row whose reference point
 * lies at the smallest angle across the sphere from it. The table is read from the zone1970.tab
 * resource on the first lookup and kept in a static list for every later one. Each kept row
 * becomes an array of latitude, longitude and id. Lookups are synchronized, and the table is
 * loaded only from inside a lookup, so that load runs under the same lock.
 */
package com.belronor.wxlib.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The time zone of a place: the zone of the principal city nearest to it among those of the time
 * zone database's zone1970.tab, which ships beside this class.
 */
public final class TimeZoneMapper {
    /** Each zone's city latitude and longitude, in degrees, and its id. */
    private static List<Object[]> zones;

    private TimeZoneMapper() {
    }

    public static synchronized String latLngToTimezoneID(double latitude, double longitude) {
        // Any angle from centralAngle is finite and below Double.MAX_VALUE, so this default
        // survives only when the table has no rows.
        String nearest = "UTC";
        double best = Double.MAX_VALUE;
        for (Object[] zone : zones()) {
            double distance = centralAngle(latitude, longitude, (Double) zone[0], (Double) zone[1]);
            // Strict less-than keeps the earlier row when two rows are equally near.
            if (distance < best) {
                best = distance;
                nearest = (String) zone[2];
            }
        }
        return nearest;
    }

    /**
     * Uses the spherical law of cosines and returns radians; the earth's radius is left out
     * because the angles are only compared. Example: two points on the equator 90 degrees of
     * longitude apart give cos = 0 and an angle of π/2.
     */
    private static double centralAngle(double latitude1, double longitude1, double latitude2, double longitude2) {
        double phi1 = Math.toRadians(latitude1);
        double phi2 = Math.toRadians(latitude2);
        double cos = Math.sin(phi1) * Math.sin(phi2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.cos(Math.toRadians(longitude2 - longitude1));
        // Rounding can push cos just past 1 or -1, where Math.acos returns NaN, and a NaN distance
        // would never win the comparison.
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    private static List<Object[]> zones() {
        if (zones != null) {
            return zones;
        }
        zones = new ArrayList<>();
        try (InputStream input = TimeZoneMapper.class.getResourceAsStream("zone1970.tab");
             BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Lines starting with '#' are comments in the table and are skipped.
                if (!line.startsWith("#")) {
                    String[] fields = line.split("\t");
                    // +DDMM+DDDMM or +DDMMSS+DDDMMSS
                    String coordinates = fields[1];
                    // The latitude's sign is at index 0, so the last '+' or '-' starts the
                    // longitude; for "+4043-07400" the split is 5, giving "+4043" and "-07400".
                    int split = Math.max(coordinates.lastIndexOf('+'), coordinates.lastIndexOf('-'));
                    zones.add(new Object[] {degrees(coordinates.substring(0, split), 2),
                            degrees(coordinates.substring(split), 3), fields[2]});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("the time zone table cannot be read", e);
        }
        return zones;
    }

    /**
     * Reads the degree digits after the sign, then two minute digits, then any remaining digits as
     * seconds. Example: "-07400" with 3 degree digits gives 74 + 0/60 = 74, negated to -74.0;
     * "+4043" with 2 gives 40 + 43/60, about 40.717.
     */
    private static double degrees(String signed, int degreeDigits) {
        String digits = signed.substring(1);
        double value = Integer.parseInt(digits.substring(0, degreeDigits))
                + Integer.parseInt(digits.substring(degreeDigits, degreeDigits + 2)) / 60.0
                + (digits.length() > degreeDigits + 2 ? Integer.parseInt(digits.substring(degreeDigits + 2)) / 3600.0 : 0);
        return signed.charAt(0) == '-' ? -value : value;
    }
}
