/*
 * Reads one layer entry of the settings JSON once and keeps it: id, name, an optional observed
 * product, an optional future product, and a looping flag. Equality and hash use only the id,
 * which is also how the raster settings find layers.
 */
package com.belronor.wxlib.map.settings.rasterlayer;

import android.content.Context;

import org.json.JSONObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A weather layer the map can show: its products for the past and for the future (either may be
 * missing) and whether it loops through their times.
 */
@Immutable
public class Layer {
    private final String mId;
    private final String mName;
    @Nullable
    private final String mObservedProduct;
    @Nullable
    private final String mFutureProduct;
    private final boolean mLooping;

    Layer(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
        // isNull is true for a missing key or a JSON null, and either one leaves the product null,
        // so LayerTimeDisplayMode reports that time as unsupported.
        mObservedProduct = json.isNull("observed") ? null : json.optString("observed");
        mFutureProduct = json.isNull("future") ? null : json.optString("future");
        // Looping defaults to true when the key is absent.
        mLooping = json.optBoolean("looping", true);
    }

    public String getId() {
        return mId;
    }

    public String getName(Context context) {
        return mName;
    }

    @CheckForNull
    public String getObservedProduct() {
        return mObservedProduct;
    }

    @CheckForNull
    public String getFutureProduct() {
        return mFutureProduct;
    }

    /**
     * The raster settings call this to answer isLoopingAvailable for the current layer.
     */
    boolean isLooping() {
        return mLooping;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Only the id counts, so the current layer matches an entry with the same id.
        return o instanceof Layer && ((Layer) o).mId.equals(mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
