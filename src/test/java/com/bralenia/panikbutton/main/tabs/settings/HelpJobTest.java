/*
 * Walks the help list as a signed-in user. It taps rows by index and checks the intent each one
 * starts. It then switches on the information consent and checks that both the local user and the
 * backend record keep it. Last, it opens the FAQ loaded from the server and expands its first
 * question.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.TermReadDialogActivity;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;
import com.bralenia.panikbutton.network.model.LoginUser;

import org.junit.Test;

public class HelpJobTest extends SignedInJobTestBase {

    @Test
    public void linksOpenTheFaqComesFromTheServerAndExpandsAndTheConsentIsSaved() throws Exception {
        signIn("Ece Koç");
        HelpDialogActivity a = start(HelpDialogActivity.class, new Intent());
        // Row 4 opens the privacy policy terms; rows 1 and 0 work through their inner back button
        // instead.
        row(a, R.id.help_list_view, 4).performClick();
        Intent privacy = nextStarted(a);
        assertEquals(TermReadDialogActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(BaseActivity.TERMTYPE.PRIVACYPOLICY, privacy.getSerializableExtra("termType"));
        row(a, R.id.help_list_view, 1).findViewById(R.id.backBtn).performClick();
        assertEquals(BaseActivity.TERMTYPE.KVKK, nextStarted(a).getSerializableExtra("termType"));
        row(a, R.id.help_list_view, 0).findViewById(R.id.backBtn).performClick();
        // Row 0 hands off to an outside viewer through a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, nextStarted(a).getAction());

        row(a, R.id.help_list_view, 7).findViewById(R.id.toggleButton1).performClick();
        // The consent is saved on the local LoginUser singleton and on the backend user.
        waitFor("consent saved", () -> LoginUser.getInstance().wantsBraleniaInformation);
        assertTrue(backend.users.get(userId).wantsInfo);

        row(a, R.id.help_list_view, 6).findViewById(R.id.backBtn).performClick();
        SSSDialogActivity faq = (SSSDialogActivity) launch(nextStarted(a)).get();
        waitFor("questions", () -> ((android.widget.ListView) faq.findViewById(R.id.sss_list_view)).getAdapter() != null);
        View q = row(faq, R.id.sss_list_view, 0);
        assertEquals("Panik butonuna bastığımda ne olur?", text(q, R.id.titleTV));
        // Answers start collapsed, and a tap on the question shows its detail text.
        assertEquals(View.GONE, q.findViewById(R.id.detailTV).getVisibility());
        q.performClick();
        waitFor("expanded", () -> row(faq, R.id.sss_list_view, 0).findViewById(R.id.detailTV).getVisibility() == View.VISIBLE);
        assertTrue(text(row(faq, R.id.sss_list_view, 0), R.id.detailTV).startsWith("Konumunuz ve adresiniz"));
    }
}
