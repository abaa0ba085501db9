package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.NativeBuffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * One tile of a layer at one time, as its renderer holds it. The tile owns the data buffers it is
 * given.
 */
public interface DataTile {
    void createNative();

    void destroy();

    long getCurrentTime();

    @CheckForNull
    NativeBuffer getData(int type);

    int getWidth();

    int getHeight();

    int getX();

    int getY();

    int getZoom();

    @CheckForNull
    Long getRunTime();

    void setRunTime(@Nullable Long runTime);

    boolean isDataEmpty();

    boolean isLoaded();

    boolean needsAdd();

    void markAdded();

    void markDataEmpty(int type);

    void setData(int type, NativeBuffer data);
}
