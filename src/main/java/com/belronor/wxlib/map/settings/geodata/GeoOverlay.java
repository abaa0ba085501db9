/*
 * Reads one overlay entry of the settings JSON (id, name, product and type) once, when it is
 * built, and returns those values unchanged. Two overlays are equal when their ids match, the same
 * key the overlay settings keep in their enabled set.
 */
package com.belronor.wxlib.map.settings.geodata;

import android.content.Context;

import com.belronor.mapsdk.map.GeoDataType;

import org.json.JSONObject;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Geo data the map can show over its layer, such as lightning strikes: its product and kind.
 */
@Immutable
public class GeoOverlay {
    private final String mId;
    private final String mName;
    private final String mProduct;
    private final GeoDataType mType;

    /**
     * optString gives an empty string for a missing key, so id, name and product are never null.
     */
    GeoOverlay(JSONObject json) {
        mId = json.optString("id");
        mName = json.optString("name");
        mProduct = json.optString("product");
        // The type text must exactly match a GeoDataType name, or valueOf throws.
        mType = GeoDataType.valueOf(json.optString("type"));
    }

    public String getId() {
        return mId;
    }

    public String getName(Context context) {
        return mName;
    }

    public String getProduct() {
        return mProduct;
    }

    public GeoDataType getType() {
        return mType;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Only the id counts, so two entries with one id but different names are equal.
        return o instanceof GeoOverlay && ((GeoOverlay) o).mId.equals(mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
