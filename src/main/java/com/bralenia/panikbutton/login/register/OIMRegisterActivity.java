/*
 * Registration screen that reads name, surname, email and phone, validates all four locally, and
 * then sends a member registration request through the shared AppController service. onCreate
 * builds the UI and asks for SMS permission. The login button runs doRegister, which either
 * collects every validation error and stops, or posts the request. On a SUCCESS status it parses
 * reference and control numbers from the response and hands them to the SMS step through goSMS.
 * The views are looked up once in setUI and reused by doRegister, so setUI must run first.
 */
package com.bralenia.panikbutton.login.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationRequest;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends BaseActivity, which supplies mActivity, showDialog, showInfo, goSMS and the logging
 * helpers used below.
 */
public class OIMRegisterActivity extends BaseActivity {
    /**
     * Each input sits in a container layout, and setError receives the matching container when it
     * flags that field.
     */
    private RelativeLayout loginRL, nameRL, surnameRL, emailRL, phoneRL;
    /**
     * The error layouts are found by ids ending in LL for name, surname and phone, but RL for
     * email.
     */
    private RelativeLayout nameErrorRL, surnameErrorRL, emailErrorRL, phoneErrorRL;
    private TextInputEditText nameET, surnameET, emailET, phoneET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oim_register);

        setUI();
        // SMS permission is requested here on creation, ahead of the SMS step that follows a
        // successful registration.
        requestSmsPermission();
    }

    // UI actions.

    private void setUI() {

        loginRL = mActivity.findViewById(R.id.loginRL);
        nameET = mActivity.findViewById(R.id.nameET);
        surnameET = mActivity.findViewById(R.id.surnameET);
        phoneET = mActivity.findViewById(R.id.phoneET);
        emailET = mActivity.findViewById(R.id.emailET);

        nameRL = mActivity.findViewById(R.id.nameRL);
        surnameRL = mActivity.findViewById(R.id.surnameRL);
        phoneRL = mActivity.findViewById(R.id.phoneRL);
        emailRL = mActivity.findViewById(R.id.emailRL);
        nameErrorRL = mActivity.findViewById(R.id.nameErrorLL);
        surnameErrorRL = mActivity.findViewById(R.id.surnameErrorLL);
        phoneErrorRL = mActivity.findViewById(R.id.phoneErrorLL);
        emailErrorRL = mActivity.findViewById(R.id.emailErrorRL);

        loginRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only starts validation; no request is sent until all four fields pass.
                doRegister();
            }
        });

        TextView callBraleniaTV = mActivity.findViewById(R.id.callBraleniaTV);
        callBraleniaTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Log event to Firebase Analytics.
                logFirebase("home_haber_alma_merkezini_ara");

                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
                startActivity(callIntent);
            }
        });
    }

    // Register actions.

    private void doRegister() {

        String errorText = "";

        // addErrorInfo is first called with the still-empty error text, before any check runs.
        addErrorInfo(errorText);

        // Log event to Firebase Analytics.
        logFirebase("bralenia_login_oim_abonelik_getir");

        String name = nameET.getText().toString();
        String surname = surnameET.getText().toString();
        String email = emailET.getText().toString();
        String phone = phoneET.getText().toString();

        // The checks are separate ifs, not else-ifs, so every invalid field is flagged and adds
        // its own bullet line; a bad phone and an empty name give two lines in one message.
        if (phone.isEmpty() || !BraleniaHelper.isValidPhone(phone)) {
            errorText += "\n• " + getResources().getString(R.string.text_EnterValidPhone);
            setError(phoneET, phoneErrorRL, phoneRL, true);
        }
        if (email.isEmpty() || !BraleniaHelper.isValidEmail(email)) {
            errorText += "\n• Email alanını doğru formatta doldurunuz";
            setError(emailET, emailErrorRL, emailRL, true);
        }
        if (name.isEmpty() || !BraleniaHelper.isValidName(name)) {
            errorText += "\n• İsim alanını doğru formatta doldurunuz";
            setError(nameET, nameErrorRL, nameRL, true);
        }
        if (surname.isEmpty() || !BraleniaHelper.isValidName(surname)) {
            errorText += "\n• Soyisim alanını doğru formatta doldurunuz";
            setError(surnameET, surnameErrorRL, surnameRL, true);
        }

        // Any appended bullet makes the text non-empty, which returns here without sending a
        // request.
        if (errorText.length() > 0) {
            addErrorInfo(errorText);
            return;
        }
        else {
            // The isExOrStd flag on the shared LoginUser is cleared only when the whole form is
            // valid.
            LoginUser.getInstance().isExOrStd = false;
        }

        RequestMemberRegistrationRequest request = new RequestMemberRegistrationRequest();
        request.EMail = email;
        request.GSMNumber = phone;
        // First and last names are joined with one space, so "Ada" and "Lovelace" become "Ada
        // Lovelace"; the same string is later passed to goSMS.
        request.FullName = name + " " + surname;

        // The SUCCESS branch dismisses the dialog; on the other paths showInfo dismisses it.
        showDialog();
        if(AppController.getInstance().isDebugMode) System.out.println("requestMemberRegistration start");
        AppController.getInstance().service.requestMemberRegistration(request, new Callback<RequestMemberRegistrationResponse>() {
            @Override
            public void success(RequestMemberRegistrationResponse userResponse, Response response) {
                if(AppController.getInstance().isDebugMode) System.out.println("requestMemberRegistration back");
                // The status is compared as an exact string; any value other than SUCCESS or
                // ERR#021 shows the server's own ResponseText.
                if (userResponse.Result.Response.Status.equals("SUCCESS")) {
                    dismissDialog();
                    String splitRequestCode = userResponse.Result.Data;
                    // Data is read as two '#'-separated parts, each with a label before ':'. For
                    // "A:123#B:456", refNum becomes "123" and controlNum "456". Any other shape
                    // makes the array indexing throw.
                    String[] splitDataRequestCode = splitRequestCode.split("#");
                    String refNum =  splitDataRequestCode[0].split(":")[1];
                    String controlNum =  splitDataRequestCode[1].split(":")[1];

                    // Set control number.
                    AppController.getInstance().controlNumber = controlNum;

                    // Adjust event.
                    sendAdjustEvent("ADJUST_EVENT_TOKEN", "", "", 0.0);

                    // Insider event: OIM registered user.
                    Insider.Instance.tagEvent("oim_register")
                            .build();

                    // The phone, email and full name come from this form, and -1 and OIMREGISTER
                    // are passed through to the SMS step.
                    goSMS(phone, refNum, controlNum, -1, SMSTYPE.OIMREGISTER, email, request.FullName);
                }
                else if(userResponse.Result.Response.Status.equals("ERR#021")) {
                    // ERR#021 shows a local wrong-phone message in place of the server text.
                    showInfo(getString(R.string.text_wrongphone), "", TYPE.ERROR, "requestMemberRegistration");
                }
                else {
                    showInfo(userResponse.Result.Response.ResponseText, "",TYPE.ERROR, "requestMemberRegistration");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and conversion errors show their localized message through the same
                // showInfo path that closes the dialog.
                showInfo(error.getLocalizedMessage(), "",TYPE.ERROR, "requestMemberRegistration");
            }
        });
    }
}
