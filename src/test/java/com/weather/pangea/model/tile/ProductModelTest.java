/*
 * Checks the product model builders: what ProductMetaDataBuilder derives from its settings, which
 * combinations build() refuses with IllegalStateException, and how ProductInfo and ProductUtils
 * read a built product. The first test chains a metadata build into an info build and then feeds
 * the info to the clamping and pixel-count helpers.
 */
package com.weather.pangea.model.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProductModelTest {

    /**
     * The fail call throws AssertionError, which the catch does not take, so a builder that builds
     * fails the test while one that refuses passes.
     */
    private static void assertBuildFails(ProductMetaDataBuilder builder) {
        try {
            builder.build();
            fail("build should refuse " + builder);
        } catch (IllegalStateException expected) {
            // refused
        }
    }

    @Test
    public void metaDataBuildsAPyramidAndInfoClampsToIt() {
        ProductMetaData metaData = new ProductMetaDataBuilder()
                .setDataUrl("radar/{z}/{x}/{y}")
                .setMinimumLevelOfDetail(3)
                .setMaximumLevelOfDetail(6)
                .build();
        // With no pyramid given, the levels run from the minimum to the maximum inclusive, and
        // coverage defaults to the whole world.
        assertEquals(Arrays.asList(3, 4, 5, 6), metaData.getPyramid());
        assertEquals(LatLngBounds.WORLD, metaData.getCoverageBounds());

        ProductInfo info = new ProductInfoBuilder()
                .setMetaData(metaData)
                .setValidTimes(Arrays.asList(3000L, 1000L, 2000L))
                .setRunTime(500L)
                .build();
        // Valid times are returned ascending whatever order they were given in.
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), info.getValidTimes(Collections.<String, String>emptyMap()));
        // The run time comes back for a filter map with a key the info was never given.
        assertEquals(Long.valueOf(500L), info.getLatestRunTime(Collections.singletonMap("level", "surface")));
        // Levels are clamped into 3 to 6: 12 drops to 6, -1 rises to 3, and 4 stays as it is.
        assertEquals(6, ProductUtils.clampLevelOfDetail(12, info));
        assertEquals(3, ProductUtils.clampLevelOfDetail(-1, info));
        assertEquals(4, ProductUtils.clampLevelOfDetail(4, info));

        // the two tiles at zoom 1 that cover the northern hemisphere, 256 pixels each way
        LatLngBounds north = new LatLngBounds(new LatLng(80, 170), new LatLng(10, -170));
        // No tile size is set on this metadata, so the 256-pixel count rests on the builder's
        // default.
        assertEquals(2 * 256 * 256, ProductUtils.getPixelCountToCoverBounds(1, info, north));
    }

    @Test
    public void metaDataRefusesIncompleteOrOutOfRangeValues() {
        // No data URL or levels set at all.
        assertBuildFails(new ProductMetaDataBuilder());
        // Minimum level above maximum.
        assertBuildFails(new ProductMetaDataBuilder().setDataUrl("d").setMinimumLevelOfDetail(5).setMaximumLevelOfDetail(4));
        // A pyramid level of 1 sits below the minimum of 2.
        assertBuildFails(new ProductMetaDataBuilder().setDataUrl("d").setMinimumLevelOfDetail(2).setPyramid(Arrays.asList(4, 1)));
        // A pyramid level of 9 sits above the maximum of 8.
        assertBuildFails(new ProductMetaDataBuilder().setDataUrl("d").setMaximumLevelOfDetail(8).setPyramid(Arrays.asList(9)));
        try {
            new ProductInfoBuilder().build();
            fail("product info needs metadata");
        } catch (IllegalStateException expected) {
            // refused
        }
        // a given pyramid is kept sorted, gaps and all
        assertEquals(Arrays.asList(2, 5, 8), new ProductMetaDataBuilder().setDataUrl("d")
                .setPyramid(Arrays.asList(8, 2, 5)).build().getPyramid());
    }
}
