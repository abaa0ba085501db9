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
    private final UITheme theme;
    private final PagesConfiguration pages;

    public WSIAppUiSettings(Context context, JSONObject file) {
        JSONObject ui = WSIAppSettingsManager.part(file, "ui");
        this.theme = UITheme.valueOf(ui.optString("theme", UITheme.PHOTO.name()));
        List<PageConfiguration> pageList = new ArrayList<>();
        JSONArray pageArray = ui.optJSONArray("pages");
        for (int i = 0; pageArray != null && i < pageArray.length(); i++) {
            JSONObject page = pageArray.optJSONObject(i);
            pageList.add(new PageConfiguration(page.optString("title"),
                    DestinationEndPoint.valueOf(page.optString("destination")), page.optInt("videoAd")));
        }
        this.pages = new PagesConfiguration(pageList);
    }

    public UITheme getUITheme() {
        return theme;
    }

    public PagesConfiguration getPagesConfiguration() {
        return pages;
    }

    /**
     * The pages in the order the app offers them.
     */
    public static class PagesConfiguration {
        private final List<PageConfiguration> pages;

        PagesConfiguration(List<PageConfiguration> pages) {
            this.pages = Collections.unmodifiableList(pages);
        }

        public List<PageConfiguration> getPagesConfiguration() {
            return pages;
        }

        /**
         * @param destination the destination's {@link DestinationEndPoint#getStrID()}
         * @return the page of the destination, if the app offers one
         */
        @Nullable
        public PageConfiguration getPageConfiguration(String destination) {
            for (PageConfiguration page : pages) {
                if (page.getDestination().getStrID().equals(destination)) {
                    return page;
                }
            }
            return null;
        }
    }
}
