package com.weather.pangea.model.tile;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Chooses which of a product group's times to request for a displayed time.
 */
public interface RequestGenerator {
    List<ProductDownloadUnit> generateRequests(long targetTimeMillis, ProductTypeGroup group);

    @CheckForNull
    ProductTime getProductTimeFor(long targetTimeMillis, ProductTypeGroup group);
}
