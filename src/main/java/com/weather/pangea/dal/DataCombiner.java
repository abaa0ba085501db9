package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Merges the data of several products of one tile, keyed by product type, into one buffer.
 */
public interface DataCombiner {
    @CheckForNull
    NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results);
}
