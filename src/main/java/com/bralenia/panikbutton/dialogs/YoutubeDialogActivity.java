/*
 * Plays one fixed YouTube video in a full-window activity using the YouTube Android Player API.
 * onCreate reads the player key from the application's manifest meta-data and initializes the
 * player view only when that key is non-empty. The library then calls back either
 * onInitializationSuccess, which applies the minimal style and loads the video, or
 * onInitializationFailure, which shows a toast. Exceptions thrown during view setup and playback
 * start are written to the Crashlytics log instead of propagating.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bralenia.panikbutton.R;

public class YoutubeDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    YouTubePlayer.PlayerStyle playerStyle = YouTubePlayer.PlayerStyle.MINIMAL;
    /**
     * Empty until onCreate reads the manifest value. If it stays empty, the player is never
     * initialized and neither callback runs.
     */
    private String DEVELOPER_KEY = "";
    private String VIDEO = "ukwEhj8vdQ0";
    private String URL = "ukwEhj8vdQ0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_youtube);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        try {
            ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Reads the application-level meta-data entry named youtubeDeveloperKey.
            DEVELOPER_KEY = bundle.get("youtubeDeveloperKey").toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the key stays empty and initialization is skipped
            // below.
            e.printStackTrace();
        }

        try {
            YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.player_view);

            if (DEVELOPER_KEY != null && !DEVELOPER_KEY.isEmpty()) {
                // Initialization is asynchronous, and this activity is the listener that receives
                // the result.
                youTubePlayerView.initialize(DEVELOPER_KEY, this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Youtube -> "+e.getLocalizedMessage());
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        try {
            player.setPlayerStyle(playerStyle);
            // loadVideo loads VIDEO and starts playing it without waiting for the user.
            player.loadVideo(VIDEO);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Youtube 2 -> "+e.getLocalizedMessage());
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

        // The failure reason is appended to a fixed prefix and shown as a long toast. The activity
        // is not finished, so the empty player stays on screen.
        Toast.makeText(this, "Hata! " + youTubeInitializationResult.toString(), Toast.LENGTH_LONG).show();

    }
}
