/*
 * Reads the theme and the page list from the settings file's "ui" part once, at construction, and
 * keeps both unchanged afterwards. PagesConfiguration then serves the pages in file order and
 * finds one by destination id.
 */
package com.belronor.android.framework.app.settings.ui;

import android.content.Context;

import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.utils.DestinationEndPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The app's look: its theme and pages, the "ui" part of the settings file.
 */
public class WSIAppUiSettings {
    private final UITheme mTheme;
    private final PagesConfiguration mPages;

    public WSIAppUiSettings(Context context, JSONObject file) {
        JSONObject ui = WSIAppSettingsManager.part(file, "ui");
        // Without a "theme" key the photo theme is used; a name that is not a UITheme constant
        // makes valueOf throw IllegalArgumentException.
        mTheme = UITheme.valueOf(ui.optString("theme", UITheme.PHOTO.name()));
        List<PageConfiguration> pageList = new ArrayList<>();
        JSONArray pageArray = ui.optJSONArray("pages");
        // A missing "pages" array leaves the list empty rather than failing.
        for (int i = 0; pageArray != null && i < pageArray.length(); i++) {
            JSONObject page = pageArray.optJSONObject(i);
            // A destination name that is not a DestinationEndPoint constant makes valueOf throw,
            // so one bad page entry stops construction; a missing videoAd becomes 0.
            pageList.add(new PageConfiguration(page.optString("title"),
                    DestinationEndPoint.valueOf(page.optString("destination")), page.optInt("videoAd")));
        }
        mPages = new PagesConfiguration(pageList);
    }

    public UITheme getUITheme() {
        return mTheme;
    }

    public PagesConfiguration getPagesConfiguration() {
        return mPages;
    }

    /**
     * The pages in the order the app offers them.
     */
    public static class PagesConfiguration {
        private final List<PageConfiguration> mPages;

        PagesConfiguration(List<PageConfiguration> pages) {
            // Only an unmodifiable view is kept, and the constructor's list is referenced nowhere
            // else, so the pages cannot change after loading.
            mPages = Collections.unmodifiableList(pages);
        }

        public List<PageConfiguration> getPagesConfiguration() {
            return mPages;
        }

        /**
         * @param destination the destination's {@link DestinationEndPoint#getStrID()}
         * @return the page of the destination, if the app offers one
         */
        @Nullable
        public PageConfiguration getPageConfiguration(String destination) {
            // Scans in file order and returns the first page whose destination id matches, so a
            // later page with the same destination is never found.
            for (PageConfiguration page : mPages) {
                if (page.getDestination().getStrID().equals(destination)) {
                    return page;
                }
            }
            return null;
        }
    }
}
