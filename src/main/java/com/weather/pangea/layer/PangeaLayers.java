package com.weather.pangea.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.R;
import com.weather.pangea.dal.BucketedTileDownloadCalculator;
import com.weather.pangea.dal.CurrentZoomTileDownloadCalculator;
import com.weather.pangea.dal.RadarMotionTileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.TileResultCombinerBuilder;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.graphics.RasterTile;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.ParticleLayerBuilder;
import com.weather.pangea.layer.tile.ParticleSpeedDirectionDataCombiner;
import com.weather.pangea.layer.tile.ParticleSpeedTempDirectionDataCombiner;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.radar.RadarAdvectionLayerBuilder;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.BitmapDataTile;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;
import com.weather.pangea.util.IoUtils;
import com.weather.pangea.util.measurements.SpeedUnit;
import com.weather.pangea.util.measurements.TemperatureUnit;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

/**
 * Contains factory methods for common layer types.
 */
@ThreadSafe
public final class PangeaLayers {
    /**
     * Shared by both radar factories; unmodifiable so no builder can change the list for the
     * others.
     */
    private static final List<Integer> RADAR_LODS = Collections.unmodifiableList(Arrays.asList(Integer.MAX_VALUE, 6, 4, 2));
    /**
     * The motion calculator uses this plus one, giving 2.
     */
    private static final int RADAR_OFFSET = 1;
    private static final String TAG = "PangeaLayers";

    public static final float WINDSTREAM_DEFAULT_TEMP_KELVIN = 260f; //used if no temperature is available for a particle.

    public static final float WINDSTREAM_MAX_SPEED_MPH = 100f;

    public static final float WINDSTREAM_MAX_TEMP_KELVIN = 310f;

    public static final float WINDSTREAM_MIN_TEMP_KELVIN = 210f;

    private static final float WINDSTREAM_SCALE = 2.0f;

    private PangeaLayers() {
    }

    /**
     * Products 8 and 9 are always required. Product 10 is requested, as optional, only when a
     * temperature unit is given.
     */
    private static TileResultCombiner createWindstreamCombiner(@Nullable TemperatureUnit temperatureUnit, SpeedUnit speedUnit) {
        TileResultCombinerBuilder builder = new TileResultCombinerBuilder()
                .addRequiredProducts(8, 9)
                .setPrimaryProductType(8)
                .setReplacementType(BitmapDataTile.PIXEL_DATA_TYPE);
        // Bounds are converted into the caller's units, for example 100 mph becomes about 160.9
        // km/h. In Celsius the temperatures become -63.15, 36.85 and -13.15.
        float maxSpeed = (float) speedUnit.convert(WINDSTREAM_MAX_SPEED_MPH, SpeedUnit.MILES_PER_HOUR);
        // With a null unit, the speed and direction combiner is used and no temperature product is
        // requested.
        if (temperatureUnit != null) {
            float minTemp = (float) temperatureUnit.convert(WINDSTREAM_MIN_TEMP_KELVIN, TemperatureUnit.KELVIN);
            float maxTemp = (float) temperatureUnit.convert(WINDSTREAM_MAX_TEMP_KELVIN, TemperatureUnit.KELVIN);
            float defaultTemp = (float) temperatureUnit.convert(WINDSTREAM_DEFAULT_TEMP_KELVIN, TemperatureUnit.KELVIN);
            builder.setDataCombiner(new ParticleSpeedTempDirectionDataCombiner(maxSpeed, minTemp, maxTemp, defaultTemp))
                    .addOptionalProducts(10);
        } else {
            builder.setDataCombiner(new ParticleSpeedDirectionDataCombiner(maxSpeed));
        }
        return builder.build();
    }

    /** Test to see if advection layer is supported. Advection layer requires OpenGL ES 3.0. */
    public static boolean isAdvectionSupported(Context context) {
        // requires OpenGL ES 3.0! Check for support
        return MapGraphics.isGles30Supported(context);
    }

    /**
     * Helper method to load bitmaps and ensure that they won't cause Pangea API errors.
     *
     * @param context Android context
     * @param bitmapId the id of the drawable to load
     * @return The loaded bitmap.
     * @throws InitializationException if the bitmap was not found or could not be loaded.
     */
    private static Bitmap loadBitmap(Context context, @DrawableRes int bitmapId) throws InitializationException {
        // decodeResource returns null instead of throwing, so failure is detected here.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
        if (bitmap == null) {
            String resourceName = "unknown";
            // The name lookup only improves the message; its failure is logged so the
            // InitializationException below is still thrown.
            try {
                resourceName = context.getResources().getResourceName(bitmapId);
            } catch (Resources.NotFoundException ex) {
                LogUtil.e(TAG, "Unable to get resource name", ex);
            }
            throw new InitializationException("Unable to load bitmap from " + resourceName);
        }
        return bitmap;
    }

    /*
     * helper method to load the shader source. Mainly used by the various layer factory methods
     */
    private static ShaderSource loadShaderSource(Context context, @RawRes int vertResId, @RawRes int fragResId) throws IOException {
        // IOException propagates; each factory wraps it in InitializationException.
        String vertShaderSrc = IoUtils.loadRawFile(context, vertResId);
        String fragShaderSrc = IoUtils.loadRawFile(context, fragResId);
        return new ShaderSource(vertShaderSrc, fragShaderSrc);
    }

    /**
     * Static factory for radar advection (motion) layer.
     *
     * The layer will have the default constructed radar renderer.
     * Use {@link RadarAdvectionLayerBuilder#setRenderer(Renderer)} to set a different one
     */
    public static RadarAdvectionLayerBuilder<DefaultRadarAdvectionRenderer> radarAdvectionLayer(Context context, PangeaConfig config) throws InitializationException {

        // Loaded outside the try so a missing palette surfaces as its own InitializationException
        // rather than as a shader failure.
        Bitmap palette = loadBitmap(context, R.drawable.precip_palette);

        try {
            ShaderSource radarShaderSource = loadShaderSource(context, R.raw.radar_vert, R.raw.radar_frag);
            // Both programs share radar_vert and differ only in fragment source.
            ShaderSource motionShaderSource = loadShaderSource(context, R.raw.radar_vert, R.raw.radar_motion_frag);

            return new RadarAdvectionLayerBuilder<DefaultRadarAdvectionRenderer>(config)
                    .setRadarDownloadCalculator(new BucketedTileDownloadCalculator(RADAR_OFFSET, RADAR_LODS))
                    .setMotionDownloadCalculator(new RadarMotionTileDownloadCalculator(RADAR_OFFSET + 1))
                    .setRenderer(new DefaultRadarAdvectionRenderer(config.getCoordProvider(), radarShaderSource, motionShaderSource, palette))
                    .setPrimaryProductType(RadarTile.DBZ_TYPE);
        } catch (IOException e) {
            throw new InitializationException("Failed to load default shader for precip layer", e);
        }
    }

    /**
     * Static factory for radar (precipitation) layer.
     *
     * The layer will have the base radar renderer.
     * Use {@link TileLayerBuilder#setRenderer(Renderer)} to set a different one
     */
    public static TileLayerBuilder<TileRenderer, SimpleRadarRenderer> radarLayer(Context context, PangeaConfig config) throws InitializationException {

        Bitmap precipPalette = loadBitmap(context, R.drawable.precip_palette);

        try {
            ShaderSource shaderSource = loadShaderSource(context, R.raw.radar_vert, R.raw.radar_frag);

            return new TileLayerBuilder<TileRenderer, SimpleRadarRenderer>(config)
                    .setTileDownloadCalculator(new BucketedTileDownloadCalculator(RADAR_OFFSET, RADAR_LODS))
                    .setRenderer(new SimpleRadarRenderer(config.getCoordProvider(), shaderSource, precipPalette))
                    .setPrimaryProductType(RadarTile.DBZ_TYPE);
        } catch (IOException e) {
            throw new InitializationException("Failed to load default shader for precip layer", e);
        }
    }

    /**
     * Static factory for raster layer.
     * Use to create a simple raster layer.
     */
    public static TileLayerBuilder<TileRenderer, RasterRenderer> rasterLayer(Context context, PangeaConfig config) throws InitializationException {

        // Same as loadShaderSource, done inline.
        try {
            String vertShaderSrc = IoUtils.loadRawFile(context, R.raw.simple_vert);
            String fragShaderSrc = IoUtils.loadRawFile(context, R.raw.simple_frag);

            return new TileLayerBuilder<TileRenderer, RasterRenderer>(config)
                    .setTileDownloadCalculator(new CurrentZoomTileDownloadCalculator(2, 1))
                    .setRenderer(new RasterRenderer(config.getCoordProvider(), new ShaderSource(vertShaderSrc, fragShaderSrc)))
                    .setPrimaryProductType(RasterTile.RASTER_TYPE);
        } catch (IOException ex) {
            throw new InitializationException("Failed to load default shader for raster layer", ex);
        }
    }

    /**
     * Static factory for windstream (wind particle) layer.
     *
     * @param context  used to load resources
     * @param config   to use
     * @param particle selects particle style
     * @return ParticleLayerBuilder to further configure and build layer.
     * @throws InitializationException if there are bugs in Pangea or the Pangea data was corrupted
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(Context context, PangeaConfig config, ParticleConfig particle) throws InitializationException {
        // A null temperature unit selects the combiner without temperature data.
        return windstreamLayer(context, config, particle, null);
    }

    /**
     * Static Factory for windstream (wind particle) layer.
     *
     * @param context         used to load resources
     * @param config          to use
     * @param particleConfig  selects particle style
     * @param temperatureUnit if not null, use windstreams with temperature info. Otherwise, no temperature info is required. Temperatures are rendered in windstream as part of the particle.
     * @return ParticleLayerBuilder to further configure and build layer.
     * @throws InitializationException if there are bugs in Pangea or the Pangea data was corrupted
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(
            Context context,
            PangeaConfig config,
            ParticleConfig particleConfig,
            @Nullable TemperatureUnit temperatureUnit)
            throws InitializationException {
        // Miles per hour matches WINDSTREAM_MAX_SPEED_MPH, so by default the speed bound is
        // unchanged.
        return windstreamLayer(context, config, particleConfig, temperatureUnit, SpeedUnit.MILES_PER_HOUR);
    }

    /**
     * Static Factory for windstream (wind particle) layer.
     *
     * @param context         used to load resources
     * @param config          to use
     * @param particleConfig  selects particle style
     * @param temperatureUnit if not null, use windstreams with temperature info. Otherwise, no temperature info is used. Temperatures are rendered in windstream as part of the particle.
     * @param speedUnit       That will be used for the speeds the particle is colored by
     * @return ParticleLayerBuilder to further configure and build layer.
     * @throws InitializationException if there are bugs in Pangea or the Pangea data was corrupted
     */
    public static ParticleLayerBuilder<ParticleSystemRenderer> windstreamLayer(
            Context context,
            PangeaConfig config,
            ParticleConfig particleConfig,
            @Nullable TemperatureUnit temperatureUnit,
            SpeedUnit speedUnit)
            throws InitializationException {
        Bitmap palette = loadBitmap(context, R.drawable.windstream_palette);
        final String shader;
        try {
            // The shader resource depends on the particle style, LINES or SPRITE.
            shader = IoUtils.loadRawFile(context, particleConfig.getResourceId());
        } catch (IOException e) {
            throw new InitializationException("Failed to load windstream source", e);
        }
        ParticleSystemRenderer renderer = new ParticleSystemRenderer(shader);
        renderer.setPalette(palette);
        renderer.setUVScale(WINDSTREAM_SCALE);
        // The sprite bitmap is loaded only for SPRITE; LINES never reads it.
        if (particleConfig == ParticleConfig.SPRITE) {
            Bitmap sprite = loadBitmap(context, R.drawable.windstream_sprite);
            renderer.setSprite(sprite);
        }

        // Primary product 8 matches the primary type set in createWindstreamCombiner.
        return new ParticleLayerBuilder<ParticleSystemRenderer>(config)
                .setTileDownloadCalculator(new BucketedTileDownloadCalculator(0, Collections.singletonList(2)))
                .setPastValidTimeFilterer(new PastIntervalValidTimeFilterer(0L, IdentityValidTimeFilterer.getInstance()))
                .setFutureValidTimeFilterer(new SystemTimeValidTimesFilterer(2, IdentityValidTimeFilterer.getInstance()))
                .setRenderer(renderer)
                .addResultCombiner(createWindstreamCombiner(temperatureUnit, speedUnit))
                .setPrimaryProductType(8);
    }
}
