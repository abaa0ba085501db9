/*
 * Stand-in for Google IMA's video ad player interface, which no registry here serves: only the
 * callback the project implements, with the signatures of the versions before AdMediaInfo.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onLoaded();

        void onResume();

        void onEnded();

        void onError();

        void onVolumeChanged(int percentage);
    }
}
