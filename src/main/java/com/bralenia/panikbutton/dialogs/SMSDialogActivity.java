/*
 * Verifies a six-digit SMS code for several flows chosen by the SMSTYPE intent extra: OIM or
 * external login, OIM registration, and a phone-number change for either account kind. onCreate
 * reads the phone, user and registration data from the intent, wires six single-digit fields that
 * pass focus forward and back, and starts the resend countdown, while SmsReceiver can fill the
 * fields on its own. The go button joins the digits, counts the attempt against a stored limit and
 * dispatches by type into a chain of Retrofit calls. Their callbacks fill the LoginUser singleton,
 * store flags through BraleniaHelper, and end in checkTerms, showChangePassword or going back.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.application.SmsReceiver;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.login.captcha.Captcha;
import com.bralenia.panikbutton.login.captcha.SliderCaptchaView;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.GetCustomerInformationRequest;
import com.bralenia.panikbutton.network.request.GetDefaultSubscriptionRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequestByPhoneNumber;
import com.bralenia.panikbutton.network.request.JustMobileRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneSecureResponse;
import com.bralenia.panikbutton.network.request.MobilePhoneWithUserIdRequest;
import com.bralenia.panikbutton.network.request.OimUserRequest;
import com.bralenia.panikbutton.network.request.PhoneAndCodeRequest;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationSubscriptionListRequest;
import com.bralenia.panikbutton.network.request.SetNewOIMMemberRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.request.VerifyRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.CustomerInformationResponse;
import com.bralenia.panikbutton.network.response.GetDefaultSubscriptionResponse;
import com.bralenia.panikbutton.network.response.GetUserInfoResponse;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationSubscriptionListResponse;
import com.bralenia.panikbutton.network.response.SetNewOIMMemberResponse;
import com.bralenia.panikbutton.network.response.UserDetailResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs as a full-screen dialog-style activity; a flow's later steps run only inside earlier
 * callbacks, so each request is sent only after the previous step reports SUCCESS.
 */
public class SMSDialogActivity
    extends BaseActivity {

    private TextView sendAgainTV, countDownTV, infoTV;
    private TextInputEditText code1ET, code2ET, code3ET, code4ET, code5ET, code6ET;
    private Button goBtn;

    /**
     * Picks which verify and resend calls sendCode and the resend link use; it is read once from
     * the "smsType" extra and not changed afterwards.
     */
    private SMSTYPE smstype;
    /**
     * Taken from the "userId" extra, or -1 when the extra is absent; only verifyLogin sends it,
     * and the other flows read the user ID from LoginUser.
     */
    private int userId;
    /**
     * refNum and controlNum are sent by the OIM registration calls, and controlNum is also the
     * value verifyOIMRegister compares the typed code against; phone is shown in the info text and
     * sent by every flow.
     */
    private String refNum, controlNum, phone, email, fullname;
    /**
     * Subscription IDs collected by registerOIM and sent as SelectedSubscriptions by doLogin; it
     * stays null if the returned list is empty.
     */
    private ArrayList<Integer> subs;
    private ArrayList<RequestMemberRegistrationSubscriptionListResponse.SubscriptionInfo> data;
    /**
     * Seconds left in the lockout started by startTimerForBruteForce; 0 means no lockout timer has
     * ticked yet or the last one has finished.
     */
    private long countDownTime = 0;
    /**
     * Counts the code submissions that captchaCountControl let through without a captcha; it lives
     * as long as this activity and is not reset here.
     */
    private int captchaCount = 0;

    public SMSDialogActivity() {
        isLL = false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sms);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each extra missing from the intent leaves its field null, or -1 for userId.
        userId = getIntent().getIntExtra("userId", -1);
        refNum = getIntent().getStringExtra("refNum");
        controlNum = getIntent().getStringExtra("controlNum");
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        fullname = getIntent().getStringExtra("fullname");
        smstype = (SMSTYPE) getIntent().getSerializableExtra("smsType");
        // setUI must run before startCountDown and before the SMS listener is bound, because both
        // use the views it looks up.
        setUI();
        startCountDown();
        // The digits of an incoming SMS fill the code fields, one digit each
        SmsReceiver.bindListener(digits -> {
            TextInputEditText[] fields = {code1ET, code2ET, code3ET, code4ET, code5ET, code6ET};
            for (int i = 0; i < fields.length && i < digits.length(); i++) fields[i].setText(digits.substring(i, i + 1));
        });
    }

    /**
     * Runs on every return to the activity, so focus always goes back to the first digit and the
     * keyboard is asked for again, even if later fields are already filled.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        code1ET.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code1ET, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Looks up every view and attaches the listeners; it expects the dialog_sms layout to be set
     * already, because it finds views through mActivity.
     */
    private void setUI() {

        infoTV = (TextView) mActivity.findViewById(R.id.infoTV);
        code1ET = (TextInputEditText) mActivity.findViewById(R.id.code1ET);
        code2ET = (TextInputEditText) mActivity.findViewById(R.id.code2ET);
        code3ET = (TextInputEditText) mActivity.findViewById(R.id.code3ET);
        code4ET = (TextInputEditText) mActivity.findViewById(R.id.code4ET);
        code5ET = (TextInputEditText) mActivity.findViewById(R.id.code5ET);
        code6ET = (TextInputEditText) mActivity.findViewById(R.id.code6ET);
        countDownTV = (TextView) mActivity.findViewById(R.id.countDownTV);
        sendAgainTV = (TextView) mActivity.findViewById(R.id.sendAgainTV);
        // The layout's info text holds the placeholder "_-_", which is replaced by the phone
        // number wrapped in strong tags and then parsed as HTML so the number shows in bold.
        infoTV.setText(Html.fromHtml(infoTV.getText().toString().replace("_-_", "<strong>" + phone + "</strong>")));

        goBtn = (Button) mActivity.findViewById(R.id.goBtn);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sendCode();
            }
        });

        // The resend link is enabled only after the countdown finishes; OIMREGISTER has no branch,
        // so for it a tap does nothing, as it does for the two external types.
        sendAgainTV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (smstype == SMSTYPE.EXTERNALLOGIN || smstype == SMSTYPE.EXTERNALREGISTER) {
                    // external login/register codes are not resent from here
                }
                else if (smstype == SMSTYPE.CHANGEPHONE) {
                    sendSMSForChangePhone();
                }
                else if (smstype == SMSTYPE.OIMLOGIN) {
                    sendAgainSMSForOIMLogin();
                }
                else if (smstype == SMSTYPE.OIMCHANGEPHONE) {
                    oimSendSMSForChangePhone();
                }
            }
        });

        code1ET.requestFocus();

        // The five key listeners step focus back on Delete: when the field is already empty, focus
        // moves to the previous field so the next Delete clears that digit. They return false so
        // the key still gets its default handling.
        code2ET.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (code2ET.getText().toString().length() <= 0) {
                        code1ET.requestFocus();
                    }
                }
                return false;
            }
        });

        code3ET.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (code3ET.getText().toString().length() <= 0) {
                        code2ET.requestFocus();
                    }
                }
                return false;
            }
        });

        code4ET.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (code4ET.getText().toString().length() <= 0) {
                        code3ET.requestFocus();
                    }
                }
                return false;
            }
        });

        code5ET.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (code5ET.getText().toString().length() <= 0) {
                        code4ET.requestFocus();
                    }
                }
                return false;
            }
        });

        code6ET.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (code6ET.getText().toString().length() <= 0) {
                        code5ET.requestFocus();
                    }
                }
                return false;
            }
        });

        // The six watchers keep exactly one character per field. When a second character arrives,
        // for example typing "7" into a field that holds "5" gives "57", the field is reset to its
        // last character "7"; that setText re-enters the watcher, which now finds a match and only
        // moves focus.
        code1ET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty text, as after Delete, skips the trimming, and the length check below
                // then leaves focus where it is.
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code1ET.getText().toString())) {
                        code1ET.setText(lastChar);
                    }
                }

                // Once the field holds one digit, focus moves to the next field so the code can be
                // typed without tapping each box.
                if (code1ET.getText().toString().length() == 1) {
                    code2ET.requestFocus();
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        code2ET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code2ET.getText().toString())) {
                        code2ET.setText(lastChar);
                    }
                }
                if (code2ET.getText().toString().length() == 1) {
                    code3ET.requestFocus();
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        code3ET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code3ET.getText().toString())) {
                        code3ET.setText(lastChar);
                    }
                }
                if (code3ET.getText().toString().length() == 1) {
                    code4ET.requestFocus();
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        code4ET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code4ET.getText().toString())) {
                        code4ET.setText(lastChar);
                    }
                }
                if (code4ET.getText().toString().length() == 1) {
                    code5ET.requestFocus();
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        code5ET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code5ET.getText().toString())) {
                        code5ET.setText(lastChar);
                    }
                }
                if (code5ET.getText().toString().length() == 1) {
                    code6ET.requestFocus();
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        code6ET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field trims to one character like the others but moves focus nowhere,
                // since no field follows it.
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code6ET.getText().toString())) {
                        code6ET.setText(lastChar);
                    }
                }

            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts a new CountDownTimer each time it is called, including after every successful resend,
     * using the shared AppController.smsCountDown as the length in milliseconds.
     */
    private void startCountDown() {
        // -1 marks the shared value as unset; it then becomes 200 * 60 = 12000 ms, so the first
        // countdown shows 00:12 and enables resend after 12 seconds. Any other value already
        // stored in AppController is used as it is.
        if (AppController.getInstance().smsCountDown == -1) {
            AppController.getInstance().smsCountDown = 200 * 60;
        }
        CountDownTimer countDownTimer = new CountDownTimer(AppController.getInstance().smsCountDown, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                // Formats the remaining time as MM:SS with zero padding; for example 754 seconds
                // gives 754 / 60 = 12 and 754 % 60 = 34, so "12:34", and 65 seconds gives "01:05".
                long timeInSeconds = millisUntilFinished / 1000;
                String minuteStr = (timeInSeconds / 60 < 10) ? ("0" + timeInSeconds / 60) : ((timeInSeconds / 60) + "");
                String secondsStr = (timeInSeconds % 60 < 10) ? ("0" + timeInSeconds % 60) : ((timeInSeconds % 60) + "");
                countDownTV.setText(minuteStr + ":" + secondsStr);
                // Disabling on every tick keeps resend blocked for the whole countdown, even when
                // a new timer has just been started after a resend.
                sendAgainTV.setTextColor(getResources().getColor(R.color.pale_grey));
                sendAgainTV.setEnabled(false);
            }

            // When the countdown ends, the time text is cleared and the resend link gets the navy
            // colour and becomes tappable again.
            @Override public void onFinish() {
                countDownTV.setText("");
                sendAgainTV.setTextColor(getResources().getColor(R.color.light_navy));
                sendAgainTV.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Returns the six digits joined only when each field holds exactly one character; any empty
     * field gives "", so the result is always either six characters long or empty.
     */
    private String getCode() {
        if (code1ET.getText().length() == 1
            && code2ET.getText().length() == 1
            && code3ET.getText().length() == 1
            && code4ET.getText().length() == 1
            && code5ET.getText().length() == 1
            && code6ET.getText().length() == 1) {
            return code1ET.getText().toString() + code2ET.getText().toString() + code3ET.getText().toString() + code4ET.getText().toString() + code5ET.getText().toString() + code6ET.getText().toString();
        }
        else {
            return "";
        }
    }

    /**
     * Entry point for the go button. It logs the tap, checks the code is complete, then counts the
     * attempt in the stored brute-force value before dispatching by smstype.
     */
    private void sendCode() {
        logFirebase("sms_onay_continue");
        final String code = getCode();
        // Since getCode returns only six characters or "", this branch is reached exactly when
        // some field is still empty.
        if (code.length() != 6) {
            showInfo("Lütfen öncelikle kodu giriniz\n\n", "", TYPE.ERROR, "");
        }
        else {
            // Every submission raises the stored counter, whether the code turns out right or
            // wrong. Values 0 through 22 allow a try, so 23 submissions go through and the 24th is
            // blocked. Only verifyLogin and verifyOIMLogin reset it to 0 in this class.
            int smsCount = BraleniaHelper.getSmsBruteForceValue(mContext);
            if (smsCount < 23) {
                smsCount++;
                BraleniaHelper.setSmsBruteForceValue(smsCount, mContext);
                // Both external types go through the same captcha gate and verifyOIMLogin as OIM
                // login, so all three login types share one server check.
                if (smstype == SMSTYPE.EXTERNALLOGIN || smstype == SMSTYPE.EXTERNALREGISTER) {
                    captchaCountControl(code);
                }
                else if (smstype == SMSTYPE.CHANGEPHONE) {
                    changePhone(code);
                }
                else if (smstype == SMSTYPE.OIMREGISTER) {
                    verifyOIMRegister(code);
                }
                else if (smstype == SMSTYPE.OIMLOGIN) {
                    captchaCountControl(code);
                }
                else if (smstype == SMSTYPE.OIMCHANGEPHONE) {
                    oimChangePhone(code);
                }
            }
            else {
                // At the limit, the first blocked tap starts the 30-second lockout; later taps
                // while it runs show the seconds left, which the timer updates each second in
                // countDownTime.
                if (countDownTime == 0) {
                    startTimerForBruteForce();
                    Toast.makeText(mContext, "Çok fazla hatalı kod girildi. Lütfen 30 saniye bekleyin.", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(mContext, "Çok fazla hatalı kod girildi. Lütfen " + countDownTime + " saniye bekleyin", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Checks the code against userId from the intent. On SUCCESS it records the event, loads the
     * user through getUserDetails and clears both stored brute-force counters; otherwise it shows
     * the server's ResponseText.
     */
    public void verifyLogin(final String code) {
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.UserID = userId;
        verifyRequest.Code = code;
        AppController.getInstance().service.checkUserVerificationCode(verifyRequest, new Callback<BaseResponse>() {
            @Override public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                // Both checks must hold; a non-null response whose Status is anything other than
                // "SUCCESS" falls through to the error message.
                if (response != null && baseResponse.Result.Status.equals("SUCCESS")) {
                    sendAdjustEvent("4arwlw", "", "", 0.0);
                    getUserDetails(userId);
                    BraleniaHelper.setLoginBruteForceValue(0, mContext);
                    BraleniaHelper.setSmsBruteForceValue(0, mContext);
                }
                else {
                    showInfo(baseResponse.Result.ResponseText + "\n\n", "", TYPE.ERROR, "checkUserVerificationCode");
                }
            }

            @Override public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage() + "\n\n", "", TYPE.ERROR, "checkUserVerificationCode");
            }
        });
    }

    /**
     * Lets the first three submissions through directly, as captchaCount goes 0 to 3. From the
     * fourth on, a slider captcha is shown and verifyOIMLogin runs only after it is solved, from
     * onAccess.
     */
    public void captchaCountControl(final String code)
    {
        if (captchaCount > 2)
        {
            SliderCaptchaView mCaptchaView = new SliderCaptchaView(this);
            mCaptchaView.setCaptchaListener(new Captcha.CaptchaListener() {
                // The returned strings are the messages the captcha view receives for success, a
                // single failure and the failure limit; only success goes on to verify the code.
                @Override public String onAccess(long time) {
                    verifyOIMLogin(code);
                    return "Doğrulama Başarılı";
                }

                @Override public String onFailed(int failCount) {
                    return "Yenileyin ve Tekrar Deneyin";
                }

                @Override public String onMaxFailed() {
                    return "Başarısız Limit";
                }
            });
            mCaptchaView.show();
        }
        else
        {
            captchaCount++;
            verifyOIMLogin(code);
        }
    }

    /**
     * Sends the phone number and the code to the OIM verification endpoint, and does so only when
     * BraleniaHelper.isConnected reports a connection. A SUCCESS reply also carries the token, the
     * user ID and whether the account is an OIM user, which choose the next step.
     */
    public void verifyOIMLogin(final String code)
    {
        if (BraleniaHelper.isConnected(mActivity))
        {
            PhoneAndCodeRequest request = new PhoneAndCodeRequest();
            request.Code = code;
            request.MobilePhone = phone;
            showDialog();
            AppController.getInstance().service.checkOimUserVerificationCode(request, new Callback<MobilePhoneSecureResponse>() {
                @Override public void success(MobilePhoneSecureResponse mobilePhoneSecureResponse, Response response) {
                    if (mobilePhoneSecureResponse.getResult().getResponse().Status.equals("SUCCESS"))
                    {
                        // A SUCCESS status without a token is shown as a wrong code, and no
                        // LoginUser state is changed.
                        if (mobilePhoneSecureResponse.getResult().getToken() == null)
                        {
                            showInfo("Doğrulama Kodu Hatalı", "", TYPE.ERROR, "createOimUserVerificationCode");
                        }
                        else
                        {
                            System.out.println(mobilePhoneSecureResponse);
                            // The token has to be stored on LoginUser here, because
                            // oimLoginWithPhoneNumberSuccess reads it back from LoginUser to save
                            // it.
                            LoginUser.getInstance().token = mobilePhoneSecureResponse.getResult().getToken();
                            LoginUser.getInstance().userID = mobilePhoneSecureResponse.getResult().getUserID();
                            // isExOrStd is the inverse of the OIM flag, so OIM users get false and
                            // other users true.
                            LoginUser.getInstance().isExOrStd = !mobilePhoneSecureResponse
                                .getResult().getIsOimUser();

                            // A correct code clears both the login and SMS attempt counters, so
                            // the next session starts with the full allowance.
                            BraleniaHelper.setLoginBruteForceValue(0, mContext);
                            BraleniaHelper.setSmsBruteForceValue(0, mContext);
                            dismissDialog();
                            // OIM accounts go on to the device-registration login, and all others
                            // load their details through getUserDetails with the returned user ID.
                            if (mobilePhoneSecureResponse.getResult().getIsOimUser())
                            {
                                oimLoginWithPhoneNumberSuccess();
                            }
                            else
                            {
                                getUserDetails(mobilePhoneSecureResponse.getResult().getUserID());
                            }
                        }
                    }
                    else
                    {
                        showInfo(mobilePhoneSecureResponse.getResult().getResponse().ResponseText, "", TYPE.ERROR, "createOimUserVerificationCode");
                    }
                }

                @Override public void failure(RetrofitError retrofitError) {
                    dismissDialog();
                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "checkOimUserVerificationCode");
                }
            });
        }
    }

    /**
     * Second step of OIM login. It sends the user ID set by verifyOIMLogin together with device
     * data, then copies the returned user, package and subscriptions into LoginUser and saves the
     * user ID and token through BraleniaHelper.
     */
    private void oimLoginWithPhoneNumberSuccess() {
        if (BraleniaHelper.isConnected(mActivity))
        {
            final GetUserInformationDeviceInfoRequestByPhoneNumber request = new GetUserInformationDeviceInfoRequestByPhoneNumber();
            request.UserID = LoginUser.getInstance().userID;
            // MobileDeviceType and LoginAppType are fixed values for every request from this
            // screen; doLogin sends the same pair.
            request.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
            request.MobileDeviceType = 2;
            request.DeviceModel = BraleniaAppData.getDeviceName();
            request.SystemVersion = Build.VERSION.SDK_INT + "";
            request.LoginAppType = 1;
            AppController.getInstance().service.oimLoginWithPhoneNumber(request,
                    new Callback<GetUserInfoResponse>() {
                        @Override
                        public void success(GetUserInfoResponse getUserInfoResponse, Response response) {
                            if (getUserInfoResponse.Result.Response.Status.equals("SUCCESS"))
                            {
                                dismissDialog();
                                Insider.Instance.tagEvent("oim_login").build();

                                LoginUser.getInstance().setOimUserInfo(getUserInfoResponse);
                                LoginUser.getInstance().userID = getUserInfoResponse.Result.User.UserID;
                                LoginUser.getInstance().isFamily = getUserInfoResponse.Result.User.IsFamilyPackage;
                                LoginUser.getInstance().packageMem = getUserInfoResponse.Result.User.Package;
                                LoginUser.getInstance().parentId = getUserInfoResponse.Result.User.ParentID;
                                LoginUser.getInstance().userSubscriptions = getUserInfoResponse.Result.Subscription;
                                // Reads the token stored by verifyOIMLogin, so this method depends
                                // on that earlier step having run.
                                final String token = LoginUser.getInstance().token;
                                BraleniaHelper.setOimUserId(LoginUser.getInstance().userID, mContext);
                                BraleniaHelper.setOimLoginToken(token, mContext);
                                // The OIM-user flag is stored only when at least one subscription
                                // is returned; isExOrStd is then set from the flag just stored and
                                // read back.
                                if (getUserInfoResponse.Result.Subscription.size() > 0)
                                {
                                    BraleniaHelper.storeIfIsMoimUser(mContext, true);
                                    LoginUser.getInstance().isExOrStd = !BraleniaHelper
                                        .retrieveIfIsMoimUser(AppController.getInstance());
                                }

                                // callGetDefaultSubs reads LoginUser.user, which must be filled
                                // before this call; here setOimUserInfo runs first.
                                callGetDefaultSubs();
                                checkTerms(true);
                            }
                            else
                            {
                                dismissDialog();
                                showInfo(getUserInfoResponse.Result.Response.ResponseText.toString(), "", TYPE
                                    .ERROR, "oimLoginWithPhoneNumber");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dismissDialog();
                            showInfo(error.getLocalizedMessage(), "", TYPE
                                .ERROR, "oimLoginWithPhoneNumber");
                        }
                    });
        }
    }

    /**
     * Loads a non-OIM user's details by ID and builds a fresh BraleniaPanikUser with
     * isBraleniaUser false, which replaces any previous LoginUser.user before checkTerms runs.
     */
    private void getUserDetails(final int id) {
        UserRequest request = new UserRequest();
        request.UserID = id;
        showDialog();
        AppController.getInstance().service.extGetUserInformation(request, new Callback<UserDetailResponse>() {
            @Override public void success(UserDetailResponse o, Response r) {
                dismissDialog();
                // Stores 2 as the call-list value; doLogin stores the same value for OIM users
                // with subscriptions.
                BraleniaHelper.storeCallListAdded(mActivity, 2);
                LoginUser.getInstance().user = new BraleniaPanikUser();
                LoginUser.getInstance().user.setIsBraleniaUser(false);
                User user = new User();
                user.Name = o.Result.Name;
                user.UserID = o.Result.UserID;
                user.TCKN = o.Result.TCKN;
                LoginUser.getInstance().isFamily = o.Result.IsFamilyPackage;
                LoginUser.getInstance().packageMem = o.Result.Package;
                LoginUser.getInstance().parentId = o.Result.ParentID;
                LoginUser.getInstance().wantsBraleniaInformation = o.Result.WantsBraleniaInformation;
                LoginUser.getInstance().userID = o.Result.UserID;
                user.PhoneNumber = o.Result.MobilePhone;
                LoginUser.getInstance().user.setUserInfo(user);

                LoginUser.getInstance().setNotUserInfo();
                checkTerms(true);
            }

            @Override public void failure(RetrofitError retrofitError) {
                showInfo(retrofitError.getLocalizedMessage() + "\n\n", "", TYPE.ERROR, "extGetUserInformation");
            }
        });
    }

    /**
     * Phone change for standard users. It checks the code for LoginUser.userID and, on SUCCESS,
     * runs setMobilePhone to save the new number; any other status shows the server's text.
     */
    public void changePhone(final String code) {
        showDialog();
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.UserID = LoginUser.getInstance().userID;
        verifyRequest.Code = code;
        AppController.getInstance().service.checkChangePhoneVerificationCode(verifyRequest, new Callback<BaseResponse>() {
            @Override public void success(BaseResponse baseResponse, Response r) {
                dismissDialog();
                if (baseResponse.Result.Status.equals("SUCCESS")) {
                    setMobilePhone();
                }
                else {
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "checkUserVerificationCode");
                }
            }

            @Override public void failure(RetrofitError error) {
                dismissDialog();
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "checkUserVerificationCode");
            }
        });
    }

    /**
     * OIM version of changePhone; it uses the OIM check endpoint and, on SUCCESS,
     * setOimMobilePhone.
     */
    public void oimChangePhone(final String code) {
        showDialog();
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.UserID = LoginUser.getInstance().userID;
        verifyRequest.Code = code;
        AppController.getInstance().service.checkOimChangePhoneVerificationCode(verifyRequest, new Callback<BaseResponse>() {
            @Override public void success(BaseResponse baseResponse, Response r) {
                dismissDialog();
                if (baseResponse.Result.Status.equals("SUCCESS")) {
                    setOimMobilePhone();
                }
                else {
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "checkOimUserVerificationCode");
                }
            }

            @Override public void failure(RetrofitError error) {
                dismissDialog();
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "checkOimUserVerificationCode");
            }
        });
    }

    /**
     * Saves the phone number from the intent for the current user. SUCCESS also updates the cached
     * PhoneNumber and leaves through onBackPressed, and EXISTSUSER shows the local string for a
     * number that is already registered.
     */
    private void setMobilePhone() {
        MobilePhoneWithUserIdRequest request = new MobilePhoneWithUserIdRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.MobilePhone = phone;
        showDialog();
        AppController.getInstance().service.extUserMobilePhoneUpdate(request, new Callback<BaseResponse>() {
            @Override public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                if (baseResponse.Result.Status.equals("SUCCESS")) {
                    LoginUser.getInstance().user.getUserInfo().PhoneNumber = phone;
                    Toast.makeText(mContext, baseResponse.Result.ResponseText, Toast.LENGTH_LONG).show();
                    // Leaving through onBackPressed also logs the "sms_onay_geri" event, the same
                    // as a manual back press.
                    onBackPressed();
                }
                else if (baseResponse.Result.Status.equals("EXISTSUSER")) {
                    showInfo(getString(R.string.existsuser_text), "", TYPE.ERROR, "");
                }
                else {
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "extUserMobilePhoneUpdate");
                }
            }

            @Override public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extUserMobilePhoneUpdate");
            }
        });
    }

    /**
     * Same steps as setMobilePhone against the OIM update endpoint, but it shows no progress
     * dialog while the request runs.
     */
    private void setOimMobilePhone() {
        OimUserRequest request = new OimUserRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.MobilePhone = phone;
        AppController.getInstance().service.oimUpdateUserPhoneNumber(request, new Callback<BaseResponse>() {
            @Override public void success(BaseResponse o, Response r) {
                if (o.Result.Status.equals("SUCCESS")) {
                    LoginUser.getInstance().user.getUserInfo().PhoneNumber = phone;
                    Toast.makeText(mContext, o.Result.ResponseText, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                else if (o.Result.Status.equals("EXISTSUSER")) {
                    showInfo(getString(R.string.existsuser_text), "", TYPE.ERROR, "");
                }
                else {
                    showInfo(o.Result.ResponseText, "", TYPE.ERROR, "oimUpdateUserPhoneNumber");
                }
            }

            @Override public void failure(RetrofitError retrofitError) {
                showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "oimUpdateUserPhoneNumber");
            }
        });
    }

    /**
     * Resend for a standard phone change. It asks for a new code for the phone from the intent and
     * LoginUser.userID and restarts the countdown only on SUCCESS; without a connection it shows
     * the no-internet message.
     */
    private void sendSMSForChangePhone() {
        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();
            MobilePhoneWithUserIdRequest request = new MobilePhoneWithUserIdRequest();
            request.MobilePhone = phone;
            request.UserID = LoginUser.getInstance().userID;
            AppController.getInstance().service.createUserVerificationCodeMobilePhone(request, new Callback<BaseResponse>() {

                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    dismissDialog();
                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        startCountDown();
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "createUserVerificationCodeMobilePhone");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "createUserVerificationCodeMobilePhone");
                }
            });
        }
        else {
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    /**
     * Resend for an OIM phone change; it is the same as sendSMSForChangePhone but uses the OIM
     * code endpoint.
     */
    private void oimSendSMSForChangePhone() {
        if (BraleniaHelper.isConnected(mActivity))
        {
            showDialog();
            MobilePhoneWithUserIdRequest request = new MobilePhoneWithUserIdRequest();
            request.MobilePhone = phone;
            request.UserID = LoginUser.getInstance().userID;
            AppController.getInstance().service.createOimUserVerificationCodeMobilePhone(request,
                    new Callback<BaseResponse>() {

                        @Override
                        public void success(BaseResponse baseResponse, Response response) {
                            dismissDialog();
                            if (baseResponse.Result.Status.equals("SUCCESS")) {
                                startCountDown();
                            } else {
                                showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "createOimUserVerificationCodeMobilePhone");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "createOimUserVerificationCodeMobilePhone");
                        }
                    });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    /**
     * Resend for OIM login. It needs only the phone number, since the user is not known yet, and
     * restarts the countdown on SUCCESS.
     */
    private void sendAgainSMSForOIMLogin() {
        if (BraleniaHelper.isConnected(mActivity))
        {
            showDialog();
            JustMobileRequest request = new JustMobileRequest();
            request.MobilePhone = phone;
            AppController.getInstance().service.createOimUserVerificationCode(request, new Callback<BaseResponse>() {

                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    dismissDialog();
                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        startCountDown();
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "createOimUserVerificationCode");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "createOimUserVerificationCode");
                }
            });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    /**
     * Requests a new code by LoginUser.userID and restarts the countdown on SUCCESS; unlike the
     * other resend methods, it neither checks the connection nor shows a progress dialog.
     */
    private void sendAgainForEX() {
        UserRequest request = new UserRequest();
        request.UserID = LoginUser.getInstance().userID;
        AppController.getInstance().service.createUserVerificationCode(request, new Callback<BaseResponse>() {
            @Override public void success(BaseResponse o, Response r) {
                if (o.Result.Status.equals("SUCCESS")) {
                    startCountDown();
                }
                else {
                    showInfo(o.Result.ResponseText, "", TYPE.ERROR, "createUserVerificationCode");
                }
            }

            @Override public void failure(RetrofitError retrofitError) {

                showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "createUserVerificationCode");
            }
        });
    }

    /**
     * Registration codes are checked on the device against controlNum from the intent, with no
     * server call; only a match goes on to registerOIM.
     */
    private void verifyOIMRegister(String code) {
        if (code.equals(controlNum)) {
            sendAdjustEvent("4arwlw", "", "", 0.0);
            registerOIM();
        }
        else {
            showInfo(getString(R.string.text_EnterVerificationCodeValid), "", TYPE.ERROR, "");
        }
    }

    /**
     * First registration step. It saves controlNum in AppController, fetches the subscriptions
     * offered for the reference and phone, and on a ResponseCode containing "OK" collects their
     * IDs and continues with doLogin.
     */
    private void registerOIM() {
        final RequestMemberRegistrationSubscriptionListRequest request
                = new RequestMemberRegistrationSubscriptionListRequest();
        request.RefNumber = refNum;
        request.GSMNumber = phone;
        request.ControlNumber = controlNum;
        AppController.getInstance().controlNumber = controlNum;
        showDialog();
        AppController.getInstance().service.requestMemberRegistrationSubsList(request,
                new Callback<RequestMemberRegistrationSubscriptionListResponse>() {

                    @Override
                    public void success(
                            RequestMemberRegistrationSubscriptionListResponse requestMemberRegistrationSubscriptionListResponse,
                            Response response) {
                        dismissDialog();
                        if (requestMemberRegistrationSubscriptionListResponse.Result.Response.ResponseCode.contains("OK")) {
                            data = requestMemberRegistrationSubscriptionListResponse.Result.Data;
                            for (int i = 0; i < requestMemberRegistrationSubscriptionListResponse.Result.Data.size(); i++) {
                                // subs is created only when at least one subscription arrives, and
                                // IDs are appended to any list already built, so a second
                                // successful call would repeat them.
                                if (subs == null) {
                                    subs = new ArrayList<Integer>();
                                }
                                subs.add(requestMemberRegistrationSubscriptionListResponse.Result.Data.get(i).SubscriptionID);
                            }
                            doLogin();
                        }
                        else {
                            showInfo(requestMemberRegistrationSubscriptionListResponse.Result.Response.ResponseText,
                                    "", TYPE.ERROR, "requestMemberRegistrationSubsList");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "requestMemberRegistrationSubsList");
                    }
                });
    }

    /**
     * Registers the new OIM member with the intent's contact data and the collected subscriptions,
     * then signs in with the email and control number; it sends nothing when offline.
     */
    private void doLogin() {

        if (BraleniaHelper.isConnected(mActivity))
        {

            final SetNewOIMMemberRequest request = new SetNewOIMMemberRequest();
            request.ControlNumber = controlNum;
            request.EMail = email;
            request.GSMNumber = phone;
            request.RefNumber = refNum;
            request.SelectedSubscriptions = subs;
            request.FullName = fullname;
            AppController.getInstance().service.setNewOIMMember(request, new Callback<SetNewOIMMemberResponse>() {
                @Override public void success(SetNewOIMMemberResponse setNewOIMMemberResponse, Response response) {
                    if (setNewOIMMemberResponse.Result.Status.equals("SUCCESS"))
                    {
                        // Connectivity is checked again before the follow-up login, since the
                        // member was created by the earlier request.
                        if (!BraleniaHelper.isConnected(mActivity)) {
                            dismissDialog();
                            showInfo(getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
                        }
                        else {
                            GetCustomerInformationRequest customerInformationRequest = new GetCustomerInformationRequest();
                            customerInformationRequest.Email = email;
                            customerInformationRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
                            customerInformationRequest.MobileDeviceType
                        = 2;
                            customerInformationRequest.SystemVersion = android.os.Build.VERSION.SDK_INT + "";
                            customerInformationRequest.LoginAppType = 1;
                            // the control number serves as the initial password
                            customerInformationRequest.Password = controlNum;

                            AppController.getInstance().service.oimUserLogin(customerInformationRequest, new Callback<CustomerInformationResponse>() {
                                @Override public void success(CustomerInformationResponse o, Response r) {
                                    // On a successful login, LoginUser gets the customer ID,
                                    // package data and subscriptions before callGetDefaultSubs
                                    // reads LoginUser.user.
                                    if (o.Result.Response.Status.equals("SUCCESS")) {
                                        LoginUser.getInstance().userID = o.Result.CustomerInfo.CustomerID;
                                        LoginUser.getInstance().isFamily = o.Result.CustomerInfo.IsFamilyPackage;
                                        LoginUser.getInstance().packageMem = o.Result.CustomerInfo.Package;
                                        LoginUser.getInstance().parentId = o.Result.CustomerInfo.ParentID;
                                        LoginUser.getInstance().setOimUserInfo(o);

                                        LoginUser.getInstance().userSubscriptions = o.Result.Subscription;
                                        // The OIM-user and call-list flags are stored only when at
                                        // least one subscription is returned.
                                        if (o.Result.Subscription.size() > 0) {
                                            BraleniaHelper.storeIfIsMoimUser(mContext, true);
                                            BraleniaHelper.storeCallListAdded(mContext, 2);
                                        }

                                        // Both calls run one after the other without waiting for
                                        // each other; showChangePassword follows because the
                                        // account was signed in with the control number as its
                                        // password.
                                        callGetDefaultSubs();
                                        showChangePassword();
                                    }
                                    else {
                                        dismissDialog();
                                        showInfo(o.Result.Response.ResponseText.toString(), "", TYPE
                                                .ERROR, "oimUserLogin");
                                    }
                                }

                                @Override public void failure(RetrofitError retrofitError) {
                                    dismissDialog();
                                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "oimUserLogin");
                                }
                            });
                        }
                    }
                    else {
                        dismissDialog();
                        showInfo(setNewOIMMemberResponse.Result.ResponseText.toString(), "", TYPE
                                .ERROR, "setNewOIMMember");
                    }
                }

                @Override public void failure(RetrofitError retrofitError) {
                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "setNewOIMMember");
                }
            });
        }

    }

    /**
     * Checks whether the user already has a default subscription. The flag is stored as true only
     * when Status is SUCCESS, the list is non-empty and its first SubscriptionID is not 0;
     * otherwise nothing is stored.
     */
    private void callGetDefaultSubs() {
        if (BraleniaHelper.isConnected(mActivity)) {
            GetDefaultSubscriptionRequest request = new GetDefaultSubscriptionRequest();
            // Requires LoginUser.user and its user info to be set already; both callers fill them
            // just before calling.
            request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

            showDialog();
            AppController.getInstance().service.getDefaultSubscriptions(request,
                    new Callback<GetDefaultSubscriptionResponse>() {
                        @Override
                        public void success(GetDefaultSubscriptionResponse getDefaultSubscriptionResponse,
                                            Response response) {
                            dismissDialog();
                            if (getDefaultSubscriptionResponse.Result.Response.Status.equals("SUCCESS")
                                    && getDefaultSubscriptionResponse.Result.Subscription.size() > 0
                                    && getDefaultSubscriptionResponse.Result.Subscription.get(0).SubscriptionID != 0)
                            {
                                BraleniaHelper.storeIfHasDefaultSub(mActivity, true);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dismissDialog();
                            showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getDefaultSubscriptions");
                        }
                    });
        } else {
            dismissDialog();
            showInfo(getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }


    /**
     * Lockout timer of 30 seconds that refreshes countDownTime each second for the wait message in
     * sendCode.
     */
    private void startTimerForBruteForce() {
        CountDownTimer bruteForceTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                countDownTime = millisUntilFinished / 1000;
            }

            @Override public void onFinish() {
                // When the lockout ends, the stored counter goes back to 0, so the user again gets
                // the full 23 submissions.
                BraleniaHelper.setSmsBruteForceValue(0, mContext);
                countDownTime = 0;
            }
        };
        bruteForceTimer.start();
    }

    /**
     * Logs the back event before the default handling, so every exit through back, including the
     * one after a phone update, is recorded.
     */
    @Override public void onBackPressed() {
        logFirebase("sms_onay_geri");
        super.onBackPressed();
    }
}
