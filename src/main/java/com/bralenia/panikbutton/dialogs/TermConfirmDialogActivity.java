/*
 * Shows a full-window consent screen with two checkboxes and two tappable term labels, and lets
 * the user continue only when both boxes are ticked. Tapping a label opens the matching term text
 * through goTermRead from BaseActivity. The go button stores both checkbox states in the LoginUser
 * singleton, then either shows one combined error or calls callSendAnswer(true). Both back and the
 * close button open a logout confirmation instead of leaving the screen.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;

public class TermConfirmDialogActivity extends BaseActivity {

    private RelativeLayout goRL;
    private CheckBox usingCB, kvkkCB;
    private TextView userTermTV, kvkkTermTV;
    private ImageButton closeBtn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_term_confirm);
        // Sizes the dialog-styled window to match its parent in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // setUI looks up views in the inflated layout, so it must run after setContentView or
        // every view field would be null.
        setUI();

    }

    private void setUI(){
        goRL = (RelativeLayout) mActivity.findViewById(R.id.goRL);
        usingCB = (CheckBox) mActivity.findViewById(R.id.usingCB);
        kvkkCB = (CheckBox) mActivity.findViewById(R.id.kvkkCB);
        closeBtn2 = (ImageButton) mActivity.findViewById(R.id.closeBtn2);
        userTermTV = (TextView) mActivity.findViewById(R.id.userTermTV);
        kvkkTermTV = (TextView) mActivity.findViewById(R.id.kvkkTermTV);

        userTermTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(BaseActivity.TERMTYPE.USING);
            }
        });

        kvkkTermTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(BaseActivity.TERMTYPE.KVKK);
            }
        });

        goRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmKVKK();
            }
        });

        closeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is never called, so back only logs this event and opens the logout
        // confirmation; the default back behaviour does not run.
        logFirebase("bralenia_login_step2_geri");
        showLogoutDialog();
    }

    private void logSpecial() {
        // Logging is skipped when mFirebaseAnalytics is null. Because this runs before validation,
        // attempts with unticked boxes are recorded as well.
        if(mFirebaseAnalytics != null){
            Bundle params = new Bundle();
            params.putBoolean("kullanim_sart", usingCB.isChecked());
            params.putBoolean("kvkk", kvkkCB.isChecked());
            mFirebaseAnalytics.logEvent("bralenia_login_step2_tamam", params);
        }

    }

    private void showLogoutDialog() {
        Intent logoutIntent = new Intent(mActivity, InfoDialogActivity.class);
        logoutIntent.putExtra("MESSAGE", "Çıkış yapmak istediğinize emin misiniz?");
        logoutIntent.putExtra("TITLE", "Çıkış");
        // The MESSAGE, TITLE and TYPE extras carry the prompt, the heading and the LOGOUT type to
        // InfoDialogActivity.
        logoutIntent.putExtra("TYPE", BaseActivity.TYPE.LOGOUT);
        mActivity.startActivity(logoutIntent);
    }

    private void confirmKVKK() {

        logSpecial();

        String message = "";
        // The checkbox states are written to the LoginUser singleton before the check, so they are
        // stored even when validation fails.
        LoginUser.getInstance().isKVKKAggreed = kvkkCB.isChecked();
        LoginUser.getInstance().isUserTermAggreed = usingCB.isChecked();

        // Each unticked box adds its own bullet line. With both unticked, the message becomes "\n•
        // <kvkk text>\n• <terms text>" and starts with a newline.
        if (!LoginUser.getInstance().isKVKKAggreed) {
            message = message + "\n• " + getResources().getString(R.string.kvkk_checkItFirst);
        }
        if (!LoginUser.getInstance().isUserTermAggreed) {
            message = message + "\n• " + "Lütfen Kullanım Sözleşmesini onaylayınız";
        }

        // An empty message means both boxes were ticked, which is the only case that reaches
        // callSendAnswer(true).
        if (message.length() > 0) {
            showInfo(message, "", BaseActivity.TYPE.ERROR,"");
        } else {
            callSendAnswer(true);
        }

    }

}
