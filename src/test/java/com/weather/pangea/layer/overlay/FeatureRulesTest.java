package com.weather.pangea.layer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * How features are kept, chosen and drawn for a time.
 */
public class FeatureRulesTest {
    private static final LatLngBounds KANSAS = new LatLngBounds(new LatLng(40.0, -95.0), new LatLng(37.0, -101.0));

    private static Feature feature(String id, double latitude, double longitude, long time) {
        LatLng location = new LatLng(latitude, longitude);
        return new Feature(id, new LatLngBounds(location, location), time, Collections.<String, Object>emptyMap());
    }

    @Test
    public void featuresShowWithinTheirWindow() {
        Feature strike = feature("a", 38, -98, 1000);
        FeatureValidator tenAfter = new FeatureValidator(null, 10L);
        assertTrue(tenAfter.isValid(strike, 1010));
        assertFalse(tenAfter.isValid(strike, 1011));
        assertTrue(tenAfter.isValid(strike, 0));
        FeatureValidator fiveBefore = new FeatureValidator(5L, 0L);
        assertTrue(fiveBefore.isValid(strike, 995));
        assertFalse(fiveBefore.isValid(strike, 994));
        assertFalse(fiveBefore.isValid(strike, 1001));
    }

    @Test
    public void eachFeatureShowsOnceAtTheTimeNearest() {
        Feature early = feature("a", 38, -98, 100);
        Feature late = feature("a", 38, -98, 300);
        Feature other = feature("b", 38, -98, 300);
        assertEquals(new HashSet<>(Arrays.asList(late, other)),
                new HashSet<>(FeatureTimeDedupper.dedup(Arrays.asList(early, late, other), 250)));
        // on a tie the earlier one stays
        assertEquals(Collections.singletonList(early),
                new ArrayList<>(FeatureTimeDedupper.dedup(Arrays.asList(late, early), 200)));
    }

    @Test
    public void pipelineDrawsTheFeaturesOnScreenOldestFirst() {
        FeatureStylePipeline pipeline = new FeatureStylePipeline(new DefaultFeatureFilterer(), new DefaultFeatureSorter(),
                new DefaultFeatureStyler());
        Feature newer = feature("newer", 38, -98, 200);
        Feature older = feature("older", 39, -96, 100);
        Feature away = feature("away", 0, 0, 150);
        List<Feature> features = Arrays.asList(newer, away, older);
        assertFalse(pipeline.canProcess());
        assertTrue(pipeline.process(features).isEmpty());

        pipeline.setScreenBounds(new ScreenBounds(KANSAS, 5));
        assertTrue(pipeline.canProcess());
        List<Overlay> overlays = pipeline.process(features);
        assertEquals(2, overlays.size());
        assertSame(older, overlays.get(0).getFeature());
        assertSame(newer, overlays.get(1).getFeature());
        assertEquals(new LatLng(38, -98), overlays.get(1).getPosition());
    }

    @Test
    public void failedTimeBucketsLoadAgainWhenRetried() {
        FeaturePool pool = new FeaturePool();
        FeatureTimeBucket bucket = new FeatureTimeBucket(pool);
        assertFalse(bucket.isLoadComplete());
        bucket.onError();
        assertTrue(bucket.isLoadComplete());
        bucket.retry();
        assertFalse(bucket.isLoadComplete());

        Feature first = feature("a", 38, -98, 100);
        bucket.onComplete(Collections.singletonList(first));
        bucket.retry();
        assertTrue(bucket.isLoadComplete());
        // the same feature from another bucket comes back as the one already held
        FeatureTimeBucket other = new FeatureTimeBucket(pool);
        other.onComplete(Collections.singletonList(feature("a", 38, -98, 100)));
        Collection<Feature> held = new ArrayList<>();
        for (Feature feature : other.getFeatures()) {
            held.add(feature);
        }
        assertSame(first, held.iterator().next());
        other.onNoData();
        assertFalse(other.getFeatures().iterator().hasNext());
    }
}
