package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.dal.TileTimeKey;

import javax.annotation.Nullable;

/**
 * Told of every entry that leaves a tile cache, evicted or replaced.
 *
 * @param <ValueT> the type of the cached values
 */
public interface OnCacheEntryRemovedListener<ValueT> {
    /**
     * @param evicted whether the entry was evicted to make room, rather than removed or replaced
     * @param newValue the value that replaced it, if any
     */
    void entryRemoved(boolean evicted, TileTimeKey key, ValueT oldValue, @Nullable ValueT newValue);
}
