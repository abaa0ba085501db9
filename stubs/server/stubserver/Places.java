/*
 * The places file that the stand-in weather and location search services share: one place a
 * line, its fields apart by "|", the name, latitude, longitude and time zone first.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Places {
    final List<String[]> all = new ArrayList<>();

    Places(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                all.add(line.split("\\|", -1));
            }
        }
    }

    /** The place nearest to the coordinates, distances taken on a flat map around them. */
    String[] nearest(double latitude, double longitude) {
        String[] found = null;
        double best = Double.MAX_VALUE;
        for (String[] place : all) {
            double north = Double.parseDouble(place[1]) - latitude;
            double east = (Double.parseDouble(place[2]) - longitude) * Math.cos(Math.toRadians(latitude));
            if (north * north + east * east < best) {
                best = north * north + east * east;
                found = place;
            }
        }
        return found;
    }
}
