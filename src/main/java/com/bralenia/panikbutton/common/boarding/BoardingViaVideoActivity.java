/*
 * Plays an onboarding video in a Media3 ExoPlayer shown by a PlayerView. An optional "title" extra
 * sets the skip link's text, which is drawn underlined. When playback ends, a reload overlay
 * appears, and tapping it hides the overlay and plays the same address again. Skipping or pressing
 * back stops the player, records that onboarding was shown, logs an event and finishes. The player
 * is released in onDestroy.
 */
package com.bralenia.panikbutton.common.boarding;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

public class BoardingViaVideoActivity extends BaseActivity {

    private PlayerView videoView;
    private ExoPlayer player;
    private RelativeLayout reloadRL;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viavideo_boarding);
        videoView = findViewById(R.id.videoView);
        reloadRL = findViewById(R.id.reloadRL);

        Bundle b = getIntent().getExtras();
        TextView skipTV = findViewById(R.id.skipTV);
        if(b != null) {
            String titleTemp = b.getString("title");
            skipTV.setText(titleTemp);
        }
        // The player must exist before playVideo and the listeners use it.
        player = new ExoPlayer.Builder(mContext).build();
        videoView.setPlayer(player);
        skipTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BoardingViaVideoActivity.this.onBackPressed();
            }
        });
        // The overlay is hidden first so it does not cover the restarted video.
        reloadRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadRL.setVisibility(View.GONE);
                playVideo("https://cdn.media.example/mobile/onboarding/onboarding_final.mp4");
            }
        });
        skipTV.setPaintFlags(skipTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        playVideo("https://cdn.media.example/mobile/onboarding/onboarding_final.mp4");

        // Preparing is asynchronous, so adding this listener after the first playVideo still
        // catches the end of that first playback.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean b, int i) {
                // Only the ended state shows the reload overlay. The overlay is never hidden here
                // on other states, only by its own click.
                if (i == Player.STATE_ENDED){
                    reloadRL.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Setting a new item replaces whatever was loaded, so calling this after playback ended starts
     * again from the beginning.
     */
    private void playVideo(String uri){
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(uri));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    @Override
    public void onBackPressed() {
        // Stops playback and writes the shown flag before the activity finishes.
        stopVideo();
        super.onBackPressed();
    }

    private void stopVideo(){
        player.stop();
        BraleniaHelper.boardIsShowed(mContext,true);
        logFirebase("onboarding_atla");
    }

    @Override
    protected void onDestroy() {
        // Every exit, back or not (rotation, system finish), frees the player's codecs and threads.
        player.release();
        super.onDestroy();
    }


}
