package com.belronor.mapsdk;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * What the map's raster inventory describes: a raster item of a container, with its legend, and
 * a pair of items that a layer shows together, with the provider that serves them.
 */
public final class InventoryCommon {
    private InventoryCommon() {
    }

    /** The providers of raster layers. */
    public enum LayerProvider {
        TESSERA
    }

    /** One raster item: its id in the container and its legend. */
    @Immutable
    public static class RasterItemSpec {
        public final String itemId;
        public final LegendName legend;

        public RasterItemSpec(String itemId, LegendName legend) {
            this.itemId = itemId;
            this.legend = legend;
        }
    }

    /** A container's first and, where it has one, second item, and their provider. */
    @Immutable
    public static class RasterPairSpec {
        public final String container;
        @Nullable
        public final RasterItemSpec first;
        @Nullable
        public final RasterItemSpec second;
        public final LayerProvider provider;

        public RasterPairSpec(String container, @Nullable RasterItemSpec first, @Nullable RasterItemSpec second,
                              LayerProvider provider) {
            this.container = container;
            this.first = first;
            this.second = second;
            this.provider = provider;
        }
    }
}
