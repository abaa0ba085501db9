package com.belronor.android.framework.app.headlines;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A headline: a story with its title, description, thumbnail (an address, or the name of a
 * drawable the app ships) and link, shown until it expires. Acting on it opens its link.
 */
@Immutable
public class HeadlineItem {
    /**
     * Where a headline is shown: what it acts through.
     */
    public interface HeadlinesContext {
        Context getContext();
    }

    private final String mUniqueId;
    private final String mTitle;
    private final String mDescription;
    @Nullable
    private final String mThumbnailUrl;
    @Nullable
    private final String mLink;
    private final long mExpirationTimeMillis;

    public HeadlineItem(String uniqueId, String title, String description, @Nullable String thumbnailUrl,
                        @Nullable String link, long expirationTimeMillis) {
        mUniqueId = uniqueId;
        mTitle = title;
        mDescription = description;
        mThumbnailUrl = thumbnailUrl;
        mLink = link;
        mExpirationTimeMillis = expirationTimeMillis;
    }

    public String getUniqueID() {
        return mUniqueId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Nullable
    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public long getExpirationTimeMillis() {
        return mExpirationTimeMillis;
    }

    /**
     * @return whether the headline has a video to play
     */
    public boolean hasPlayableContent() {
        return false;
    }

    /**
     * Opens the headline's link.
     */
    public void performInteraction(HeadlinesContext headlinesContext, Navigator.NavigationAction action) {
        if (mLink == null) {
            return;
        }
        headlinesContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ALog.d.tagMsg(this, "headline ", mUniqueId, " opened by ", action);
    }
}
