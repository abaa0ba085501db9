/*
 * Chooses the product time to request for a target time by looking only at or before it among all
 * of the group's times.
 */
package com.weather.pangea.layer;

import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTimeUtils;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * Requests the product's time closest at or before the target time.
 */
@ThreadSafe
public class EarlierTimeRequestGenerator extends AbstractRequestGenerator {

    /**
     * May return null when no time in the group qualifies, as the annotation marks.
     */
    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long targetTimeMillis, ProductTypeGroup group) {
        return ProductTimeUtils.getClosestBeforeValidElement(group.getAllTimes(), targetTimeMillis);
    }
}
