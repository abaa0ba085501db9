/*
 * Base layer for vector tiles that answers feature queries by asking its VectorTileRenderer and
 * stamping each returned feature with this layer. Area queries re-check the renderer's candidates
 * against the bounds, and point queries return whatever the renderer reports. The clickable flag
 * only gates the single touched-feature lookup.
 */
package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.layer.overlay.FeatureFinder;
import com.weather.pangea.layer.overlay.VectorFinder;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
class AbstractVectorTileLayer extends AbstractLayer<VectorTileRenderer>
    implements VectorFinder, FeatureFinder {

  private final boolean clickable;

  protected AbstractVectorTileLayer(final String layerId,
                                    final VectorTileRenderer renderer,
                                    final boolean clickable) {
    super(layerId, renderer);
    this.clickable = clickable;
  }

  @Override
  public Collection<Feature> findFeaturesAt(final LatLngBounds bounds) {
    // The renderer's candidates for the bounds are filtered again with Feature.intersects, and
    // only the kept features get their layer set; the result is a new list sized for the case
    // where all are kept.
    final List<Feature> vectorsAt = renderer.getVectorsAt(bounds);
    final Collection<Feature> vectorTouchedAtCollection = new ArrayList<>(vectorsAt.size());
    for (final Feature feature : vectorsAt) {
      if (feature.intersects(bounds)) {
        vectorTouchedAtCollection.add(feature);
        feature.setLayer(this);
      }
    }
    return vectorTouchedAtCollection;
  }

  @Override
  @CheckForNull
  public Feature findVectorTouchedAt(final LatLng location) {
    // A layer that is not clickable reports no touched vector, while findVectorsAt below still
    // answers regardless of this flag.
    if (!clickable) {
      return null;
    }

    final Feature vectorTouchedAt = renderer.getVectorTouchedAt(location);
    if (vectorTouchedAt != null) {
      vectorTouchedAt.setLayer(this);
    }

    return vectorTouchedAt;
  }

  @Override
  public List<Feature> findVectorsAt(final LatLng location) {
    // The renderer's list is returned as is and unfiltered, after each feature in it is tagged
    // with this layer.
    final List<Feature> vectorsAt = renderer.getVectorsAt(location);
    for (final Feature feature : vectorsAt) {
      feature.setLayer(this);
    }
    return vectorsAt;
  }
}
