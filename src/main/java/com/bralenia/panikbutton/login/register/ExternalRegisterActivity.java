/*
 * Runs the external sign-up screen. It validates the name, surname, phone, email and consent
 * inputs, then registers the user with the backend. After a successful registration it fills the
 * LoginUser singleton, reports the marketing opt-in, identifies the user to Insider, and runs the
 * KVKK consent exchange before calling goSMS. Control goes from the loginRL click to doRegister,
 * then extRecordNewUserWithAddressesByJwt, then doRegisterSuccess, then callSendAnswer (and
 * optionally callSendAnswer2), then goSMS; an ERR#024 response instead re-runs app login and then
 * doRegister. State passes between steps only through LoginUser (user, userID, token, isExOrStd,
 * consent flags) and the checkbox views, which later callbacks read again.
 */
package com.bralenia.panikbutton.login.register;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.KVKKInnerRequest;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.ExtUserInformationRequest;
import com.bralenia.panikbutton.network.request.KVKKRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.NonUserDisclaimerRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.BaseResponseKVKK;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.UserDetailResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;
import com.useinsider.insider.InsiderIdentifiers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The layout is bound once in setUI, and the registration flow starts only from the loginRL click
 * or from the retry after appLogin. showInfo, goSMS, goTermRead, setError, showDialog and
 * dismissDialog are inherited from BaseActivity.
 */
public class ExternalRegisterActivity extends BaseActivity {

    private TextInputEditText nameET, surnameET, phoneET, emailET, tcET;
    private CheckBox usingCB, kvkkCB, adCB;
    private TextView userTermTV, kvkkTermTV, adTV;
    /**
     * Each validated input has a container and an error container, and setError receives both when
     * that field fails its check in doRegister.
     */
    private RelativeLayout nameRL, surnameRL, emailRL, phoneRL, loginRL;
    private RelativeLayout emailErrorRL, surnameErrorRL, nameErrorRL, phoneErrorRL, whyNeedIdentityRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_register);
        setUI();
        // The permission request comes after setUI, so it runs once the layout is in place; the
        // flow this screen starts ends in goSMS.
        requestSmsPermission();
    }

    /**
     * Must run after setContentView, because each findViewById lookup needs the inflated layout.
     */
    private void setUI() {
        nameET = (TextInputEditText) mActivity.findViewById(R.id.nameET);
        usingCB = (CheckBox) mActivity.findViewById(R.id.usingCB);
        kvkkCB = (CheckBox) mActivity.findViewById(R.id.kvkkCB);
        adCB = (CheckBox) mActivity.findViewById(R.id.adCB);
        surnameET = (TextInputEditText) mActivity.findViewById(R.id.surnameET);
        phoneET = (TextInputEditText) mActivity.findViewById(R.id.phoneET);
        emailET = (TextInputEditText) mActivity.findViewById(R.id.emailET);
        loginRL = (RelativeLayout) mActivity.findViewById(R.id.loginRL);

        userTermTV = (TextView) mActivity.findViewById(R.id.userTermTV);
        kvkkTermTV = (TextView) mActivity.findViewById(R.id.kvkkTermTV);
        adTV = (TextView) mActivity.findViewById(R.id.adTV);

        nameRL = (RelativeLayout) mActivity.findViewById(R.id.nameRL);
        surnameRL = (RelativeLayout) mActivity.findViewById(R.id.surnameRL);
        phoneRL = (RelativeLayout) mActivity.findViewById(R.id.phoneRL);
        emailRL = (RelativeLayout) mActivity.findViewById(R.id.emailRL);
        emailErrorRL = (RelativeLayout) mActivity.findViewById(R.id.emailErrorRL);
        // These ids end in LL but are cast to RelativeLayout, so the layout must declare them as
        // RelativeLayout or the cast throws ClassCastException.
        nameErrorRL = (RelativeLayout) mActivity.findViewById(R.id.nameErrorLL);
        surnameErrorRL = (RelativeLayout) mActivity.findViewById(R.id.surnameErrorLL);
        phoneErrorRL = (RelativeLayout) mActivity.findViewById(R.id.phoneErrorLL);

        // The three term links only open goTermRead with the matching TERMTYPE; they never change
        // the consent checkboxes, which the user must tick separately.
        userTermTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.USING);
            }
        });

        kvkkTermTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.KVKK);
            }
        });

        adTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.ADINFO);
            }
        });

        // This click is the only UI entry into doRegister, and every tap re-reads and re-validates
        // all the fields.
        loginRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    /**
     * Branches on the register response. Status is tested before ResponseCode, so EXISTSUSER and
     * SUCCESS take priority; any other status is checked for ERR#024 and otherwise shows the
     * server text tagged with wSMethodName. For example, status "FAIL" with code "ERR#024" leads
     * to appLogin and then a fresh doRegister.
     */
    private void doRegisterSuccess(final String name, final String surname, final String phone, ExtRecordNewUserResponse model, Response response, String wSMethodName) {
        // Closes the dialog opened in doRegister before branching; each branch that starts further
        // requests opens its own.
        dismissDialog();

        if (response != null) {
            if (model.Result.Response.Status.equals("EXISTSUSER") ) {

                showInfo(getString(R.string.existsuser_text), "", TYPE.ERROR, "");
            }
            else if (model.Result.Response.Status.equals("SUCCESS")) {
                BraleniaHelper.storeCallListAdded(mActivity, 2);

                // Replaces whatever user LoginUser held with a new one marked false through
                // setIsBraleniaUser.
                LoginUser.getInstance().user = new BraleniaPanikUser();
                LoginUser.getInstance().user.setIsBraleniaUser(false);

                User userInfo = new User();
                // The stored name joins the two fields with one space, so "X" and "Y" become "X
                // Y", the same value sent as request.Name in doRegister.
                userInfo.Name = name + " " + surname;
                userInfo.UserID = model.Result.UserID;
                // The id is kept in two places: callSendAnswer2 and saveTC read LoginUser.userID,
                // while goSMS reads the UserID inside the user info. Both are set here from the
                // same response value.
                LoginUser.getInstance().userID = model.Result.UserID;
                userInfo.PhoneNumber = phone;

                LoginUser.getInstance().user.setUserInfo(userInfo);

                NonUserDisclaimerRequest nonUserDisclaimerRequest = new NonUserDisclaimerRequest();
                nonUserDisclaimerRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
                // The opt-in is taken from adCB now, but the request is sent only after
                // callSendAnswer and setInsiderInfos have started.
                nonUserDisclaimerRequest.WantsBraleniaInformation = adCB.isChecked();

                // callSendAnswer, setInsiderInfos and the opt-in request below all start without
                // waiting for one another, so their callbacks can arrive in any order.
                callSendAnswer(phone);


                sendAdjustEvent("ulezle", "", "", 0.0);
                Insider.Instance.tagEvent("yeni_uye_diger").build();

                setInsiderInfos(userInfo.UserID);

                if (AppController.getInstance().isDebugMode)
                    System.out.println("extSetUserWantsBraleniaInformation start");
                // Neither outcome of this call changes the flow; the user reaches the SMS step
                // through callSendAnswer in either case.
                AppController.getInstance().service.extSetUserWantsBraleniaInformation(nonUserDisclaimerRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse model, Response response) {

                        if (AppController.getInstance().isDebugMode)
                            System.out.println("extSetUserWantsBraleniaInformation back");
                        boolean isSuccess = model.Result.Status.equals("SUCCESS");

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
            else
                if (model.Result.Response.ResponseCode.equals("ERR#024")) {
                    // Log the app in again, then retry the registration
                    LoginRequest request = new LoginRequest();
                    // Credentials come from Constants. On SUCCESS, doRegister reads the form again
                    // and repeats both validation and the register request, so any field edits
                    // made in the meantime are sent.
                    request.UserName = Constants.AUTH_REQUEST_USERNAME;
                    request.Password = Constants.AUTH_REQUEST_PASSWORD;

                    if (AppController.getInstance().isDebugMode)
                        System.out.println("applogin start");
                    AppController.getInstance().service.appLogin(request, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse model, Response response) {

                            if (AppController.getInstance().isDebugMode)
                                System.out.println("applogin back");
                            if (model.Result.Status.equals("SUCCESS")) {
                                doRegister();
                            } else {
                                // A failed app login stops the retry and reports the error under
                                // the "appLogin" tag.
                                showInfo(model.Result.ResponseText, "", TYPE.ERROR, "appLogin");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "appLogin");
                        }
                    });
                }
                else
                    showInfo(model.Result.Response.ResponseText, "", TYPE.ERROR, wSMethodName);
        } else {
            showInfo(model.Result.Response.ResponseText, "", TYPE.ERROR, wSMethodName);
        }

    }

    /**
     * Builds one error text from every failed check, with each failure adding a line made of a
     * newline, a bullet and a message. For example, an empty phone plus a bad email give "\n•
     * <phone message>\n• <email message>", which is shown through addErrorInfo, and no request is
     * sent.
     */
    private void doRegister() {
        // Clears any error text left from the previous attempt before the checks run.
        addErrorInfo("");
        String errorReason = "";

        // Logs the checkbox states on every tap, including taps that then fail validation.
        logSpecial();
        final String name = nameET.getText().toString();
        final String surname = surnameET.getText().toString();
        final String phone = phoneET.getText().toString();
        final String email = emailET.getText().toString();

        // The consent flags are written to LoginUser before validation, so they are stored even
        // when this attempt fails.
        LoginUser.getInstance().isKVKKAggreed = kvkkCB.isChecked();
        LoginUser.getInstance().isUserTermAggreed = usingCB.isChecked();

        if (!LoginUser.getInstance().isKVKKAggreed) {
            errorReason += "\n" + "\u2022" + " " + getResources().getString(R.string.kvkk_checkItFirst);
        }

        if (!LoginUser.getInstance().isUserTermAggreed) {
            errorReason += "\n" + "\u2022" + " " + "Lütfen Kullanım Sözleşmesini onaylayınız";
        }


        // The empty check comes first; only non-empty input goes to the helper's format check.
        if (phone.isEmpty() || !BraleniaHelper.isValidPhone(phone)) {
            errorReason += "\n" + "\u2022" + " " + getResources().getString(R.string.text_EnterValidPhone);

            setError(phoneET, phoneErrorRL,phoneRL, true);
        }


        if (email.isEmpty() || !BraleniaHelper.isValidEmail(email)) {
            errorReason += "\n" + "\u2022" + " " + getResources().getString(R.string.username_format_wrong);

            setError(emailET, emailErrorRL, emailRL, true);
        }

        if (name.isEmpty() || !BraleniaHelper.isValidName(name)) {
            errorReason += "\n" + "\u2022" + " " + "İsim alanını doğru formatta doldurunuz";

            setError(nameET, nameErrorRL, nameRL, true);
        }

        if (surname.isEmpty() || !BraleniaHelper.isValidName(surname)) {
            errorReason += "\n" + "\u2022" + " " + "Soyisim alanını doğru formatta doldurunuz";

            setError(surnameET, surnameErrorRL,surnameRL, true);
        }


        // The checks do not return early, so every failing field is marked with setError in one
        // pass before this return.
        if (errorReason.length() > 0) {
            addErrorInfo(errorReason);
            return;
        }

        // Setting this to true makes callSendAnswer2 send EXTERNAL_TYPE "EXTERNAL_OIM_USER".
        LoginUser.getInstance().isExOrStd = true;

        // When offline, nothing is sent and only the no-internet message is shown.
        if (BraleniaHelper.isConnected(mActivity)) {

            final ExtRecordNewUserWithAddressesRequest request = new ExtRecordNewUserWithAddressesRequest();
            // A null or empty Firebase token is replaced by "---", so MobileDeviceNumber is never
            // null or empty.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token == null || token.equals(""))
                token = "---";

            request.Name = name + " " + surname;
            request.MobilePhone = phone;
            request.MobileDeviceNumber = token;

            request.MobileDeviceType = 2;
            request.Email = email;

            showDialog();

            if (AppController.getInstance().isDebugMode)
                System.out.println("extRecordNewUserWithAddressesByJwt start");
            AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(request, new Callback<ExtRecordNewUserResponse>() {
                @Override
                public void success(ExtRecordNewUserResponse model, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("extRecordNewUserWithAddressesByJwt back");
                    // The token is saved before the status is checked, so it is stored even for
                    // EXISTSUSER or error responses.
                    LoginUser.getInstance().token = model.Result.getToken();
                    doRegisterSuccess(name, surname, phone, model, response, "extRecordNewUserWithAddressesByJwt");
                }

                @Override
                public void failure(RetrofitError error) {
                    // This path never reaches doRegisterSuccess, so it must close the dialog
                    // itself.
                    dismissDialog();
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extRecordNewUserWithAddressesByJwt");
                }
            });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }

    }

    /**
     * Sends identity fields built from the current LoginUser user info, then continues into
     * callSendAnswer on SUCCESS. It requires LoginUser.user and its user info to be set already,
     * as doRegisterSuccess does.
     */
    protected void saveTC(String tc, String phone) {
        final ExtUserInformationRequest request = new ExtUserInformationRequest();

        request.UserID = LoginUser.getInstance().userID;
        // Null address, city and town become "", and an empty city or town stays ""; Gender is
        // lower-cased, so "Female" is sent as "female".
        request.Address = LoginUser.getInstance().user.getUserInfo().Address != null? LoginUser.getInstance().user.getUserInfo().Address : "";
        request.City = LoginUser.getInstance().user.getUserInfo().City != null && !LoginUser.getInstance().user.getUserInfo().City.equals("")? LoginUser.getInstance().user.getUserInfo().City : "";
        request.Gender = LoginUser.getInstance().user.getUserInfo().Gender != null? LoginUser.getInstance().user.getUserInfo().Gender.toLowerCase() : "";
        // An empty tc becomes ""; any other value, including null, is passed through unchanged.
        request.TC = (tc != null && tc.length() <= 0) ? "" : tc;
        request.Town = LoginUser.getInstance().user.getUserInfo().Town != null && !LoginUser.getInstance().user.getUserInfo().Town.equals("")? LoginUser.getInstance().user.getUserInfo().Town : "";

        showDialog();
        AppController.getInstance().service.extSetUserInformation(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse model, Response response) {

                if (model.Result.Status.equals("SUCCESS")) {
                    logFirebase("tc_modal_basarili");
                    sendAdjustEvent("a5e5bd", "", "", 0.0);
                    Insider.Instance.tagEvent("tc_kimlik_basarili").build();

                    // TCKN is stored locally only after the server reports SUCCESS.
                    LoginUser.getInstance().user.getUserInfo().TCKN = tc;

                    callSendAnswer(phone);
                } else {
                    showInfo(model.Result.ResponseText, "", TYPE.ERROR, "extSetUserInformation");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extSetUserInformation");
            }
        });
    }

    /**
     * Asks the KVKK service first. A Code other than 200 skips saving consent and goes straight to
     * goSMS, while 200 goes through callSendAnswer2, which also ends in goSMS.
     */
    protected void callSendAnswer(final String phone) {
        showDialog();

        AppController.getInstance().serviceForKVKK.getKVKKLogin(new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK baseResponseKVKK, Response response) {
                dismissDialog();

                if (baseResponseKVKK.Result.Code != 200) {
                    goSMS(phone, "EXLOGIN", "EXLOGIN", LoginUser.getInstance().user.getUserInfo().UserID, SMSTYPE.EXTERNALREGISTER);
                } else {
                    ExternalRegisterActivity.this.callSendAnswer2(phone);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The message joins the localized message, the raw message and the localized
                // message again, separated by spaces.
                showInfo(error.getLocalizedMessage() + " " + error.getMessage() + " " + error.getLocalizedMessage(), "", TYPE.ERROR, "getKVKKLogin");
            }
        });


    }

    /**
     * Records acceptance of consent text TEXT_ID at stage 1 for the registered user, with the IP
     * and TEXT_ID held by AppController.
     */
    void callSendAnswer2(final String phone) {
        showDialog();

        KVKKInnerRequest kvkkInnerRequest = new KVKKInnerRequest();
        kvkkInnerRequest.STAGE_ID = 1;
        kvkkInnerRequest.TEXT_ID = AppController.getInstance().textId;
        kvkkInnerRequest.IP = AppController.getInstance().IP;
        kvkkInnerRequest.EXTERNAL_ID = LoginUser.getInstance().userID;
        // The type depends on isExOrStd, which doRegister sets to true on this screen.
        kvkkInnerRequest.EXTERNAL_TYPE = !LoginUser.getInstance().isExOrStd ? "OIM_USER" : "EXTERNAL_OIM_USER";

        KVKKRequest request = new KVKKRequest();
        request.request= kvkkInnerRequest;

        showDialog();

        AppController.getInstance().serviceForKVKK.saveText(request, new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK model, Response response) {
                dismissDialog();

                // The accepted flag is stored only for Code 200, but goSMS runs whatever the code
                // is.
                if (model.Result.Code == 200) {
                    BraleniaHelper.storeIfKVKKAccepted(mActivity, 1);
                }

                goSMS(phone, "EXLOGIN", "EXLOGIN", LoginUser.getInstance().user.getUserInfo().UserID, SMSTYPE.EXTERNALREGISTER);
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage() + " " + error.getMessage() + " " + error.getLocalizedMessage(), "", TYPE.ERROR, "saveText");
            }
        });

    }


    @Override
    public void onBackPressed() {
        // The event is logged before super, so it is recorded before the activity finishes.
        logFirebase("register_geri");

        super.onBackPressed();
    }

    /**
     * The snapshot is skipped when mFirebaseAnalytics is null; tc_vatandas_switch is always true
     * here.
     */
    private void logSpecial() {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("kullanim_sart", usingCB.isChecked());
            bundle.putBoolean("kvkk", kvkkCB.isChecked());
            bundle.putBoolean("ticari_ileti_izni", adCB.isChecked());
            bundle.putBoolean("tc_vatandas_switch", true);

            mFirebaseAnalytics.logEvent("register_continue", bundle);
        }
    }


    /**
     * Loads the saved user back from the server and identifies that user to Insider. The User
     * built in the callback is not stored in LoginUser.
     */
    private void setInsiderInfos(int userID)
    {

        // ANDROID_ID is read before the request and captured as final for use in the callback.
        final String androidUDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        UserRequest request = new UserRequest();
        request.UserID = userID;

        showDialog();
        if (AppController.getInstance().isDebugMode)
            System.out.println("extGetUserInformation start");
        AppController.getInstance().service.extGetUserInformation(request , new Callback<UserDetailResponse>() {
            @Override
            public void success(UserDetailResponse model, Response response) {

                if (AppController.getInstance().isDebugMode)
                    System.out.println("extGetUserInformation back");
                dismissDialog();

                User user = new User();
                user.Name = model.Result.Name;
                user.UserID = model.Result.UserID;
                user.PhoneNumber = model.Result.MobilePhone;
                user.Email = model.Result.Email;

                InsiderIdentifiers identifiers = new InsiderIdentifiers();
                identifiers.addEmail(user.Email);
                // The number gets "+90" as a prefix, so "5551234567" becomes "+905551234567".
                identifiers.addPhoneNumber("+90" + user.PhoneNumber);
                // The opt-in is read from adCB when the response arrives, not when registration
                // was submitted.
                Insider.Instance.getCurrentUser().setEmailOptin(adCB.isChecked());
                Insider.Instance.getCurrentUser().setCustomAttributeWithString("udid",  androidUDID);
                Insider.Instance.getCurrentUser().setName(user.Name)
                        .login(identifiers);

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }
}
