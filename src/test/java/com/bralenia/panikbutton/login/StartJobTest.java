package com.bralenia.panikbutton.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.boarding.BoardingViaVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobTest extends JobTestBase {

    @Test
    public void newInstallShowsLoginAndRegisterAndTheOnboardingVideo() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        waitFor("splash hidden", () -> a.findViewById(R.id.splashRL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.exLoginBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exRegisterBtn).getVisibility());
        assertEquals(BoardingViaVideoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(backend.log.stream().anyMatch(l -> l.contains("appLogin")));
    }
}
