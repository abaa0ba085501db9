/*
 * Collects the settings of a tile product's metadata, with defaults, and build checks them and
 * creates a SimpleProductMetaData, which copies every value through the getters. The defaults are
 * levels of detail 0 to 25, 256 by 256 tiles, world coverage bounds, -1 for refresh time and
 * forward validity, and 0 for backward validity. dataUrl has no default and must be set. An empty
 * pyramid means "every level from minimum to maximum", which build generates for that one build
 * only.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class ProductMetaDataBuilder {
    /**
     * Upper default level of detail; the minimum level defaults to 0 as an unset int field.
     */
    private static final int DEFAULT_MAXIMUM_LOD = 25;
    private static final int DEFAULT_TILE_SIZE = 256;
    @Nullable
    private String coverageUrl;
    private String dataUrl;
    @Nullable
    private String detailsUrl;
    private long refreshTimeMs = -1L;
    private long validBackward;
    private long validForward = -1L;
    private int minimumLevelOfDetail;
    private int maximumLevelOfDetail = DEFAULT_MAXIMUM_LOD;
    /**
     * Empty means unset: build then derives the levels from the minimum and maximum instead of
     * checking them against a given list.
     */
    private List<Integer> pyramid = Collections.emptyList();
    private int tileWidth = DEFAULT_TILE_SIZE;
    private int tileHeight = DEFAULT_TILE_SIZE;
    private LatLngBounds coverageBounds = LatLngBounds.WORLD;

    public SimpleProductMetaData build() {
        // setDataUrl rejects null, so this check fails only when the setter was never called.
        Preconditions.checkState(dataUrl != null, "cannot build product metadata without a dataUrl");
        // Equal minimum and maximum pass, giving a single level. The two setters do no checking,
        // so they can be called in either order before build.
        Preconditions.checkState(maximumLevelOfDetail >= minimumLevelOfDetail,
                "maximumLevelOfDetail is less than minimumLevelOfDetail");
        if (pyramid.isEmpty()) {
            final List<Integer> result = new ArrayList<>(maximumLevelOfDetail - minimumLevelOfDetail);
            // Both ends are included: minimum 3 and maximum 5 yield [3, 4, 5].
            for (int i = minimumLevelOfDetail; i <= maximumLevelOfDetail; i++) {
                result.add(i);
            }
            // The generated list is the metadata's only: the builder's pyramid is empty again
            // afterwards, so a later build generates it anew from the levels set then.
            pyramid = Collections.unmodifiableList(result);
            // The constructor reads the pyramid through getPyramid, so the generated list must be
            // in place before this call and cleared only after it.
            final SimpleProductMetaData metaData = new SimpleProductMetaData(this);
            pyramid = Collections.emptyList();
            return metaData;
        } else {
            // setPyramid stores a sorted list, so only its first and last entries need checking.
            // With minimum 2 and maximum 10, [1, 4] fails here and [4, 12] fails the next check.
            Preconditions.checkState(pyramid.get(0) >= minimumLevelOfDetail,
                    "pyramid contains values less than the minimumLevelOfDetails");
            Preconditions.checkState(pyramid.get(pyramid.size() - 1) <= maximumLevelOfDetail,
                    "pyramid contains values greater than the maximumLevelOfDetails");
        }
        // A pyramid set explicitly is an unmodifiable sorted copy, so the builder and the metadata
        // can hold the same list.
        return new SimpleProductMetaData(this);
    }

    public LatLngBounds getCoverageBounds() {
        return coverageBounds;
    }

    @CheckForNull
    public String getCoverageUrl() {
        return coverageUrl;
    }

    @CheckForNull
    public String getDataUrl() {
        return dataUrl;
    }

    @CheckForNull
    public String getDetailsUrl() {
        return detailsUrl;
    }

    public int getMaximumLevelOfDetail() {
        return maximumLevelOfDetail;
    }

    public int getMinimumLevelOfDetail() {
        return minimumLevelOfDetail;
    }

    public List<Integer> getPyramid() {
        return pyramid;
    }

    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public long getValidBackward() {
        return validBackward;
    }

    public long getValidForward() {
        return validForward;
    }

    public ProductMetaDataBuilder setCoverageBounds(LatLngBounds coverageBounds) {
        // Coverage bounds are never null: they start as the world bounds and cannot be set to
        // null.
        this.coverageBounds = Preconditions.checkNotNull(coverageBounds, "coverageBounds cannot be null");
        return this;
    }

    public ProductMetaDataBuilder setCoverageUrl(@Nullable String coverageUrl) {
        this.coverageUrl = coverageUrl;
        return this;
    }

    public ProductMetaDataBuilder setDataUrl(String dataUrl) {
        this.dataUrl = Preconditions.checkNotNull(dataUrl, "dataUrl cannot be null");
        return this;
    }

    public ProductMetaDataBuilder setDetailsUrl(@Nullable String detailsUrl) {
        this.detailsUrl = detailsUrl;
        return this;
    }

    public ProductMetaDataBuilder setMaximumLevelOfDetail(int maximumLevelOfDetail) {
        this.maximumLevelOfDetail = maximumLevelOfDetail;
        return this;
    }

    public ProductMetaDataBuilder setMinimumLevelOfDetail(int minimumLevelOfDetail) {
        this.minimumLevelOfDetail = minimumLevelOfDetail;
        return this;
    }

    /**
     * Copies and sorts, leaving the caller's list unchanged: [5, 2, 9] is stored as [2, 5, 9].
     * Passing an empty list restores the generated default at build time.
     */
    public ProductMetaDataBuilder setPyramid(List<Integer> pyramid) {
        final List<Integer> sorted = new ArrayList<>(pyramid);
        Collections.sort(sorted);
        this.pyramid = Collections.unmodifiableList(sorted);
        return this;
    }

    public ProductMetaDataBuilder setRefreshTimeMs(long refreshTimeMs) {
        this.refreshTimeMs = refreshTimeMs;
        return this;
    }

    /**
     * Tile sizes are not checked here. ProductUtils multiplies them into pixel counts.
     */
    public ProductMetaDataBuilder setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }

    public ProductMetaDataBuilder setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    public ProductMetaDataBuilder setValidBackward(long validBackward) {
        this.validBackward = validBackward;
        return this;
    }

    public ProductMetaDataBuilder setValidForward(long validForward) {
        this.validForward = validForward;
        return this;
    }
}
