package com.weather.pangea.layer.tile;

import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTimeUtils;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * Requests the product's time closest to the target time, the earlier one on a tie.
 */
@ThreadSafe
public class NearestTimeRequestGenerator extends AbstractRequestGenerator {

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long targetTimeMillis, ProductTypeGroup group) {
        return ProductTimeUtils.getClosestValidElement(group.getAllTimes(), targetTimeMillis);
    }
}
