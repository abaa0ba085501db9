package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Identifies the data of one tile at one request time, as kept in the tile caches.
 */
@Immutable
public class TileTimeKey {
    private final Tile tile;
    private final RequestTime time;

    public TileTimeKey(Tile tile, RequestTime time) {
        this.tile = Preconditions.checkNotNull(tile, "tile cannot be null");
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
    }

    /**
     * The key of a time that has no run time, equal to the key built from {@code new
     * RequestTime(time, null)}.
     */
    public TileTimeKey(Tile tile, long time) {
        this(tile, new RequestTime(time, null));
    }

    public Tile getTile() {
        return tile;
    }

    public RequestTime getTime() {
        return time;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileTimeKey that = (TileTimeKey) o;
        return tile.equals(that.tile) && time.equals(that.time);
    }

    @Override
    public int hashCode() {
        return 31 * tile.hashCode() + time.hashCode();
    }

    @Override
    public String toString() {
        return "TileTimeKey{" +
                "tile=" + tile +
                ", time=" + time +
                '}';
    }
}
