/*
 * Extends a headline with an optional video address. It differs from a plain headline only in
 * reporting playable content when that address is set.
 */
package com.belronor.android.framework.app.headlines;

import android.text.TextUtils;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A headline of a media RSS feed, with the video it may have.
 */
@Immutable
public class MRSSFeedHolder extends HeadlineItem {
    @Nullable
    private final String mVideoUrl;

    public MRSSFeedHolder(String uniqueId, String title, String description, @Nullable String thumbnailUrl,
                          @Nullable String link, long expirationTimeMillis, @Nullable String videoUrl) {
        super(uniqueId, title, description, thumbnailUrl, link, expirationTimeMillis);
        mVideoUrl = videoUrl;
    }

    @Nullable
    public String getVideoUrl() {
        return mVideoUrl;
    }

    @Override
    public boolean hasPlayableContent() {
        // TextUtils.isEmpty treats null and an empty string alike, so an empty video address
        // counts as no video.
        return !TextUtils.isEmpty(mVideoUrl);
    }
}
