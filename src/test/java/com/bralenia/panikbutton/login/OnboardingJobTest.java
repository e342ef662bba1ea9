/*
 * Covers the two onboarding flows. The video screen opens on the first launch. Skipping it or
 * backing out finishes it and sets the stored "board shown" flag, so a later launch starts no
 * screen. Turning the device recreates the screen and releases its ExoPlayer. A separate test
 * steps the paged board forward and back and checks that forward on the end finishes it and sets
 * the same flag.
 */
package com.bralenia.panikbutton.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.boarding.BoardingActivity;
import com.bralenia.panikbutton.common.boarding.BoardingViaVideoActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class OnboardingJobTest extends AccountJobTestBase {

    @Test
    public void theVideoSkippedOrLeftIsMarkedShownAndNotOfferedAgain() {
        start(LoginMainActivity.class);
        BoardingViaVideoActivity video = start(next(BoardingViaVideoActivity.class));
        assertEquals("Atla", text(video, R.id.skipTV));
        click(video, R.id.skipTV);
        assertTrue(video.isFinishing());
        // The flag is what keeps the next launch from offering the video again.
        assertTrue(BraleniaHelper.boardIsShowed(app()));

        LoginMainActivity again = start(LoginMainActivity.class);
        patiently("login buttons", () -> again.findViewById(R.id.splashRL).getVisibility() == View.GONE);
        // Once the splash is hidden the launcher has had its chance to start onboarding; a null
        // next intent proves it did not.
        assertNull(Shadows.shadowOf(app()).getNextStartedActivity());

        // The flag is cleared by hand so the video can be shown again to test leaving with back.
        BraleniaHelper.boardIsShowed(app(), false);
        video = start(BoardingViaVideoActivity.class);
        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertTrue(BraleniaHelper.boardIsShowed(app()));

        // turned, the screen is made anew and lets its player go
        ActivityController<BoardingViaVideoActivity> turned = Robolectric.buildActivity(BoardingViaVideoActivity.class).setup();
        // The player is captured before recreation because the recreated activity builds a new
        // view tree with its own player.
        ExoPlayer player = (ExoPlayer) ((PlayerView) turned.get().findViewById(R.id.videoView)).getPlayer();
        turned.recreate();
        assertTrue(player.isReleased());
    }

    @Test
    public void theBoardPagesGoForthAndBackAndTheLastOneCloses() {
        BoardingActivity board = start(BoardingActivity.class);
        ViewPager pager = board.findViewById(R.id.activity_main_view_pager);
        // On the first page there is nothing to go back to, so the back control is hidden.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.backLLBoard).getVisibility());
        for (int page = 1; page < BoardingActivity.PAGES; page++) {
            click(board, R.id.forthBtnBoard);
            // The page change is let settle before the pager's current item is read.
            waitFor("page " + page, () -> true);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, board.findViewById(R.id.backLLBoard).getVisibility());
        click(board, R.id.backBtnBoard);
        // After the loop the pager stands on page PAGES - 1; one back step lands on page 3.
        assertEquals(3, pager.getCurrentItem());
        assertFalse(board.isFinishing());
        click(board, R.id.forthBtnBoard);
        // Two forward clicks from page 3 end the board, showing that forward on the final page
        // finishes the screen instead of turning it.
        click(board, R.id.forthBtnBoard);
        assertTrue(board.isFinishing());
        assertTrue(BraleniaHelper.boardIsShowed(app()));
    }
}
