/*
 * Shows one term text, chosen by the termType intent extra, in a full-window activity with a
 * button that logs an analytics event and then calls onBackPressed. onCreate reads the extra and
 * binds the views. setTerm then hides the web view, text view and scroll view, and shows only the
 * ones the chosen type needs. Most types put a string resource into the scrolling text view or
 * load a fixed page into the web view. KVKK instead chains two service calls, a login and then a
 * text fetch, and renders the returned HTML. If either call fails, the screen calls onBackPressed
 * and shows an error info dialog.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.Data;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.response.BaseResponseKVKK;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TermReadDialogActivity extends BaseActivity {

    private RelativeLayout goRL;
    private TERMTYPE termType;
    private WebView termWV;
    private TextView termTV, titleTV;
    private ScrollView termSV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_term_read);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Intent intent = getIntent();
        // A missing extra leaves termType null; then no branch in setTerm matches, every content
        // view stays hidden, and the go button logs nothing.
        termType = (BaseActivity.TERMTYPE) intent.getSerializableExtra("termType");

        setUI();
        // setTerm uses the view fields bound by setUI, so this order is required.
        setTerm();
    }

    private void setUI() {
        termSV = (ScrollView) mActivity.findViewById(R.id.termSV);
        termWV = (WebView) mActivity.findViewById(R.id.termWV);
        termTV = (TextView) mActivity.findViewById(R.id.termTV);
        titleTV = (TextView) mActivity.findViewById(R.id.titleTV);
        goRL = (RelativeLayout) mActivity.findViewById(R.id.goRL);

        goRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // KVKK logs its own completion event. USING, SUBS, PRIVACYPOLICY and ADINFO all
                // log one shared back event, while HEALTH_INFO and null log nothing.
                if(termType == BaseActivity.TERMTYPE.KVKK){
                    logFirebase("bralenia_login_kvkk_tamam");
                }
                else if(termType == BaseActivity.TERMTYPE.USING){
                    logFirebase("bralenia_login_step2_geri");
                }
                else if(termType == BaseActivity.TERMTYPE.SUBS){
                    logFirebase("bralenia_login_step2_geri");
                }
                else if(termType == BaseActivity.TERMTYPE.PRIVACYPOLICY){
                    logFirebase("bralenia_login_step2_geri");
                }
                else if(termType == BaseActivity.TERMTYPE.ADINFO){
                    logFirebase("bralenia_login_step2_geri");
                }
                // Runs for every type, after any logging.
                onBackPressed();
            }
        });
    }

    private void setTerm() {
        BraleniaAppData appData = new BraleniaAppData();
        // The language only matters for USING, which loads the ENG page when lang is exactly "en"
        // and the TR page for any other value.
        String lang = appData.getLang(mActivity);

        // All three content views start hidden, so each branch only has to show what it uses. The
        // text branches must make both termTV and termSV visible.
        termWV.setVisibility(View.GONE);
        termTV.setVisibility(View.GONE);
        termSV.setVisibility(View.GONE);

        if (termType == BaseActivity.TERMTYPE.KVKK) {
            // KVKK content arrives asynchronously; its title and web view are filled later, in
            // setKVKKText.
            kvkkLogin();
        }else if (termType == BaseActivity.TERMTYPE.ADINFO) {
            termTV.setText(mActivity.getString(R.string.disclaimer));
            titleTV.setText(mActivity.getString(R.string.ad_terms));

            termTV.setVisibility(View.VISIBLE);
            termSV.setVisibility(View.VISIBLE);
        } else if (termType == BaseActivity.TERMTYPE.USING) {

            if (lang.equals("en"))
                termWV.loadUrl("https://terms.example/Static/TermOfUse_ENG.html");
            else
                termWV.loadUrl("https://terms.example/Static/TermOfUse_TR.html");

            termWV.setVisibility(View.VISIBLE);
            termWV.setVerticalScrollBarEnabled(true);
            termWV.setHorizontalScrollBarEnabled(true);

            // This title is a fixed literal rather than a string resource, so it does not follow
            // lang.
            titleTV.setText("Kullanım Sözleşmesi");

        } else if (termType == BaseActivity.TERMTYPE.PRIVACYPOLICY) {

            termTV.setText(mActivity.getString(R.string.privacy_policy_desc));
            titleTV.setText(mActivity.getString(R.string.privacy_policy));

            termTV.setVisibility(View.VISIBLE);
            termSV.setVisibility(View.VISIBLE);

        } else if (termType == BaseActivity.TERMTYPE.SUBS) {

            termTV.setText(mActivity.getString(R.string.subscription_terms_desc));
            titleTV.setText(mActivity.getString(R.string.subs_terms));

            termTV.setVisibility(View.VISIBLE);
            termSV.setVisibility(View.VISIBLE);

        } else if (termType == BaseActivity.TERMTYPE.HEALTH_INFO) {

            // HEALTH_INFO always loads the same page; it has no language switch.
            termWV.loadUrl("https://terms.example/Static/KVKK_TR.html");
            termWV.setVisibility(View.VISIBLE);
            termWV.setVerticalScrollBarEnabled(true);
            termWV.setHorizontalScrollBarEnabled(true);

            titleTV.setText("Kişisel Verilerin Korunması Kanunu");

        }

    }

    private void kvkkLogin() {
        // The progress dialog stays up while the login request runs.
        showDialog();
        AppController.getInstance().serviceForKVKK.getKVKKLogin(new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK kvkkResponse, Response response) {
                dismissDialog();
                // Only code 200 continues. The dialog is dismissed and then shown again so it also
                // covers the text request, which dismisses it in its own callback.
                if (kvkkResponse.Result.Code == 200) {
                    showDialog();
                    callKVKKGetText();
                } else {
                    // On any other code the screen backs out and shows the server's Result.Text.
                    // The last showInfo argument names the call that failed.
                    onBackPressed();
                    showInfo(kvkkResponse.Result.Text,"", BaseActivity.TYPE.ERROR, "getKVKKLogin");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // On a network or conversion error, the RetrofitError message is shown after
                // backing out.
                onBackPressed();
                showInfo(error.getLocalizedMessage(),"", BaseActivity.TYPE.ERROR, "getKVKKLogin");
            }
        });
    }

    private void callKVKKGetText() {
        // The key is "PANIC_" plus the app's lang string resource; for example, a lang of "en"
        // gives "PANIC_en".
        final String keyCode = "PANIC_"+mActivity.getString(R.string.lang);
        // When isExOrStd is true the external user type is sent; when it is false, the standard
        // one is sent.
        final String userType = (LoginUser.getInstance().isExOrStd) ? "EXTERNAL_OIM_USER" : "OIM_USER";

        // The third argument is the string "1", built by concatenation.
        AppController.getInstance().serviceForKVKK.getText(keyCode, userType, "" + 1, new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK kvkkResponse, Response response) {
                dismissDialog();
                if (kvkkResponse.Result.Code == 200) {
                    setKVKKText(kvkkResponse.Result.Data);
                } else {
                    onBackPressed();
                    showInfo(kvkkResponse.Result.Text,"", BaseActivity.TYPE.ERROR, "getText");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                onBackPressed();
                showInfo(error.getLocalizedMessage() + "\n\n","", BaseActivity.TYPE.ERROR, "getText");
            }
        });
    }

    private void setKVKKText(Data data) {
        // For example, NAME_DECODED "Notice" with VERSION 3 gives the title "Notice ( 3 )".
        titleTV.setText(data.NAME_DECODED + " ( " + data.VERSION + " )");
        // Only the exact string "false" selects the full text; any other value, such as "true" or
        // "False", shows the short text.
        String text = data.IS_SHOW_SHORT_TEXT.equals("false") ? data.FULL_TEXT_DECODED : data.SHORT_TEXT_DECODED;

        WebSettings settings = termWV.getSettings();
        settings.setJavaScriptEnabled(true);

        // The HTML is rendered straight from the string as UTF-8 with no base URL. JavaScript was
        // enabled just before, so scripts in the returned text can run.
        termWV.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        termWV.setBackgroundResource(R.color.white);

        termWV.setVisibility(View.VISIBLE);
        termWV.setVerticalScrollBarEnabled(true);
        termWV.setHorizontalScrollBarEnabled(true);


    }

}
