/*
 * Decorates a RequestGenerator so that both calls ignore the target time they receive. Each call
 * instead passes the TimeProvider's current time to the delegate, along with the unchanged group.
 * Because of this, requests always follow the clock rather than the animation time.
 */
package com.weather.pangea.layer;

import android.support.annotation.RestrictTo;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

/**
 * A {@link RequestGenerator} decorator that replaces targetTimeMillis with the current system time.
 *
 * Calls generateRequests and getProductTimeFor with the current system time.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SystemTimeOverrideRequestGenerator implements RequestGenerator {
    private final RequestGenerator delegate;
    private final TimeProvider timeProvider;

    public SystemTimeOverrideRequestGenerator(RequestGenerator delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        this.timeProvider = new TimeProvider();
    }

    /**
     * Lets the caller supply the clock. Unlike the public constructor, it does not check the
     * delegate for null.
     */
    SystemTimeOverrideRequestGenerator(RequestGenerator delegate, TimeProvider timeProvider) {
        this.delegate = delegate;
        this.timeProvider = timeProvider;
    }

    @Override
    public List<ProductDownloadUnit> generateRequests(long targetTimeMillis, ProductTypeGroup group) {
        // The clock is read on every call, so two calls can use different times.
        return delegate.generateRequests(timeProvider.getCurrentTimeMillis(), group);
    }

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long targetTimeMillis, ProductTypeGroup group) {
        return delegate.getProductTimeFor(timeProvider.getCurrentTimeMillis(), group);
    }
}
