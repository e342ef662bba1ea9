// Stand-in for the YouTube Android Player API's player view, which no registry serves: the real
// player needs the YouTube app on the device, so initialize() reports success on the main looper
// with a player that plays nothing and keeps the last video it was given (getVideoId()).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String videoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void setPlayerStyle(YouTubePlayer.PlayerStyle style) {
            }

            @Override
            public void loadVideo(String id) {
                videoId = id;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, player, false));
    }

    public String getVideoId() {
        return videoId;
    }
}
