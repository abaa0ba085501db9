package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * Builder for {@link TileResultCombiner}
 */
@NotThreadSafe
public class TileResultCombinerBuilder {
    private static final String TAG = "TileResultCombinerBuild";

    private DataCombiner dataCombiner;
    private TileCombineResultOrganizer resultOrganizer;
    private TileResultCombineStrategy<NativeBuffer> resultCombineStrategy;
    /**
     * allProducts holds both required and optional types. optionalProducts is a subset of it,
     * because addOptionalProducts writes to both lists.
     */
    private final List<Integer> allProducts = new ArrayList<>();
    private final List<Integer> optionalProducts = new ArrayList<>();
    /**
     * Stored boxed so build can tell an unset value from any int.
     */
    private Integer primaryProductType;
    private Integer replacementType;

    /**
     * Add optional product types.
     * <p>
     * Optional products can be missing when combining tiles. The given products are added both to
     * the optional products and to the full list of products, so they need not also be added with
     * {@link #addRequiredProducts(int...)}.
     * </p>
     * @param products One or more products to include
     * @return this builder
     */
    public TileResultCombinerBuilder addOptionalProducts(int... products) {
        CollectionUtils.addIntsToList(allProducts, products);
        CollectionUtils.addIntsToList(optionalProducts, products);
        return this;
    }

    /**
     * Add required product types.
     * @param products One or more products to include
     * @return this builder
     */
    public TileResultCombinerBuilder addRequiredProducts(int... products) {
        CollectionUtils.addIntsToList(allProducts, products);
        return this;
    }

    /**
     * Build the {@link TileResultCombiner}.
     * @return builds a tile result combiner
     */
    public TileResultCombiner build() {
        // Both required values are checked before any default is chosen, so a failed build leaves
        // the builder unchanged.
        Preconditions.checkState(dataCombiner != null, "must specify a dataCombiner");
        Preconditions.checkState(primaryProductType != null, "must specify a primary product type");

        boolean keepProducts = (replacementType == null);

        // A default strategy is chosen only when none was set, and build stores it. A
        // setReplacementType call after the first build does not change that strategy.
        if (resultCombineStrategy == null) {
            resultCombineStrategy = keepProducts ?
                    new KeepProductsTileResultCombineStrategy(primaryProductType) :
                    new NewProductTileResultCombineStrategy<>(replacementType, primaryProductType);
        }
        // The product lists are used only when no organizer was given. The primary product must
        // then be one of them, unless no products were added at all. In that case build still
        // succeeds and only logs.
        if (resultOrganizer == null) {
            if (allProducts.isEmpty()) {
                LogUtil.d(TAG, "Creating a TileResultCombiner with no products will no products will do nothing");
            } else {
                Preconditions.checkState(allProducts.contains(primaryProductType),
                           "primaryProduct, %s, is not in products, %s",
                           primaryProductType, allProducts);
            }
            resultOrganizer = new TileCombineResultOrganizer(allProducts, optionalProducts);
        }
        return new TileResultCombiner(this);
    }

    DataCombiner getDataCombiner() {
        return dataCombiner;
    }

    TileResultCombineStrategy<NativeBuffer> getResultCombineStrategy() {
        return resultCombineStrategy;
    }

    TileCombineResultOrganizer getResultOrganizer() {
        return resultOrganizer;
    }

    /**
     * Set the NativeData combiner.
     *
     * <p>This is a required property</p>
     *
     * @param dataCombiner strategy for combing different native data buffers
     * @return this builder
     * @throws NullPointerException if dataCombiner is null
     */
    public TileResultCombinerBuilder setDataCombiner(DataCombiner dataCombiner) {
        this.dataCombiner = Preconditions.checkNotNull(dataCombiner, "dataCombiner cannot be null");
        return this;
    }

    /**
     * Sets the main tile type.
     *
     * @param primaryProduct the primary product type
     * @return this builder
     */
    public TileResultCombinerBuilder setPrimaryProductType(int primaryProduct) {
        primaryProductType = primaryProduct;
        return this;
    }

    /**
     * Sets the replacement tile type.
     *
     * @param replacementProductType the replacement product type
     * @return this builder
     */
    public TileResultCombinerBuilder setReplacementType(int replacementProductType) {
        replacementType = replacementProductType;
        return this;
    }

    /**
     * Sets the result combine strategy.
     * If none is set, {@link NewProductTileResultCombineStrategy} is used when a replacement type is set,
     * otherwise {@link KeepProductsTileResultCombineStrategy}.
     *
     * @param tileResultCombineStrategy The tile result combine strategy
     * @return  the tile result combiner builder
     * @throws NullPointerException if resultCombineStrategy is null
     */
    public TileResultCombinerBuilder setResultCombineStrategy(TileResultCombineStrategy<NativeBuffer> tileResultCombineStrategy) {
        this.resultCombineStrategy = Preconditions.checkNotNull(tileResultCombineStrategy, "resultCombineStrategy cannot be null");
        return this;
    }

    TileResultCombinerBuilder setResultOrganizer(TileCombineResultOrganizer tileCombineResultOrganizer) {
        this.resultOrganizer = Preconditions.checkNotNull(tileCombineResultOrganizer, "resultOrganizer cannot be null");
        return this;
    }
}
