/*
 * Tracks pending render-to-texture work between map tiles. Each entry pairs a source tile and a
 * destination tile with a RenderTarget and a RenderPrimitive. destinationMap keeps at most one
 * entry per destination, and tileToRenderEntriesMap lists every entry that touches a tile as
 * source or destination. addRenderTarget destroys any earlier entry for the same destination,
 * onRenderComplete retires an entry once its target finishes, and onTileRemoved retires every
 * entry that involves a removed tile. It holds no lock, so callers must serialize access.
 */
package com.weather.pangea.render.tile.radar;

import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.RenderPrimitive;
import com.weather.pangea.graphics.RenderTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * This class manages the lifecycle of {@link RenderTarget}s and their {@link RenderPrimitive}s by keeping map
 * references between the {@link MapTile}s and the render target entries that use them.
 */
@NotThreadSafe class RadarRenderTargetManager {

    /**
     * One entry per destination tile; a newer entry for the same destination evicts the older one.
     */
    private final Map<MapTile, RenderTargetEntry> destinationMap = new HashMap<>();
    /**
     * Reverse index used by onTileRemoved; an entry is listed under both its source and its
     * destination tile, and a list is dropped once it becomes empty.
     */
    private final Map<MapTile, List<RenderTargetEntry>> tileToRenderEntriesMap = new HashMap<>();

    /**
     * Creates the list for a tile on first use.
     */
    private void addRendererToMapTileMapping(MapTile mapTile, RenderTargetEntry entry) {
        List<RenderTargetEntry> entryList = tileToRenderEntriesMap.get(mapTile);
        if (entryList == null) {
            entryList = new ArrayList<>();
            tileToRenderEntriesMap.put(mapTile, entryList);
        }
        entryList.add(entry);
    }

    /**
     * Returns null when the tile has no entry or its entry belongs to a different render target,
     * so a completion from an older target does not retire the entry now registered.
     */
    @CheckForNull
    private RenderTargetEntry removeRenderEntryAsDestination(MapTile destinationTile, RenderTarget renderTarget) {
        // Only remove the entry if it belongs to the given render target
        RenderTargetEntry removedEntry = destinationMap.get(destinationTile);
        if (removedEntry != null && removedEntry.renderTarget.equals(renderTarget)) {
            destinationMap.remove(destinationTile);
            return removedEntry;
        }
        return null;
    }

    /**
     * Destroys the entry's render target and primitive, then unlinks the entry from the
     * destination slot, the source tile's list and the destination tile's list; each step
     * tolerates the entry already being absent.
     */
    private void removeRenderTargetEntry(RenderTargetEntry entry) {
        entry.destroy();
        removeRenderEntryAsDestination(entry.destinationTile, entry.renderTarget);
        removeRendererFromMapTileMapping(entry.sourceTile, entry);
        removeRendererFromMapTileMapping(entry.destinationTile, entry);
    }

    private void removeRendererFromMapTileMapping(MapTile mapTile, RenderTargetEntry entry) {
        List<RenderTargetEntry> entryList = tileToRenderEntriesMap.get(mapTile);
        if (entryList != null) {
            entryList.remove(entry);
            if (entryList.isEmpty()) {
                tileToRenderEntriesMap.remove(mapTile);
            }
        }
    }

    void addRenderTarget(RenderTargetEntry entry) {
        // put returns the entry previously stored for this destination; for example, adding entry
        // B for tile T while A is queued for T destroys A and drops it from both tiles' lists
        // before B is indexed.
        RenderTargetEntry oldEntry = destinationMap.put(entry.destinationTile, entry);
        if (oldEntry != null) {
            removeRenderTargetEntry(oldEntry);
        }

        addRendererToMapTileMapping(entry.sourceTile, entry);
        addRendererToMapTileMapping(entry.destinationTile, entry);
    }

    /**
     * Destroys all existing {@link RenderTarget}s and {@link RenderPrimitive}s contained in the map.
     */
    void destroy() {
        // Destroys each entry still held in the destination slots.
        for (RenderTargetEntry entry : destinationMap.values()) {
            entry.destroy();
        }
        destinationMap.clear();
    }

    /**
     * Returns true only when the finished target is the one registered for that destination; false
     * means it was already replaced or removed, and nothing changes.
     */
    boolean onRenderComplete(MapTile destinationTile, RenderTarget renderTarget) {
        RenderTargetEntry renderTargetEntry = removeRenderEntryAsDestination(destinationTile, renderTarget);
        boolean isSuccess = (renderTargetEntry != null);
        if (isSuccess) {
            removeRenderTargetEntry(renderTargetEntry);
        }
        return isSuccess;
    }

    void onTileRemoved(MapTile mapTile) {
        // The tile's list is removed from the index before its entries are retired, so unlinking
        // them from this tile finds no list and the list being iterated is never modified.
        List<RenderTargetEntry> entryList = tileToRenderEntriesMap.remove(mapTile);
        if (entryList != null) {
            for (RenderTargetEntry entry : entryList) {
                removeRenderTargetEntry(entry);
            }
        }
    }

    /**
     * Struct class containing a source and destination {@link MapTile}, a {@link RenderTarget} and its associated
     * {@link RenderPrimitive}.
     */
    static class RenderTargetEntry {
        /**
         * All four parts are required non-null and final; equals and hashCode compare all four.
         */
        private final MapTile sourceTile;
        private final MapTile destinationTile;
        private final RenderTarget renderTarget;
        private final RenderPrimitive renderPrimitive;

        RenderTargetEntry(MapTile sourceTile, MapTile destinationTile, RenderTarget renderTarget,
                          RenderPrimitive renderPrimitive) {
            this.sourceTile = checkNotNull(sourceTile, "sourceTile cannot be null");
            this.destinationTile = checkNotNull(destinationTile, "destinationTile cannot be null");
            this.renderTarget = checkNotNull(renderTarget, "renderTarget cannot be null");
            this.renderPrimitive = checkNotNull(renderPrimitive, "renderPrimitive cannot be null");
        }

        private void destroy() {
            // The render callback is cleared before the target and the primitive are destroyed.
            renderTarget.setRenderCallback(null);
            renderTarget.destroy();
            renderPrimitive.destroy();
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RenderTargetEntry that = (RenderTargetEntry) o;

            if (!sourceTile.equals(that.sourceTile)) {
                return false;
            }
            if (!destinationTile.equals(that.destinationTile)) {
                return false;
            }
            if (!renderTarget.equals(that.renderTarget)) {
                return false;
            }
            return renderPrimitive.equals(that.renderPrimitive);
        }

        MapTile getDestinationTile() {
            return destinationTile;
        }

        RenderPrimitive getRenderPrimitive() {
            return renderPrimitive;
        }

        RenderTarget getRenderTarget() {
            return renderTarget;
        }

        MapTile getSourceTile() {
            return sourceTile;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares with the usual 31 multiplier,
            // keeping the hash code consistent with equals.
            int result = sourceTile.hashCode();
            result = 31 * result + destinationTile.hashCode();
            result = 31 * result + renderTarget.hashCode();
            result = 31 * result + renderPrimitive.hashCode();
            return result;
        }
    }
}
