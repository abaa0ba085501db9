/*
 * Stand-in for the location search service behind the app's search provider. Its gazetteer is
 * the weather stand-in's places file (name, latitude, longitude and time zone of a few dozen
 * places). /search?q=… answers the places whose name, or a word of it, begins with the text,
 * those whose name does first; /nearest?at=lat,lon answers the nearest place. The answer is a
 * <locations> list of <location name latitude longitude timeZone/> elements.
 */
package stubserver;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationServer extends LocalServer {
    private final Places places;

    public LocationServer(Path placesFile) throws IOException {
        this.places = new Places(placesFile);
    }

    @Override
    byte[] answer(URI request) {
        String query = request.getQuery();
        String value = query.substring(query.indexOf('=') + 1);
        List<String[]> found = new ArrayList<>();
        if (request.getPath().equals("/search")) {
            String text = value.toLowerCase(Locale.US);
            for (int pass = 0; pass < 2; pass++) {
                for (String[] place : places.all) {
                    String name = place[0].toLowerCase(Locale.US);
                    boolean match = pass == 0 ? name.startsWith(text)
                            : !name.startsWith(text) && (" " + name.replace(",", " ")).contains(" " + text);
                    if (!text.isEmpty() && match) {
                        found.add(place);
                    }
                }
            }
        } else if (request.getPath().equals("/nearest")) {
            String[] at = value.split(",");
            found.add(places.nearest(Double.parseDouble(at[0]), Double.parseDouble(at[1])));
        } else {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><locations>");
        for (String[] place : found) {
            xml.append(String.format("<location name=\"%s\" latitude=\"%s\" longitude=\"%s\" timeZone=\"%s\"/>",
                    place[0], place[1], place[2], place[3]));
        }
        return xml.append("</locations>").toString().getBytes(StandardCharsets.UTF_8);
    }
}
