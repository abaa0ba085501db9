/*
 * Asks a list of generators in turn for a product time and returns the first answer that is not
 * null, or null when every generator has none.
 */
package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * Requests the time that the first of its generators finds, asking them in order.
 */
@ThreadSafe
public class FallbackRequestGenerator extends AbstractRequestGenerator {
    private final List<AbstractRequestGenerator> generators;

    public FallbackRequestGenerator(List<AbstractRequestGenerator> generators) {
        // The list is copied, so later changes to the caller's list do not change the order asked;
        // a null list throws, and an empty one makes every lookup return null.
        this.generators = new ArrayList<>(Preconditions.checkNotNull(generators, "generators cannot be null"));
    }

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long targetTimeMillis, ProductTypeGroup group) {
        // Order decides the result: with an earlier-time generator first and a later-time one
        // second, a time after the target is chosen only when none lies at or before it.
        for (AbstractRequestGenerator generator : generators) {
            ProductTime productTime = generator.getProductTimeFor(targetTimeMillis, group);
            if (productTime != null) {
                return productTime;
            }
        }
        return null;
    }
}
