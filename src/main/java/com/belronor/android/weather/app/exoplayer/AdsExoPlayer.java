package com.belronor.android.weather.app.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.log.ALog;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import javax.annotation.Nullable;

/**
 * Plays the video ad of an ad address in a player view and tells the ad callback what the ad
 * does: loaded, playing, its volume, ended. No video player is at hand here (see README), so the
 * ad plays nothing and ends at once; a released player tells nothing more.
 */
public class AdsExoPlayer {
    private final String mAdUrl;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private VideoAdPlayer.VideoAdPlayerCallback mCallback;
    private int mVolume = 100;
    private boolean mReleased;

    public AdsExoPlayer(Context context, String adUrl) {
        mAdUrl = adUrl;
    }

    public void setAdCallback(@Nullable VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallback = callback;
    }

    /**
     * @param volume in percent
     */
    public void setVolume(int volume) {
        mVolume = volume;
        if (mCallback != null) {
            mCallback.onVolumeChanged(volume);
        }
    }

    public void init(SimpleExoPlayerView playerView) {
        ALog.d.tagMsg(this, "video ad ", mAdUrl, " at volume ", mVolume);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mReleased) {
                    mCallback.onLoaded();
                    mCallback.onPlay();
                    mCallback.onEnded();
                }
            }
        });
    }

    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
