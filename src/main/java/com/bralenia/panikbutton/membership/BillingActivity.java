/*
 * Sells a monthly and a yearly subscription through the Play Billing library and reports each
 * completed purchase to the backend. onCreate wires the terms buttons, connects the BillingClient
 * and queries details for the first two ids in subIds. When those details arrive, it shows each
 * plan's row with its price. The month and year buttons find the matching SkuDetails and launch
 * the purchase flow. Results arrive in onPurchasesUpdated: an OK result posts the chosen
 * packageName to one of two endpoints selected by LoginUser.isExOrStd, then asks for the SMS
 * status and stores the reply in LoginUser; any other result shows a message. One lazily built
 * progress dialog is shared by all of these asynchronous steps.
 */
package com.bralenia.panikbutton.membership;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.PackagePurchaseRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * The plan rows are made visible only when price details for their plan arrive.
     */
    private  RelativeLayout monthRL,yearRL;
    private BillingClient mBillingClient;
    private TextView monthPriceTV,yearPriceTV;
    private Button btnMonth,btnYear,termOfServiceBtn,privacyPolicyBtn,subsTerm;
    ProgressDialog pDialog;
    /**
     * Indices 0 and 1 are the monthly and yearly plan ids. They are used both in the details query
     * and by the two buy buttons.
     */
    private String []  subIds = {
            "com.panikbutonu.aylik",
            "com.panikbutonu.yillik",
            "com.bralenia.aile.yillik",
            "com.bralenia.aile.aylik",
    };

    /**
     * Filled by the SkuDetails query callback and null until then. The buy buttons treat null or
     * empty as "no package available".
     */
    private List<SkuDetails> mSkuDetailsList;

    /**
     * Label of the chosen plan. It is set just before the billing flow starts and read by
     * paymentSuccess, because the purchase callback does not carry it.
     */
    private String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // Assigned here because the billing and network callbacks use mActivity for strings,
        // toasts and the progress dialog.
        mActivity = this;

        monthRL = findViewById(R.id.monthRL);
        yearRL = findViewById(R.id.yearRL);
        monthPriceTV = findViewById(R.id.monthPriceTV);
        yearPriceTV = findViewById(R.id.yearPriceTV);

        btnMonth = findViewById(R.id.btn_month);

        btnYear = findViewById(R.id.btn_year);

        termOfServiceBtn = findViewById(R.id.userTermOpenBtn);
        privacyPolicyBtn = findViewById(R.id.privacyPolicyOpenBtn);
        subsTerm = findViewById(R.id.subsTermOpenBtn);
        termOfServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.USING);
            }
        });
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.PRIVACYPOLICY);
            }
        });
        subsTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.SUBS);
            }
        });



        btnMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that arrive before the details query has answered, or after
                // it returned nothing.
                if(mSkuDetailsList == null || mSkuDetailsList.size() < 1){

                    Toast.makeText(BillingActivity.this, "Mevcut paket bulunamadı",Toast.LENGTH_LONG).show();

                }else{

                    // Linear search for the monthly id. The first match sets the label, launches
                    // the flow and returns. If the list lacks that id, for example when only the
                    // yearly plan came back, the loop falls through to the "not found" toast.
                    for(SkuDetails skuDetails : mSkuDetailsList){
                        if(skuDetails.getSku().equals(subIds[0])){

                            packageName = "1 Aylık";

                            buySubscription(skuDetails);

                            return;
                        }
                    }

                    Toast.makeText(BillingActivity.this, "Mevcut paket bulunamadı",Toast.LENGTH_LONG).show();

                }
            }
        });

        btnYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(mSkuDetailsList == null || mSkuDetailsList.size() < 1){

                    Toast.makeText(BillingActivity.this, "Mevcut paket bulunamadı",Toast.LENGTH_LONG).show();

                }else{

                    for(SkuDetails skuDetails : mSkuDetailsList){
                        // Same search as the monthly button, but for the yearly id at index 1,
                        // with its own label.
                        if(skuDetails.getSku().equals(subIds[1])){

                            packageName = "1 Yıllık";

                            buySubscription(skuDetails);

                            return;
                        }
                    }

                    Toast.makeText(BillingActivity.this, "Mevcut paket bulunamadı",Toast.LENGTH_LONG).show();

                }
            }
        });

        // Shown before connecting. Each outcome of setup and of the details query dismisses it:
        // setup failure, disconnection, and both query branches.
        getProgressDialog().show();

        // The listener is this activity, so every purchase result from launchBillingFlow arrives
        // in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The buttons are enabled as soon as setup succeeds, before prices arrive. A tap
                // in that gap hits the null guard in the click handlers.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    //ödeme sistemi durumunu kontrol et

                    enableOrDisableButtons(true);

                    List<String> skuList = new ArrayList<> ();
                    skuList.add(subIds[0]);
                    skuList.add(subIds[1]);

                    // Queried as SUBS because both ids are subscriptions. Only the first two ids
                    // are requested.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {

                                    // Process the result.
                                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//succeed;
                                        // Stored for the buy buttons. Each matching entry shows
                                        // its row, with the text built as the localized title, a
                                        // space, then getOriginalPrice.
                                        mSkuDetailsList = skuDetailsList;

                                        for(SkuDetails skuDetails : mSkuDetailsList){
                                            if(skuDetails.getSku().equals(subIds[0])){
                                                monthPriceTV.setText(mActivity.getString(R.string.month_title) + " " + skuDetails.getOriginalPrice());
                                                monthRL.setVisibility(View.VISIBLE);
                                            } else if(skuDetails.getSku().equals(subIds[1])){
                                                yearPriceTV.setText(mActivity.getString(R.string.year_title) + " " + skuDetails.getOriginalPrice());
                                                yearRL.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        getProgressDialog().dismiss();
                                    }else {
                                        // A failed details query disables both buttons and shows
                                        // the library's debug message before closing the progress
                                        // dialog.
                                        enableOrDisableButtons(false);
                                        // handle failure .
                                        String msg = billingResult.getDebugMessage();
                                        Toast.makeText(BillingActivity.this , msg , Toast.LENGTH_LONG).show();

                                        getProgressDialog().dismiss();
                                    }
                                }
                            });

                } else {
                    // billing is not available, so the buy buttons are disabled
                    Toast.makeText(BillingActivity.this , "Ödeme sistemi için google play hesabını kontrol ediniz", Toast.LENGTH_LONG).show();
                    // Billing setup failed: both buttons are disabled and the progress dialog is
                    // closed, so the screen stays usable.
                    enableOrDisableButtons(false);

                    getProgressDialog().dismiss();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                //When Billing  Goes down here we should disable the  Buy button
                enableOrDisableButtons(false);
                // On disconnection the buttons are disabled and a toast is shown. The dialog is
                // dismissed here too, in case setup never finished.
                Toast.makeText(BillingActivity.this , "Ödeme sistemi şuanda geçerli değil",Toast.LENGTH_LONG).show();

                getProgressDialog().dismiss();
            }
        });

    }

    private void enableOrDisableButtons(boolean isActive)
    {
        // Both buy buttons are always switched together; no path enables only one of them.
        btnMonth.setEnabled(isActive);
        btnYear.setEnabled(isActive);
    }

    private void buySubscription(SkuDetails skuDetails)
    {
        // Builds the flow from the chosen SkuDetails. launchBillingFlow opens the Play purchase
        // screen, and its result comes back asynchronously in onPurchasesUpdated.
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        mBillingClient.launchBillingFlow(this, purchaseParams);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Any OK result goes straight to paymentSuccess, and the purchases list is not read here.
        // USER_CANCELED and every other code take the same billingCanceled path with the library's
        // debug message.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) //(conform with 0 for success response)//
        {
            paymentSuccess();
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)//conform with(1 for User cancels Response)
        {
            String msg = billingResult.getDebugMessage();

            billingCanceled(msg);
        } else {
            //other responses
            String msg = billingResult.getDebugMessage();
            billingCanceled(msg);
        }
    }

    private void billingCanceled(String msg) {

        // An empty debug message, which is common when the user cancels, is replaced by the
        // localized cancelled_package text, so the dialog never shows a blank message.
        if(msg.length() <= 0)
            msg = mActivity.getResources().getString(R.string.cancelled_package);

        showMsgDialog(msg);

    }

    /**
     * Reports the purchase with the logged-in UserID and the packageName chosen before the flow.
     * When that report succeeds, it asks for the user's SMS status. The message from the first
     * reply is shown after the second call finishes, whichever way it ends.
     */
    private void paymentSuccess() {

        PackagePurchaseRequest request = new PackagePurchaseRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.Package = packageName;

        if(AppController.getInstance().isDebugMode)
            System.out.println("extUserPackagePurchaseByJwt start");

        // isExOrStd selects the JWT variants of both calls. The else branch runs the same two-step
        // sequence against the non-JWT endpoints.
        if(LoginUser.getInstance().isExOrStd){

            AppController.getInstance().service.extUserPackagePurchaseByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {

                    if(AppController.getInstance().isDebugMode)
                        System.out.println("extUserPackagePurchaseByJwt back");

                    // Captured as final so the nested SMS-status callback can still show the
                    // purchase reply after it finishes.
                    final String message = result.Result.ResponseText;

                    UserSpecialRequest request = new UserSpecialRequest();
                    // The subscription flag is taken from the logged-in user object, read after
                    // the purchase report has returned.
                    request.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
                    request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

                    if(AppController.getInstance().isDebugMode)
                        System.out.println("isSendSMSByJwt start");

                    AppController.getInstance().service.isSendSMSByJwt(request, new Callback<SendSMSResponse>() {
                        @Override
                        public void success(SendSMSResponse sendSMSResponse, Response response) {

                            if(AppController.getInstance().isDebugMode)
                                System.out.println("isSendSMSByJwt back");

                            // Stores the returned status and family flag on the user, then the
                            // whole response on LoginUser with false as its second argument.
                            LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(),sendSMSResponse.isFamily());
                            LoginUser.getInstance().setSendSMS(sendSMSResponse,false);


                            // Checked first because the shared dialog is normally already
                            // dismissed once the price query has finished.
                            if(getProgressDialog().isShowing()){
                                getProgressDialog().dismiss();
                            }

                            showMsgDialog(message);

                        }

                        @Override
                        public void failure(RetrofitError error) {

                            // If the SMS-status call fails, the user's SMS flag is set to true and
                            // the family flag to false, and the purchase message is still shown.
                            LoginUser.getInstance().user.setSms(true,false);


                            if(getProgressDialog().isShowing()){
                                getProgressDialog().dismiss();
                            }
                            showMsgDialog(message);

                        }
                    });

                }

                @Override
                public void failure(RetrofitError error) {

                    // If the purchase report itself fails, the SMS-status step never runs; only
                    // Retrofit's message is shown as a short toast.
                    if(getProgressDialog().isShowing()){
                        getProgressDialog().dismiss();
                    }

                    Toast.makeText(mActivity,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            });

        }else{

            AppController.getInstance().service.extUserPackagePurchase(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {

                    if(AppController.getInstance().isDebugMode)
                        System.out.println("extUserPackagePurchaseByJwt back");

                    final String message = result.Result.ResponseText;

                    UserSpecialRequest request = new UserSpecialRequest();
                    request.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
                    request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

                    if(AppController.getInstance().isDebugMode)
                        System.out.println("isSendSMS start");

                    AppController.getInstance().service.isSendSMS(request, new Callback<SendSMSResponse>() {
                        @Override
                        public void success(SendSMSResponse sendSMSResponse, Response response) {

                            if(AppController.getInstance().isDebugMode)
                                System.out.println("isSendSMS back");

                            // Same state update as the JWT branch: status and family flag on the
                            // user, then the full response on LoginUser.
                            LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(),sendSMSResponse.isFamily());
                            LoginUser.getInstance().setSendSMS(sendSMSResponse,false);


                            if(getProgressDialog().isShowing()){
                                getProgressDialog().dismiss();
                            }

                            showMsgDialog(message);

                        }

                        @Override
                        public void failure(RetrofitError error) {

                            // Same fallback as the JWT branch: SMS flag true, family false, and
                            // the purchase reply is still shown.
                            LoginUser.getInstance().user.setSms(true,false);


                            if(getProgressDialog().isShowing()){
                                getProgressDialog().dismiss();
                            }
                            showMsgDialog(message);

                        }
                    });

                }

                @Override
                public void failure(RetrofitError error) {

                    if(getProgressDialog().isShowing()){
                        getProgressDialog().dismiss();
                    }

                    Toast.makeText(mActivity,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Created on first use, cannot be cancelled by the user, and shows the loading text. Every
     * caller shares this one instance, so a show in one callback and a dismiss in another act on
     * the same dialog.
     */
    public ProgressDialog getProgressDialog(){
        if (pDialog == null){
            pDialog = new ProgressDialog(mActivity);
            pDialog.setCancelable(false);
            pDialog.setMessage(mActivity.getResources().getString(R.string.progress_loading));
        }

        return pDialog;
    }

    private void setCallMembershipFail(RetrofitError error) {

    }

    private void setCallMembershipSuccess(SendSMSResponse result) {


    }

    /**
     * Routes every user-facing result through the base showInfo as INFO, with an empty second text
     * and an empty tag.
     */
    private void showMsgDialog(String message) {
        showInfo(message, "", TYPE.INFO, "");

    }

}
