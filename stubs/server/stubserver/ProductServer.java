/*
 * Stand-in for the product and tile service behind the engine's data provider. It serves the
 * products of its data folder: value grids resampled into tiles, and lightning strikes inside a
 * tile and time window, each product's times counted back from the clock it is given. It runs in
 * the same process, on a free localhost port.
 */
package stubserver;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductServer extends LocalServer {
    private static final int COLUMNS = 36;
    private static final int ROWS = 18;

    private final Map<String, Product> products = new HashMap<>();

    /** A product: its settings, and its grids or strikes. */
    static final class Product {
        final Map<String, long[]> settings = new HashMap<>();
        final List<float[]> grids = new ArrayList<>();
        final List<String[]> strikes = new ArrayList<>();
        Clock clock;

        long setting(String name, int index) {
            return settings.get(name)[index];
        }

        /**
         * The latest time: the start of the clock's current step, or for a forecast the step
         * "ahead" steps after it.
         */
        long latest() {
            long step = setting("step", 0);
            return clock.millis() / step * step + (settings.containsKey("ahead") ? setting("ahead", 0) * step : 0);
        }
    }

    public ProductServer(Path dataFolder, Clock clock) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(dataFolder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                Product product = read(file);
                product.clock = clock;
                products.put(name.substring(0, name.indexOf('.')), product);
            }
        }
    }

    private static Product read(Path file) throws IOException {
        Product product = new Product();
        List<Float> values = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            if (Character.isLetter(words[0].charAt(0)) && words.length == 5) {
                product.strikes.add(words);
            } else if (Character.isLetter(words[0].charAt(0))) {
                long[] numbers = new long[words.length - 1];
                for (int i = 1; i < words.length; i++) {
                    numbers[i - 1] = Long.parseLong(words[i]);
                }
                product.settings.put(words[0], numbers);
            } else {
                for (String word : words) {
                    values.add(Float.parseFloat(word));
                }
            }
        }
        for (int start = 0; start < values.size(); start += COLUMNS * ROWS) {
            float[] grid = new float[COLUMNS * ROWS];
            for (int i = 0; i < grid.length; i++) {
                grid[i] = values.get(start + i);
            }
            product.grids.add(grid);
        }
        return product;
    }

    /** The grid's value at a place: the 10-degree cell that holds it. */
    public float valueAt(String code, int frame, double latitude, double longitude) {
        int column = Math.min(COLUMNS - 1, Math.max(0, (int) Math.floor((longitude + 180) / 10)));
        int row = Math.min(ROWS - 1, Math.max(0, (int) Math.floor((90 - latitude) / 10)));
        return products.get(code).grids.get(frame)[row * COLUMNS + column];
    }

    @Override
    byte[] answer(URI request) {
        String[] path = request.getPath().substring(1).split("/");
        Product product = products.get(path[1]);
        return product == null ? null
                : path[0].equals("products") ? info(path[1], product)
                : path[0].equals("tiles") ? tile(path[1], product, path)
                : path[0].equals("features") ? features(product, path)
                : null;
    }

    private static byte[] info(String code, Product product) {
        long step = product.setting("step", 0);
        long latest = product.latest();
        StringBuilder times = new StringBuilder();
        StringBuilder ranges = new StringBuilder();
        if (product.settings.containsKey("frames")) {
            long frames = product.setting("frames", 0);
            for (long frame = 0; frame < frames; frame++) {
                long time = latest - (frames - 1 - frame) * step;
                times.append(times.length() == 0 ? "" : ",").append(String.format(Locale.US,
                        "{\"time\":%d,\"iteration\":%d}", time, time / step));
            }
        } else {
            for (long range = product.setting("ranges", 0); range > 0; range--) {
                long start = latest - range * step;
                ranges.append(ranges.length() == 0 ? "" : ",").append(String.format(Locale.US,
                        "{\"start\":%d,\"end\":%d,\"iteration\":%d}", start, start + step - 1, start / step));
            }
        }
        boolean grid = times.length() > 0;
        String meta = String.format(Locale.US,
                "{\"dataUrl\":\"%s\",\"detailsUrl\":\"features/%s/details/{id}\",\"minLevelOfDetail\":%d,"
                        + "\"maxLevelOfDetail\":%d,\"tileWidth\":%d,\"tileHeight\":%d,\"refreshTimeMs\":%d,"
                        + "\"validBackward\":%d,\"validForward\":%d,\"coverage\":[90,180,-90,-180]}",
                grid ? "tiles/" + code + "/{iteration}/{z}/{x}/{y}" : "features/" + code + "/{start}/{end}/{z}/{x}/{y}",
                code, product.setting("levels", 0), product.setting("levels", 1),
                grid ? product.setting("tile", 0) : 256, grid ? product.setting("tile", 1) : 256,
                product.setting("refresh", 0), product.setting("valid", 0), product.setting("valid", 1));
        return String.format("{\"metaData\":%s,\"times\":[%s],\"ranges\":[%s]}", meta, times, ranges)
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The latitude of a fraction of the Web Mercator world's height, from its north edge. */
    private static double latitude(double fraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fraction))));
    }

    /**
     * Each pixel takes the value of the grid cell under its centre; a motion tile holds the u
     * grid's values, then the v grid's.
     */
    private byte[] tile(String code, Product product, String[] path) {
        long iteration = Long.parseLong(path[2]);
        int zoom = Integer.parseInt(path[3]);
        int x = Integer.parseInt(path[4]);
        int y = Integer.parseInt(path[5]);
        long step = product.setting("step", 0);
        long frames = product.setting("frames", 0);
        int frame = (int) (iteration - (product.latest() / step - frames + 1));
        if (frame < 0 || frame >= frames) {
            return null;
        }
        int width = (int) product.setting("tile", 0);
        int height = (int) product.setting("tile", 1);
        int components = product.grids.size() / (int) frames;
        ByteBuffer body = ByteBuffer.allocate(width * height * 4 * components).order(ByteOrder.LITTLE_ENDIAN);
        double tiles = 1 << zoom;
        for (int component = 0; component < components; component++) {
            for (int row = 0; row < height; row++) {
                double latitude = latitude((y + (row + 0.5) / height) / tiles);
                for (int column = 0; column < width; column++) {
                    double longitude = (x + (column + 0.5) / width) / tiles * 360 - 180;
                    body.putFloat(valueAt(code, frame * components + component, latitude, longitude));
                }
            }
        }
        return body.array();
    }

    /** The strikes inside the tile and the window, or the details of one strike. */
    private static byte[] features(Product product, String[] path) {
        long latest = product.latest();
        if (path[2].equals("details")) {
            for (String[] strike : product.strikes) {
                if (strike[0].equals(path[3])) {
                    return String.format(Locale.US, "{\"peakCurrent\":%s}", strike[4]).getBytes(StandardCharsets.UTF_8);
                }
            }
            return null;
        }
        long start = Long.parseLong(path[2]);
        long end = Long.parseLong(path[3]);
        double tiles = 1 << Integer.parseInt(path[4]);
        int x = Integer.parseInt(path[5]);
        int y = Integer.parseInt(path[6]);
        double west = x / tiles * 360 - 180;
        double east = (x + 1) / tiles * 360 - 180;
        double north = latitude(y / tiles);
        double south = latitude((y + 1) / tiles);
        StringBuilder json = new StringBuilder("[");
        for (String[] strike : product.strikes) {
            double latitude = Double.parseDouble(strike[1]);
            double longitude = Double.parseDouble(strike[2]);
            long time = latest - Long.parseLong(strike[3]) * 60_000L;
            if (latitude <= north && latitude > south && longitude >= west && longitude < east
                    && time >= start && time <= end) {
                json.append(json.length() > 1 ? "," : "").append(String.format(Locale.US,
                        "{\"id\":\"%s\",\"latitude\":%s,\"longitude\":%s,\"time\":%d,\"properties\":{\"peakCurrent\":%s}}",
                        strike[0], strike[1], strike[2], time, strike[4]));
            }
        }
        return json.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }
}
