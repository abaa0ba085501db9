package com.belronor.android.framework.map.quickpicks;

import android.content.Context;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.wxlib.map.settings.geodata.GeoOverlay;
import com.belronor.wxlib.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.wxlib.map.settings.rasterlayer.Layer;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

import javax.annotation.CheckForNull;

/**
 * A shortcut on the map page to a layer (type 0) or a geo overlay (type 1), selected while the
 * map page shows it.
 */
public class QuickPick {
    /** The settings mode of the map page, whose layers and overlays the quick picks switch. */
    static final int SETTINGS_MODE = 0;

    private final int mType;
    private final String mId;
    private boolean mSelected;

    QuickPick(int type, String id) {
        mType = type;
        mId = id;
    }

    String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    private static WSIAppSettingsManager settings(Context context) {
        return WSIApp.from(context).getSettingsManager();
    }

    @CheckForNull
    public Layer getLayer(Context context) {
        return mType == 0 ? settings(context).getMapSettings(WSIMapRasterLayerOverlaySettings.class, SETTINGS_MODE)
                .getLayer(mId) : null;
    }

    @CheckForNull
    public GeoOverlay getOverlay(Context context) {
        return mType == 1 ? settings(context).getMapSettings(WSIMapGeoDataOverlaySettings.class, SETTINGS_MODE)
                .getGeoOverlay(mId) : null;
    }

    public String getTitle(Context context) {
        Layer layer = getLayer(context);
        GeoOverlay overlay = getOverlay(context);
        return layer != null ? layer.getName(context) : overlay != null ? overlay.getName(context) : mId;
    }

    /**
     * Selects the quick pick when its layer is the one the map page shows, or its overlay is on.
     */
    public void updateSelectedStates(Context context) {
        Layer layer = getLayer(context);
        GeoOverlay overlay = getOverlay(context);
        mSelected = layer != null ? layer.equals(settings(context)
                .getMapSettings(WSIMapRasterLayerOverlaySettings.class, SETTINGS_MODE).getCurrentLayer())
                : overlay != null && settings(context).getMapSettings(WSIMapGeoDataOverlaySettings.class, SETTINGS_MODE)
                .isGeoOverlayEnabled(overlay);
    }
}
