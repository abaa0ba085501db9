/*
 * A fixed table of radar sites, each built at class load from a container name, up to two item
 * ids, a center point and a range in kilometers. The constructor turns these into a WLatLng center
 * and a raster pair spec that uses the PREC legend and the TESSERA provider. Every site here
 * passes null as its second id, so the second item of each spec is null.
 */
package com.belronor.mapsdk;

import android.text.TextUtils;

import com.belronor.mapsdk.util.WLatLng;

/**
 * Local Radars.
 */
public enum InventoryRadarSites {
    LOCAL_RADAR_WEHT("WEHTRadar", "0033", null,
            42, -72, InventoryRadarSites.DEFAULT_RANGE_KM),
    LOCAL_RADAR_KATC("KATCRadar", "0839", null,
            42, -72, InventoryRadarSites.DEFAULT_RANGE_KM),
    LOCAL_RADAR_WAFF("WAFFRadar", "0842", null,
            34.7658, -86.8683, 300),
    LOCAL_RADAR_WESH("WESHRadar", "0799", null,
            34.731, -82.491, 180),
    LOCAL_RADAR_WMC("WMCRadar", "0840", null,
            35.1355, -90.2288, 300),
    LOCAL_RADAR_WYFF("WYFFRadar", "0800", null,
            34.731, -82.491, 180);


    private final double rangeKm;

    public final WLatLng center;
    public final InventoryCommon.RasterPairSpec spec;

    InventoryRadarSites(  String container,
                            String itemId1, String itemId2, double lat, double lon, double rangeKm) {

        this.center = new WLatLng(lat, lon);
        this.rangeKm = rangeKm;
        this.spec = createSpec(container, itemId1, itemId2);

    }

    /**
     * This is a compile-time constant, so the enum constants above can refer to it by its
     * qualified name even though it is declared after them.
     */
    private static final double DEFAULT_RANGE_KM = 240;

    private static InventoryCommon.RasterItemSpec createItemSpec(String itemId) {
        // TextUtils.isEmpty is true for both null and "", so either one gives a null item spec
        // instead of an item with an empty id.
        return TextUtils.isEmpty(itemId) ? null : new InventoryCommon.RasterItemSpec(itemId, LegendName.PREC);
    }

    public static InventoryCommon.RasterPairSpec createSpec(String container, String itemId1, String itemId2) {
        return new InventoryCommon.RasterPairSpec(
                container,
                createItemSpec(itemId1),
                createItemSpec(itemId2),
                InventoryCommon.LayerProvider.TESSERA);
    }
}
