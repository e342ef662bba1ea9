/*
 * Opens the first-membership screen with no sign-in, taps the video button in row 7 and checks
 * that it starts YoutubeDialogActivity. It then builds that activity from the same intent and
 * waits until its player view holds the expected video id.
 */
package com.bralenia.panikbutton.membership;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.YoutubeDialogActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoJobTest extends SignedInJobTestBase {

    @Test
    public void theMembershipVideoReachesThePlayer() {
        FirstMembershipDialogActivity m = start(FirstMembershipDialogActivity.class, new Intent());
        row(m, R.id.dataLL, 7).findViewById(R.id.goYoutubeBtn).performClick();
        Intent video = nextStarted(m);
        assertEquals(YoutubeDialogActivity.class.getName(), video.getComponent().getClassName());
        // Built directly from the started intent, so the extras the membership screen put in reach
        // the player screen unchanged.
        YoutubeDialogActivity a = Robolectric.buildActivity(YoutubeDialogActivity.class, video).setup().get();
        YouTubePlayerView player = a.findViewById(R.id.player_view);
        waitFor("video loaded", () -> "ukwEhj8vdQ0".equals(player.getVideoId()));
    }
}
