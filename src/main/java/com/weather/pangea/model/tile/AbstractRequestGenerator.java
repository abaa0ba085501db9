package com.weather.pangea.model.tile;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.Collections;
import java.util.List;

import net.jcip.annotations.ThreadSafe;

/**
 * A generator that requests the one time that {@link #getProductTimeFor(long, ProductTypeGroup)}
 * picks, or nothing when it picks none.
 */
@ThreadSafe
public abstract class AbstractRequestGenerator implements RequestGenerator {

    @Override
    public List<ProductDownloadUnit> generateRequests(long targetTimeMillis, ProductTypeGroup group) {
        ProductTime productTime = getProductTimeFor(targetTimeMillis, group);
        if (productTime == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(productTime.createDownloadUnit());
    }
}
