/*
 * Drives the consent screens of a fresh external account against the test backend. The register
 * screen's links open the KVKK text, which comes from the service with its version in the title,
 * and the disclaimer, which is a local string. A stored external login is then held at the consent
 * dialog. There, going on with only the usage box ticked saves nothing and backing out asks to log
 * out. With both boxes ticked, one consent record reaches the backend and the acceptance flag is
 * stored locally.
 */
package com.bralenia.panikbutton.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.login.AccountJobTestBase;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.login.register.ExternalRegisterActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Backend;

public class TermsJobTest extends AccountJobTestBase {

    @Test
    public void theKvkkTextComesFromTheServiceAndConsentIsSavedOnlyWithBothBoxesTicked() {
        ExternalRegisterActivity register = start(ExternalRegisterActivity.class);
        click(register, R.id.kvkkTermTV);
        TermReadDialogActivity read = start(next(TermReadDialogActivity.class));
        // The title carries the text's version, so it only matches once the service's answer has
        // reached the dialog; patiently keeps checking until then.
        patiently("KVKK text", () -> text(read, R.id.titleTV).equals("KVKK Aydınlatma Metni ( 2.1 )"));
        // The KVKK body is shown as HTML in the WebView, so the shadow's last loadDataWithBaseURL
        // data is checked rather than a TextView.
        assertTrue(shadowOf((WebView) read.findViewById(R.id.termWV)).getLastLoadDataWithBaseURL().data.contains("6698 sayılı Kanun"));
        click(read, R.id.goRL);
        assertTrue(read.isFinishing());
        click(register, R.id.adTV);
        // Unlike the KVKK text, the disclaimer needs no backend call and is shown as plain text in
        // termTV.
        assertEquals(register.getString(R.string.disclaimer), text(start(next(TermReadDialogActivity.class)), R.id.termTV));

        Backend.User u = newExUser();
        storeExternal(u, tokenOf(u));
        // This count is taken before the dialog opens so a refused attempt can be shown to add no
        // consent record.
        int consents = backend.consents.size();
        start(LoginMainActivity.class);
        TermConfirmDialogActivity confirm = start(next(TermConfirmDialogActivity.class));
        ((CheckBox) confirm.findViewById(R.id.usingCB)).setChecked(true);
        click(confirm, R.id.goRL);
        String refused = info();
        // Only the KVKK box is unticked, so the refusal must name it and must not also complain
        // about the usage agreement.
        assertTrue(refused, refused.contains(confirm.getString(R.string.kvkk_checkItFirst)) && !refused.contains("Kullanım Sözleşmesini"));
        assertEquals(consents, backend.consents.size());
        // Backing out of consent does not leave quietly: it starts an info dialog typed LOGOUT,
        // which the test reads from the next started intent.
        confirm.onBackPressed();
        assertEquals(BaseActivity.TYPE.LOGOUT, next(InfoDialogActivity.class).getSerializableExtra("TYPE"));

        ((CheckBox) confirm.findViewById(R.id.kvkkCB)).setChecked(true);
        click(confirm, R.id.goRL);
        toMain();
        // The newest record is taken because earlier tests may already have left consents in the
        // shared backend.
        JsonObject consent = backend.consents.get(backend.consents.size() - 1);
        assertEquals(u.id, consent.get("EXTERNAL_ID").getAsInt());
        assertEquals(AppController.getInstance().textId, consent.get("TEXT_ID").getAsString());
        assertEquals("EXTERNAL_OIM_USER", consent.get("EXTERNAL_TYPE").getAsString());
        assertEquals(1, BraleniaHelper.retrieveIfKVKKAccepted(app()));
    }
}
