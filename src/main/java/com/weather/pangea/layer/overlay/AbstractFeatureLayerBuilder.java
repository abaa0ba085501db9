package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;

/**
 * Abstract builder for {@link DataFeatureLayer}.
 */
abstract class AbstractFeatureLayerBuilder<BuilderT extends AbstractFeatureLayerBuilder<BuilderT>>
        extends AbstractOverlayRenderedLayerBuilder<BuilderT> {
    private @CheckForNull FeatureComputer featureComputer;
    private @CheckForNull FeatureFilterer featureFilterer;
    private @CheckForNull FeatureSet featureSet;
    private @CheckForNull FeatureSorter featureSorter;
    private @CheckForNull FeatureStyler featureStyler;
    private @CheckForNull FeatureStylePipeline stylePipeline;

    protected AbstractFeatureLayerBuilder(PangeaConfig config) {
        super(config);
        // The feature set shares the config's event bus. setFeatureSet may replace it, with no
        // null check.
        this.featureSet = new FeatureSet(config.getEventBus());
    }

    /**
     * Fills in defaults only for components still unset, so calling this after the setters keeps
     * any custom choices.
     */
    protected void createDefaultValues() {
        if (featureComputer == null) {
            featureComputer = new DefaultFeatureComputer();
        }

        // A pipeline that was set directly wins. The filterer, sorter and styler are then neither
        // defaulted nor used, and may stay null.
        if (stylePipeline == null) {
            if (featureFilterer == null) {
                featureFilterer = new DefaultFeatureFilterer();
            }

            if (featureSorter == null) {
                featureSorter = new DefaultFeatureSorter();
            }

            if (featureStyler == null) {
                featureStyler = new DefaultFeatureStyler();
            }

            // The pipeline is built from the parts as they are now. Setting a filterer, sorter or
            // styler after this call does not change it.
            stylePipeline = new FeatureStylePipeline(featureFilterer, featureSorter, featureStyler);
        }
    }

    /**
     * Returns the {@link FeatureComputer}.
     *
     * @return the {@link FeatureComputer}.
     */
    @CheckForNull
    FeatureComputer getFeatureComputer() {
        return featureComputer;
    }

    /**
     * Returns the {@link FeatureFilterer}.
     *
     * @return the {@link FeatureFilterer}.
     */
    FeatureFilterer getFeatureFilterer() {
        // Null until createDefaultValues runs. Stays null if a pipeline was set directly and no
        // filterer was given.
        return featureFilterer;
    }

    /**
     * Returns the {@link FeatureSet}.
     *
     * @return the {@link FeatureSet}.
     */
    FeatureSet getFeatureSet() {
        return featureSet;
    }

    /**
     * Returns the {@link FeatureSorter}.
     *
     * @return the {@link FeatureSorter}.
     */
    FeatureSorter getFeatureSorter() {
        return featureSorter;
    }

    /**
     * Returns the {@link FeatureStyler}.
     *
     * @return the {@link FeatureStyler}.
     */
    FeatureStyler getFeatureStyler() {
        return featureStyler;
    }

    /**
     * Returns the {@link FeatureStylePipeline}.
     *
     * @return the {@link FeatureStylePipeline}.
     */
    @CheckForNull
    FeatureStylePipeline getStylePipeline() {
        return stylePipeline;
    }

    /**
     * Replaces the default {@link FeatureComputer}.
     *
     * @param featureComputer Feature computer.
     *
     * @return this builder.
     */
    public BuilderT setFeatureComputer(FeatureComputer featureComputer) {
        // The public setters reject null. The package-private setFeatureSet and setStylePipeline
        // accept it, and a null pipeline is rebuilt from parts by createDefaultValues.
        this.featureComputer = Preconditions.checkNotNull(featureComputer, "featureComputer cannot be null");
        return getThis();
    }

    /**
     * Replaces the default {@link FeatureFilterer}.
     *
     * @param filterer {@link FeatureFilterer} Feature filterer.
     *
     * @return this builder.
     */
    public BuilderT setFeatureFilterer(FeatureFilterer filterer) {
        this.featureFilterer = Preconditions.checkNotNull(filterer, "featureFilterer cannot be null");
        return getThis();
    }

    /**
     * Sets the {@link FeatureSet}.
     *
     * @param featureSet Feature set.
     *
     * @return this builder.
     */
    BuilderT setFeatureSet(FeatureSet featureSet) {
        this.featureSet = featureSet;
        return getThis();
    }

    /**
     * Replaces the default {@link FeatureSorter}.
     *
     * @param sorter {@link FeatureSorter} Feature sorter.
     *
     * @return this builder.
     */
    public BuilderT setFeatureSorter(FeatureSorter sorter) {
        this.featureSorter = Preconditions.checkNotNull(sorter, "featureSorter cannot be null");
        return getThis();
    }

    /**
     * Replaces the default {@link FeatureStyler}.
     *
     * @param styler {@link FeatureStyler} Feature styler.
     *
     * @return this builder.
     */
    public BuilderT setFeatureStyler(FeatureStyler styler) {
        this.featureStyler = Preconditions.checkNotNull(styler, "featureStyler cannot be null");
        return getThis();
    }

    /**
     * Replace the default {@link FeatureStylePipeline}.
     *
     * @param stylePipeline The pipeline to use.
     *
     * @return this builder.
     */
    BuilderT setStylePipeline(FeatureStylePipeline stylePipeline) {
        // Setting a pipeline makes createDefaultValues skip the filterer, sorter and styler
        // entirely.
        this.stylePipeline = stylePipeline;
        return getThis();
    }
}
