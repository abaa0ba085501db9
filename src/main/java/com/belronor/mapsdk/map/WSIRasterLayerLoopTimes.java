package com.belronor.mapsdk.map;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * The span of the raster layer's loop: its first and last frames' times and the step between
 * frames, in epoch milliseconds. A new loop has a new hash.
 */
@Immutable
public class WSIRasterLayerLoopTimes {
    public final long startMilli;
    public final long endMilli;
    public final long stepMilli;

    WSIRasterLayerLoopTimes(long startMilli, long endMilli, long stepMilli) {
        this.startMilli = startMilli;
        this.endMilli = endMilli;
        this.stepMilli = stepMilli;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof WSIRasterLayerLoopTimes)) {
            return false;
        }
        WSIRasterLayerLoopTimes other = (WSIRasterLayerLoopTimes) o;
        return other.startMilli == startMilli && other.endMilli == endMilli && other.stepMilli == stepMilli;
    }

    @Override
    public int hashCode() {
        return (int) ((startMilli * 31 + endMilli) * 31 + stepMilli);
    }
}
