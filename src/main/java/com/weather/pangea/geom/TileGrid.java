/*
 * Describes a rectangle of tiles by its north-west column and row, its width and height, and one
 * zoom, with columns counted modulo 2^zoom so a grid can cross the date line. contains and
 * getPosition measure a tile's column eastward from minX with the same wraparound. The iterator
 * yields tiles row by row, each column wrapped back into 0 to 2^zoom - 1. getBounds joins the
 * boxes of the north-west and south-east corner tiles.
 */
package com.weather.pangea.geom;

import android.graphics.Point;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A rectangle of tiles at one zoom, walked row by row. Columns wrap around the date line, so a
 * grid that starts near the east edge of the world continues at column 0.
 */
@Immutable
public class TileGrid implements Iterable<Tile> {
    private final int minX;
    private final int minY;
    private final int width;
    private final int height;
    private final int zoom;

    TileGrid(int minX, int minY, int width, int height, int zoom) {
        // minX is reduced modulo 2^zoom so a caller may pass a column shifted by a whole turn, as
        // Tile.tilesAroundBounds does when it adds the tile count.
        this.minX = minX % (1 << zoom);
        this.minY = minY;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
    }

    public boolean contains(Tile tile) {
        int count = 1 << zoom;
        // Example at zoom 2 (count 4) with minX 3 and width 2: tile x 0 gives ((0 - 3) % 4 + 4) %
        // 4 = 1, so it is inside; x 2 gives 3, which is outside.
        int column = ((tile.getX() - minX) % count + count) % count;
        return tile.getZoom() == zoom && column < width && tile.getY() >= minY && tile.getY() < minY + height;
    }

    /**
     * @return the tile's column and row within this grid
     */
    public Point getPosition(Tile tile) {
        int count = 1 << zoom;
        return new Point(((tile.getX() - minX) % count + count) % count, tile.getY() - minY);
    }

    /**
     * @return the area the grid's tiles cover together
     */
    public LatLngBounds getBounds() {
        LatLngBounds northWest = Tile.fromCoordinates(minX, minY, zoom).getBounds();
        // The east column is wrapped as in the iterator, so the result's west edge can lie east of
        // its east edge, which LatLngBounds reads as crossing the date line.
        LatLngBounds southEast = Tile.fromCoordinates((minX + width - 1) % (1 << zoom), minY + height - 1, zoom).getBounds();
        return new LatLngBounds(new LatLng(northWest.getNorthEast().getLatitude(), southEast.getNorthEast().getLongitude()),
                new LatLng(southEast.getSouthWest().getLatitude(), northWest.getSouthWest().getLongitude()));
    }

    int getMinX() {
        return minX;
    }

    int getMinY() {
        return minY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int size() {
        return width * height;
    }

    @Override
    public Iterator<Tile> iterator() {
        return new Iterator<Tile>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public Tile next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // index counts tiles across rows: index % width is the column and index / width
                // the row, so with width 3 index 4 is column 1 of row 1.
                int x = (minX + index % width) % (1 << zoom);
                int y = minY + index / width;
                index++;
                return Tile.fromCoordinates(x, y, zoom);
            }
        };
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileGrid that = (TileGrid) o;
        return minX == that.minX && minY == that.minY && width == that.width && height == that.height
                && zoom == that.zoom;
    }

    @Override
    public int hashCode() {
        int result = minX;
        result = 31 * result + minY;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + zoom;
        return result;
    }

    @Override
    public String toString() {
        return "TileGrid{" +
                "minX=" + minX +
                ", minY=" + minY +
                ", width=" + width +
                ", height=" + height +
                ", zoom=" + zoom +
                '}';
    }
}
