package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * Requests every product time whose features can be shown at the target time, since features
 * stay on the map for a while after their time.
 */
@ThreadSafe
public class FeatureRequestGenerator implements RequestGenerator {

    private static List<ProductTime> getValidTimes(long targetTimeMillis, ProductTypeGroup group) {
        List<ProductTime> valid = new ArrayList<>();
        for (ProductTime productTime : group.getAllTimes()) {
            if (productTime.isValidFor(targetTimeMillis) && !productTime.isIgnored()) {
                valid.add(productTime);
            }
        }
        return valid;
    }

    @Override
    public List<ProductDownloadUnit> generateRequests(long targetTimeMillis, ProductTypeGroup group) {
        List<ProductDownloadUnit> requests = new ArrayList<>();
        for (ProductTime productTime : getValidTimes(targetTimeMillis, group)) {
            requests.add(productTime.createDownloadUnit());
        }
        return requests;
    }

    /**
     * @return the latest of the times that can be shown at the target time
     */
    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long targetTimeMillis, ProductTypeGroup group) {
        List<ProductTime> valid = getValidTimes(targetTimeMillis, group);
        return valid.isEmpty() ? null : valid.get(valid.size() - 1);
    }
}
