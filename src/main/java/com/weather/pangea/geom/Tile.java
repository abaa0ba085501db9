package com.weather.pangea.geom;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A Web Mercator (slippy map) tile: zoom z splits the world into 2^z by 2^z tiles, x growing
 * eastward from the date line and y growing southward from the northern edge of the projection.
 */
@Immutable
public class Tile {
    /**
     * The latitude where Web Mercator's square world ends.
     */
    static final double MAX_LATITUDE = 85.05112877980659;

    private final int x;
    private final int y;
    private final int zoom;

    private Tile(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public static Tile fromCoordinates(int x, int y, int zoom) {
        return new Tile(x, y, zoom);
    }

    /**
     * The tile holding a position. Latitudes beyond the projection fall in the first or last row,
     * and longitude 180 in the last column.
     */
    public static Tile fromLatLon(LatLng latLng, int zoom) {
        int last = (1 << zoom) - 1;
        int x = Math.min((int) Math.floor(toTileX(latLng.getLongitude(), zoom)), last);
        int y = Math.max(0, Math.min((int) Math.floor(toTileY(latLng.getLatitude(), zoom)), last));
        return new Tile(Math.max(x, 0), y, zoom);
    }

    public static TileGrid allTiles(int zoom) {
        int count = 1 << zoom;
        return new TileGrid(0, 0, count, count, zoom);
    }

    /**
     * Every tile that shares an area with the bounds. A tile that only touches an east or south
     * edge is left out.
     */
    public static TileGrid tilesInBounds(LatLngBounds bounds, int zoom) {
        int count = 1 << zoom;
        LatLng northEast = bounds.getNorthEast();
        LatLng southWest = bounds.getSouthWest();
        Tile northWestTile = fromLatLon(new LatLng(northEast.getLatitude(), southWest.getLongitude()), zoom);
        int east = lastIndexBefore(toTileX(northEast.getLongitude(), zoom), count);
        int south = lastIndexBefore(toTileY(southWest.getLatitude(), zoom), count);
        int width = east - northWestTile.x + 1;
        if (southWest.getLongitude() > northEast.getLongitude()) {
            width += count;
        } else if (width < 1) {
            width = 1;
        }
        int height = Math.max(south - northWestTile.y + 1, 1);
        return new TileGrid(northWestTile.x, northWestTile.y, Math.min(width, count), height, zoom);
    }

    /**
     * The ring of tiles just outside {@link #tilesInBounds(LatLngBounds, int)}: one more column on
     * each side and one more row above and below, where the world has them.
     */
    public static Iterable<Tile> tilesAroundBounds(LatLngBounds bounds, int zoom) {
        int count = 1 << zoom;
        TileGrid inside = tilesInBounds(bounds, zoom);
        int top = Math.max(inside.getMinY() - 1, 0);
        int bottom = Math.min(inside.getMinY() + inside.getHeight(), count - 1);
        int width = Math.min(inside.getWidth() + 2, count);
        TileGrid around = new TileGrid(inside.getMinX() - 1 + count, top, width, bottom - top + 1, zoom);
        Collection<Tile> ring = new ArrayList<>();
        for (Tile tile : around) {
            if (!inside.contains(tile)) {
                ring.add(tile);
            }
        }
        return ring;
    }

    private static double toTileX(double longitude, int zoom) {
        return (longitude + 180.0) / 360.0 * (1 << zoom);
    }

    private static double toTileY(double latitude, int zoom) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom);
    }

    private static double toLongitude(int x, int zoom) {
        return x * 360.0 / (1 << zoom) - 180.0;
    }

    private static double toLatitude(int y, int zoom) {
        double n = Math.PI - 2.0 * Math.PI * y / (1 << zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * The index of the tile that ends at or after a fractional edge, within [0, count - 1].
     */
    private static int lastIndexBefore(double edge, int count) {
        return Math.max(0, Math.min((int) Math.ceil(edge) - 1, count - 1));
    }

    public LatLngBounds getBounds() {
        return new LatLngBounds(new LatLng(toLatitude(y, zoom), toLongitude(x + 1, zoom)),
                new LatLng(toLatitude(y + 1, zoom), toLongitude(x, zoom)));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tile tile = (Tile) o;
        return x == tile.x && y == tile.y && zoom == tile.zoom;
    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        result = 31 * result + zoom;
        return result;
    }

    @Override
    public String toString() {
        return "Tile{" +
                "x=" + x +
                ", y=" + y +
                ", zoom=" + zoom +
                '}';
    }
}
