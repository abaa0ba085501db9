package com.belronor.mapsdk;

/**
 * The legends the map shows beside a raster layer: PREC is precipitation's.
 */
public enum LegendName {
    PREC
}
