/*
 * Holds the single overlay or vector feature that a touch lookup found, together with the layer
 * that owns it. The two static factories are the only way to build one. Each factory fills exactly
 * one of overlay and vector and leaves the other null, while the owning layer is always required.
 * Equality and hashing cover all three fields.
 */
package com.weather.pangea.map;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

import com.weather.pangea.layer.Layer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * The vector or overlay found for the rendered layer at the clicked coordinate, based
 * on the results from the finder registered with the layer
 */
@Immutable
public class TouchedFeatureResult {
  private final Overlay overlay;
  private final Feature vector;
  private final Layer owningLayer;

  /**
   * Private so that callers must use the factories, which ensure one of the two features is set;
   * this constructor itself only rejects a null layer.
   */
  private TouchedFeatureResult(final @Nullable Overlay overlay,
                               final @Nullable Feature vector,
                               final Layer owningLayer) {
    this.overlay = overlay;
    this.vector = vector;
    this.owningLayer = checkNotNull(owningLayer, "owningLayer cannot be null");
  }

  public static TouchedFeatureResult forOverlay(final Overlay overlay, final Layer owningLayer) {
    checkNotNull(overlay, "overlay cannot be null");
    return new TouchedFeatureResult(overlay, null, owningLayer);
  }

  public static TouchedFeatureResult forVector(final Feature vector, final Layer owningLayer) {
    checkNotNull(vector, "vector cannot be null");
    return new TouchedFeatureResult(null, vector, owningLayer);
  }

  @Override
  public boolean equals(@Nullable final Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    final TouchedFeatureResult result = (TouchedFeatureResult) object;
    // Null-aware comparisons: two results match on a field when both values are null or the
    // non-null value equals the other.
    if (overlay != null ? !overlay.equals(result.overlay) : result.overlay != null) {
      return false;
    }
    if (vector != null ? !vector.equals(result.vector) : result.vector != null) {
      return false;
    }
    return owningLayer.equals(result.owningLayer);
  }

  @CheckForNull
  public Overlay getOverlay() {
    return overlay;
  }

  public Layer getOwningLayer() {
    return owningLayer;
  }

  @CheckForNull
  public Feature getVector() {
    return vector;
  }

  @Override
  public int hashCode() {
    // Nulls hash as 0, so a vector result with vector hash 5 and layer hash 7 gives 31 * (31 * 0 +
    // 5) + 7 = 162.
    int result = overlay != null ? overlay.hashCode() : 0;
    result = 31 * result + (vector != null ? vector.hashCode() : 0);
    return 31 * result + owningLayer.hashCode();
  }

  @Override
  public String toString() {
    // Prints only the owning layer's id rather than the whole layer.
    return "TouchedFeatureResult{" +
        "overlay=" + overlay +
        ", vector=" + vector +
        ", owningLayer=" + owningLayer.getId() +
        '}';
  }
}
