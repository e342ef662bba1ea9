/*
 * Full-screen promotion-code entry screen, which a deep link can open with the code already filled
 * in. sendPromoCode checks that the field is not empty and posts a PromoRequest to one of two
 * endpoints, chosen by the login type. getPromotionSuccess then either opens a store URL from the
 * response or shows the server's message. Before opening the URL, the screen registers itself in
 * AppController.promotionDialogActivity; onResume checks that shared field and, when it is set,
 * refreshes subscriptions once and clears it.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.PromoRequest;
import com.bralenia.panikbutton.network.response.PromoResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionDialogActivity extends BaseActivity {

    /**
     * Holds this activity so getPromotionSuccess can put it into
     * AppController.promotionDialogActivity, which onResume later checks.
     */
    private PromotionDialogActivity promotionDialogActivity;

    private TextInputEditText promoCodeET;
    private Button goBtn;

    private RelativeLayout codeErrorRL;
    private RelativeLayout codeRL;

    private String deepLinkValue = "";
    private RelativeLayout swipeRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promotion);
        // Null when the launching intent has no "deepLinkValue" extra; writePromoCode tolerates
        // null and empty values.
        deepLinkValue = getIntent().getStringExtra("deepLinkValue");

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isLL = false;

        promotionDialogActivity = this;

        setUI();

        // Runs after setUI because it writes into promoCodeET, which setUI looks up.
        writePromoCode(deepLinkValue, promoCodeET);
    }

    private void setUI() {
        promoCodeET = (TextInputEditText)findViewById(R.id.emailET);
        goBtn = (Button)findViewById(R.id.goBtn);

        codeErrorRL = (RelativeLayout)mActivity.findViewById(R.id.codeErrorRL);
        codeRL = (RelativeLayout)mActivity.findViewById(R.id.codeRL);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPromoCode();
            }
        });
    }

    /**
     * Shared by both endpoint callbacks; debugInfo names the endpoint so that showInfo can label
     * errors by their source.
     */
    private void getPromotionSuccess(PromoResponse o, String promotionCode, String debugInfo) {
        if(AppController.getInstance().isDebugMode)
            System.out.println("getPromotionCodeByJwt back");
        dismissDialog();
        // The status is nested under Result.Response, unlike the flat Result.Status of
        // BaseResponse used elsewhere.
        if(o.Result.Response.Status.equals("SUCCESS")) {
            // Set before the store is opened, so that onResume sees it when the user comes back
            // and triggers the subscription refresh.
            AppController.getInstance().promotionDialogActivity = promotionDialogActivity;
            String url = o.Result.PromoCodes.PromoStoreUrl;
            // No URL means the code cannot be redeemed through a store, so PromoInfo is shown as
            // an error instead.
            if(url != null && url.length() > 0) {
                // The entered code is saved only when a store URL is about to be opened.
                BraleniaHelper.setPromoCode(mContext, promotionCode);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(i);
            }
            else
            {
                showInfo(o.Result.PromoCodes.PromoInfo, "", TYPE.ERROR, debugInfo);
            }

        }
        else
        {
            showInfo(o.Result.Response.ResponseText, "", TYPE.ERROR, debugInfo);
        }
    }

    private void sendPromoCode() {
        String errMessage = "";
        // Clears any earlier error text before the new validation.
        addErrorInfo("");

        logFirebase("promosyon_kodu_giris_tamam");

        final String promoCode = promoCodeET.getText().toString();

        // The only local check is that the field is not empty; format and validity are left to the
        // server.
        if(promoCode.isEmpty()) {
            errMessage = errMessage + "\n• Kod alanını doldurunuz";
            setError(promoCodeET, codeErrorRL, codeRL, true);
        }
        if(errMessage.length() > 0) {
            addErrorInfo(errMessage);
        }
        else {
            PromoRequest promoRequest = new PromoRequest();
            promoRequest.Ip = AppController.getInstance().IP;
            promoRequest.PromoCode = promoCode;
            promoRequest.OsType = "ANDROID";
            promoRequest.UserID = LoginUser.getInstance().userID;
            promoRequest.Phone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

            showDialog();

            if(AppController.getInstance().isDebugMode)
                System.out.println("getPromotionCodeByJwt start");

            // isExOrStd users go to the JWT variant of the endpoint; all others use
            // getPromotionCode with the same request.
            if(LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.getPromotionCodeByJwt(promoRequest, new Callback<PromoResponse>() {
                    @Override
                    public void success(PromoResponse o, Response response) {
                        getPromotionSuccess(o, promoCode, "getPromotionCodeByJwt");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getPromotionCodeByJwt");
                    }
                });
            }
            else {
                AppController.getInstance().service.getPromotionCode(promoRequest, new Callback<PromoResponse>() {
                    @Override
                    public void success(PromoResponse o, Response response) {
                        getPromotionSuccess(o, promoCode, "getPromotionCode");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getPromotionCode");
                    }
                });
            }
        }

    }

    /**
     * Maps deep-link values to field text: "membershipPromoCode1YearFamily" fills in
     * "1YearFamily", "membershipPromoCode" fills in AppController's activePromoCode or blanks the
     * field, and any other value leaves the field as it is.
     */
    private void writePromoCode(String deepLinkValue, EditText promoCodeET) {
        if(deepLinkValue != null && !deepLinkValue.equals(""))
        {
            if(deepLinkValue.equals("membershipPromoCode1YearFamily")) {
                promoCodeET.setText("1YearFamily");
            }
            else if(deepLinkValue.equals("membershipPromoCode")) {
                if(AppController.getInstance().activePromoCode.length() > 0)
                    promoCodeET.setText(AppController.getInstance().activePromoCode);
                else
                    promoCodeET.setText("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        logFirebase("promosyon_kodu_giris_vazgec");
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Works as a one-shot flag: the subscription refresh runs once after a store hand-off, and
        // clearing the field stops it running again on later resumes.
        if(AppController.getInstance().promotionDialogActivity != null) {
            showDialog();
            getAutoSubs(true, true, true);
            AppController.getInstance().promotionDialogActivity = null;
        }
    }
}
