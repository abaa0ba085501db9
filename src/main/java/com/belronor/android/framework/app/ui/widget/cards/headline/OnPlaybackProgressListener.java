package com.belronor.android.framework.app.ui.widget.cards.headline;

/**
 * Hears a headline's video start, pause and end.
 */
public interface OnPlaybackProgressListener {
    void onPlaybackStarted();

    void onPlaybackPaused();

    void onPlaybackEnded();
}
