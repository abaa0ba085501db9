/*
 * Checks the web-Mercator tile math: which tile holds a position at a zoom, the bounds a tile
 * covers, and the tile grids that fill or ring a bounds, including bounds that cross the date
 * line. Tiles are named by column, row and zoom, with row 0 at the north edge. Two helpers support
 * the assertions: one copies a grid into a list so its iteration order can be compared, and the
 * other builds bounds from four edges.
 */
package com.weather.pangea.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TileTest {

    /**
     * Copies the tiles in iteration order, so assertEquals against Arrays.asList checks both which
     * tiles a grid yields and the order it yields them in.
     */
    private static List<Tile> list(Iterable<Tile> tiles) {
        List<Tile> result = new ArrayList<>();
        for (Tile tile : tiles) {
            result.add(tile);
        }
        return result;
    }

    /**
     * Takes edges as north, east, south, west and puts the north-east corner first; an east edge
     * smaller than the west one, as in bounds(10, -170, -10, 170), gives bounds that cross the
     * date line.
     */
    private static LatLngBounds bounds(double north, double east, double south, double west) {
        return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
    }

    @Test
    public void positionsFallInWebMercatorTilesAndBoundsRoundTrip() {
        // poles clamp into the first and last rows, longitude 180 into the last column
        assertEquals(Tile.fromCoordinates(3, 0, 2), Tile.fromLatLon(new LatLng(90, 180), 2));
        // Zoom 2 has 2^2 = 4 columns and rows, so longitude -180 lands in column 0 and latitude
        // -90, clamped, lands in the last row, 3.
        assertEquals(Tile.fromCoordinates(0, 3, 2), Tile.fromLatLon(new LatLng(-90, -180), 2));

        // At zoom 1 the world splits into 2 by 2 tiles, so column 1, row 0 is the north-east
        // quarter: longitudes 0 to 180, and latitudes from the equator up to the Mercator cutoff
        // Tile.MAX_LATITUDE rather than 90.
        Tile tile = Tile.fromCoordinates(1, 0, 1);
        LatLngBounds tileBounds = tile.getBounds();
        assertEquals(Tile.MAX_LATITUDE, tileBounds.getNorthEast().getLatitude(), 1e-9);
        assertEquals(180.0, tileBounds.getNorthEast().getLongitude(), 1e-9);
        assertEquals(0.0, tileBounds.getSouthWest().getLatitude(), 1e-9);
        assertEquals(0.0, tileBounds.getSouthWest().getLongitude(), 1e-9);
        // a tile's own bounds hold that tile alone, its edges do not pull in neighbours
        assertEquals(Arrays.asList(tile), list(Tile.tilesInBounds(tileBounds, 1)));
        // The centre of a tile's bounds lies well inside the tile, so it maps back to the same
        // tile.
        assertEquals(tile, Tile.fromLatLon(tileBounds.getCenter(), 1));
    }

    @Test
    public void worldHoldsEveryTile() {
        // Zoom 3 has 8 by 8 = 64 tiles, and world bounds cover all of them.
        TileGrid grid = Tile.tilesInBounds(LatLngBounds.WORLD, 3);
        assertEquals(Tile.allTiles(3), grid);
        assertEquals(64, grid.size());
        // Every tile is already inside world bounds, so no tile is left to ring them.
        assertFalse(Tile.tilesAroundBounds(LatLngBounds.WORLD, 3).iterator().hasNext());
    }

    @Test
    public void boundsAcrossTheDateLineWrapColumns() {
        // Zoom 2 columns are 90 degrees wide, so 170 falls in column 3 and -170 in column 0;
        // latitudes 10 and -10 fall in rows 1 and 2, either side of the equator. That gives a 2 by
        // 2 grid, walked row by row from the west edge across the date line.
        TileGrid grid = Tile.tilesInBounds(bounds(10, -170, -10, 170), 2);
        assertEquals(2, grid.getWidth());
        assertEquals(2, grid.getHeight());
        assertEquals(Arrays.asList(Tile.fromCoordinates(3, 1, 2), Tile.fromCoordinates(0, 1, 2),
                Tile.fromCoordinates(3, 2, 2), Tile.fromCoordinates(0, 2, 2)), list(grid));
        assertTrue(grid.contains(Tile.fromCoordinates(0, 2, 2)));
        // Column 1 lies between -90 and 0, outside the wrapped span from 170 east to -170.
        assertFalse(grid.contains(Tile.fromCoordinates(1, 2, 2)));
        // The 172 to 175 box sits in the part of the span west of the date line, so the two bounds
        // overlap even though their longitudes do not compare in plain order.
        assertTrue(bounds(10, -170, -10, 170).intersects(bounds(5, 175, 0, 172)));
        assertFalse(bounds(10, -170, -10, 170).intersects(bounds(5, 10, 0, 0)));
        // The midpoint of 170 and -170 taken across the date line is the line itself, which can
        // come out as 180 or -180, hence the absolute value.
        assertEquals(180.0, Math.abs(bounds(10, -170, -10, 170).getCenter().getLongitude()), 1e-9);
    }

    @Test
    public void tilesAroundBoundsFormARingInsideTheWorld() {
        // the north-west tile at zoom 2: no row above, the column to the west wraps to 3
        List<Tile> ring = list(Tile.tilesAroundBounds(Tile.fromCoordinates(0, 0, 2).getBounds(), 2));
        // The ring is walked row by row from west to east: in row 0 the wrapped west column 3 and
        // the east neighbour 1, then in row 1 columns 3, 0 and 1.
        assertEquals(Arrays.asList(Tile.fromCoordinates(3, 0, 2), Tile.fromCoordinates(1, 0, 2),
                Tile.fromCoordinates(3, 1, 2), Tile.fromCoordinates(0, 1, 2), Tile.fromCoordinates(1, 1, 2)), ring);
    }
}
