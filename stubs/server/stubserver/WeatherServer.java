/*
 * Stand-in for the weather observations service behind the app's weather client. It answers
 * /weather?lat=..&lon=.. with the place of its data file nearest to the coordinates: the current
 * observation, the days' forecasts from today and the hours' forecasts from this hour, in the
 * place's time zone, timed by the clock it is given.
 */
package stubserver;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer extends LocalServer {
    private final Clock clock;
    private final Places places;

    public WeatherServer(Path placesFile, Clock clock) throws IOException {
        this.clock = clock;
        this.places = new Places(placesFile);
    }

    @Override
    byte[] answer(URI request) {
        if (!request.getPath().equals("/weather")) {
            return null;
        }
        Map<String, Double> query = new HashMap<>();
        for (String pair : request.getRawQuery().split("&")) {
            String[] parts = pair.split("=");
            query.put(parts[0], Double.parseDouble(parts[1]));
        }
        return weather(places.nearest(query.get("lat"), query.get("lon"))).getBytes(StandardCharsets.UTF_8);
    }

    /** Whole degrees Fahrenheit and Celsius, or nulls for a dash. */
    private static String temperature(String name, String fahrenheit) {
        if (fahrenheit.equals("-")) {
            return String.format("\"%sF\":null,\"%sC\":null", name, name);
        }
        int value = Integer.parseInt(fahrenheit);
        return String.format(Locale.US, "\"%sF\":%d,\"%sC\":%d", name, value, name, Math.round((value - 32) * 5 / 9f));
    }

    private static String text(String value) {
        return value.equals("-") ? "null" : "\"" + value + "\"";
    }

    private String weather(String[] place) {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(ZoneId.of(place[3])));
        String[] current = place[4].split(" ");
        StringBuilder json = new StringBuilder(String.format(Locale.US,
                "{\"location\":\"%s\",\"timeZone\":\"%s\",\"current\":{\"time\":%d,%s,%s,%s,\"humidity\":%s,"
                        + "\"wndSpdMph\":%s,\"wndDirCardinal\":%s,\"weather\":%s,\"sky\":%s},\"daily\":[",
                place[0], place[3], now.toInstant().toEpochMilli(), temperature("temp", current[0]),
                temperature("feelsLike", current[1]), temperature("dewPt", current[2]), text(current[3]), current[4],
                text(current[5]), text(place[5]), text(place[6])));
        String[] days = place[7].split(";");
        for (int i = 0; i < days.length; i++) {
            String[] day = days[i].split(" ", 3);
            json.append(i > 0 ? "," : "").append(String.format(Locale.US, "{\"time\":%d,%s,%s,\"weather\":%s}",
                    now.truncatedTo(ChronoUnit.DAYS).plusDays(i).toInstant().toEpochMilli(),
                    temperature("high", day[0]), temperature("low", day[1]), text(day[2])));
        }
        json.append("],\"hourly\":[");
        String[] hours = place[8].split(";");
        for (int i = 0; i < hours.length; i++) {
            String[] hour = hours[i].split(" ", 2);
            json.append(i > 0 ? "," : "").append(String.format(Locale.US, "{\"time\":%d,%s,\"weather\":%s}",
                    now.truncatedTo(ChronoUnit.HOURS).plusHours(i).toInstant().toEpochMilli(),
                    temperature("temp", hour[0]), text(hour[1])));
        }
        return json.append("]}").toString();
    }
}
