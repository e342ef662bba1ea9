/*
 * Shows a first-membership offer screen that sells one of two subscriptions through the Play
 * Billing client and then registers the purchase with the app's backend. onCreate reads the
 * isFamily and showSkip extras, builds the list and connects to the store; a successful connection
 * queries details for both subscription ids and rebuilds the list. The public buy methods record
 * packageName, isHigh and skuName, then launch the billing flow. onPurchasesUpdated acknowledges
 * the matching purchase and calls paymentSuccess, which posts it to the backend and then either
 * adds a family member or refreshes membership info to decide where to navigate. Each backend step
 * picks a Jwt or a plain service method from LoginUser.isExOrStd.
 */
package com.bralenia.panikbutton.membership;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.bralenia.panikbutton.adapter.MembershipListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.dialogs.YoutubeDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.FamilyRequest;
import com.bralenia.panikbutton.network.request.LogRequest;
import com.bralenia.panikbutton.network.request.PackagePurchaseRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.useinsider.insider.Insider;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirstMembershipDialogActivity extends MembershipBaseActivity implements PurchasesUpdatedListener {

    /**
     * Holds this activity so the Runnable in setUI can hand it to the adapter.
     */
    private FirstMembershipDialogActivity firstMembershipDialogActivity;
    /**
     * True only after the billing connection succeeds; buySubscription refuses to launch a flow
     * while it is false, and every setup, query or disconnect failure resets it.
     */
    private boolean isEnableButton = false;
    private String stdMontly3 = "44.99 TL";
    /**
     * paymentSuccess sends stdMontly or familyMontly as PackagePrice, chosen by isHigh.
     */
    private String stdMontly = "34.99 TL";
    private String std6Montly = "174.99 TL";
    private String stdYearly = "349.99 TL";
    private String familyMontly = "90.99";
    private String family6Montly = "459.99";
    private String familyYearly = "909.99";
    /**
     * From the showSkip extra, default true; when false, back presses and finished purchases leave
     * this screen instead of navigating onward.
     */
    private boolean showSkip = true;
    /**
     * Label set by the buy methods just before launching a flow; it is sent as Package, used in
     * logs, and paymentSuccess derives the plan type from it.
     */
    private String packageName = "";
    /**
     * Set in buySubscription; onPurchasesUpdated handles only a purchase whose skus contain this
     * id.
     */
    private String skuName = "";
    /**
     * True for the family subscription; it selects the family price, the " aile" label suffix and
     * the extra addFamilyMember step.
     */
    private boolean isHigh = false;

    private BillingClient mBillingClient;
    /**
     * Null until the details query succeeds; both buy methods return early while it is null or
     * empty.
     */
    private List<SkuDetails> mSkuDetailsList;

    /**
     * Index 0 is matched by buyStdMontly and index 1 by buyHighMontly; both ids are queried
     * together in connectStore.
     */
    private String[] subIds = {"com.panikbutonu.aylik",
            "com.bralenia.aile.aylik"};

    /**
     * Only forwarded to the list adapter.
     */
    private boolean isFamily = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_first_memberships);

        // Both extras are read before setUI, because setUI and later callbacks use them.
        isFamily = getIntent().getBooleanExtra("isFamily", false);
        showSkip = getIntent().getBooleanExtra("showSkip", true);

        firstMembershipDialogActivity = this;
        // The list is built right away and built again once the subscription details arrive.
        setUI();
        connectStore();
    }

    /**
     * Each call creates a new adapter and replaces the one already set, so the call made after the
     * details query refreshes the list.
     */
    private void setUI() {

        final ListView listView = (ListView) findViewById(R.id.dataLL);

        // Wait for layout so the list height is known.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Read inside post so the ListView has been measured; before layout the height
                // would be 0.
                final int height = listView.getHeight();
                // Initializing our adapter and passing height also

                MembershipListAdapter membershipListAdapter = new MembershipListAdapter(mContext, firstMembershipDialogActivity, height, isFamily);

                // Below line is use to set adapter to our listview
                listView.setAdapter(membershipListAdapter);
            }
        });
    }

    private void connectStore() {
        // The progress dialog stays up until one of the connection or query callbacks dismisses
        // it.
        showDialog();
        // setListener(this) routes every purchase result to onPurchasesUpdated; the library
        // requires enablePendingPurchases before build.
        mBillingClient = BillingClient
                .newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The flag is set before the details query returns, but purchases still wait
                    // on mSkuDetailsList.
                    isEnableButton = true;

                    List<String> skuList = new ArrayList<>();
                    skuList.add(subIds[0]);
                    skuList.add(subIds[1]);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Both ids are queried as SUBS in one request, so a single response fills the
                    // list.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);


                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Stored only on an OK response; setUI then rebuilds the
                                        // list.
                                        mSkuDetailsList = skuDetailsList;
                                        dismissDialog();
                                        setUI();
                                    } else {
                                        // On a failed query the flag is cleared again and the
                                        // library's debug message is shown.
                                        isEnableButton = false;
                                        Toast.makeText(mContext, billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                                        dismissDialog();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(mContext, "Ödeme sistemi için google play hesabını kontrol ediniz", Toast.LENGTH_LONG).show();
                    isEnableButton = false;
                    dismissDialog();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // connectStore runs only from onCreate, so after a disconnect the flag stays false
                // for this activity instance.
                isEnableButton = false;
                dismissDialog();
                Toast.makeText(mContext, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Finds the family subscription (subIds[1]) in the queried details; nothing happens if the
     * list is missing or lacks that id.
     */
    public void buyHighMontly() {
        if (mSkuDetailsList == null || mSkuDetailsList.size() < 1)
            return;

        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (skuDetails.getSku().equals(subIds[1])) {
                // isHigh and packageName must be set before the flow starts, since the purchase
                // callbacks read them.
                isHigh = true;
                packageName = "Aylık";
                logSpecial("aylik", "aile");
                buySubscription(skuDetails);
                break;
            }
        }
    }

    /**
     * Same as buyHighMontly for subIds[0], marking the purchase as standard (isHigh false).
     */
    public void buyStdMontly() {
        if (mSkuDetailsList == null || mSkuDetailsList.size() < 1)
            return;

        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (skuDetails.getSku().equals(subIds[0])) {
                isHigh = false;
                packageName = "Aylık";
                logSpecial("aylik", "");
                buySubscription(skuDetails);
                break;
            }
        }
    }

    private void buySubscription(SkuDetails skuDetails) {

        // Returns silently when the store connection is not ready.
        if (!isEnableButton)
            return;

        // Remembered so onPurchasesUpdated can pick this subscription out of the returned
        // purchases.
        skuName = skuDetails.getSku();
        sendAdjustEvent("dk98hn", "", "", 0.0);
        logFirebase("ucretsiz_deneme");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The result arrives asynchronously in onPurchasesUpdated, not here.
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult, List<Purchase> purchases
    ) {

        // Every returned purchase goes to adjustPurchased, whatever the response code.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases)
                adjustPurchased(purchase);
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Defined before the loop; it runs once acknowledgement completes, calls
            // paymentSuccess whatever the acknowledgement result, and posts a log to the backend.
            AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = (billingResult1) -> {

                paymentSuccess();

                LogRequest logRequest = new LogRequest();
                logRequest.UserID = LoginUser.getInstance().userID;
                logRequest.Title = packageName;
                logRequest.Message = billingResult1.getDebugMessage();
                // BillingResponseCode.OK is 0, so an acknowledgement answering OK is logged as
                // "OK" and any other code as "FAIL".
                logRequest.Status = billingResult1.getResponseCode() == 0 ? "OK" : "FAIL";
                if (AppController.getInstance().isDebugMode)
                    System.out.println("setPncLog start");
                AppController.getInstance().service.setPncLog(logRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse loginResponse, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("setPncLog back");
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            };

            // Only the first purchase that contains skuName and is in PURCHASED state is handled;
            // pending purchases are skipped by the state check.
            if (purchases != null) {
                for (Purchase purchase : purchases) {

                    if (purchase.getSkus().contains(skuName)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        // An already acknowledged purchase goes straight to paymentSuccess;
                        // otherwise paymentSuccess runs from the acknowledgement listener.
                        if (purchase.isAcknowledged()) {
                            paymentSuccess();
                        } else {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
                        }
                        break;
                    }
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation and every other non-OK code show the same warning through
            // billingCanceled.
            billingCanceled(billingResult.getDebugMessage());
        } else {
            billingCanceled(billingResult.getDebugMessage());
        }
    }

    private void paymentSuccess() {
        // Example: packageName "Aylık" lowercases to "aylık", which matches the second check, so
        // type is "aylik"; any label without either form gives "yillik".
        String type = (packageName.toLowerCase().contains("aylik")
                || packageName.toLowerCase().contains("aylık")
        ) ? "aylik" : "yillik";
        String type2 = isHigh ? "aile" : "";
        payLogSpecial(type, type2);

        final PackagePurchaseRequest request = new PackagePurchaseRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.Package = packageName;
        // Family purchases send familyMontly ("90.99"), standard ones stdMontly ("34.99 TL").
        request.PackagePrice = isHigh ? familyMontly : stdMontly;
        request.ExchangeRate = 0;

        if (AppController.getInstance().isDebugMode)
            System.out.println("extUserPackagePurchaseByJwt start");
        // The Jwt and plain endpoints get the same request, and both success handlers do the same
        // follow-up work.
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.extUserPackagePurchaseByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse loginResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("extUserPackagePurchaseByJwt back");
                    String responseText = loginResponse.Result.ResponseText;
                    // A family purchase is reported as "Aylık aile", a standard one as "Aylık".
                    purchaseBack(packageName + (isHigh ? " aile" : ""));
                    setInsiderPurchaseInfo(packageName + (isHigh ? " aile" : ""), request.PackagePrice);

                    // Family purchases first register the family package and reach
                    // callMembershipInfo from there; standard purchases refresh membership info
                    // directly.
                    if (isHigh) {
                        addFamilyMember();
                    } else {
                        callMembershipInfo();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the dialog closes and an error toast shows; no navigation
                    // follows.
                    dismissDialog();
                    Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            AppController.getInstance().service.extUserPackagePurchase(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse loginResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("extUserPackagePurchaseByJwt back");
                    String responseText = loginResponse.Result.ResponseText;
                    purchaseBack(packageName + (isHigh ? " aile" : ""));
                    setInsiderPurchaseInfo(packageName + (isHigh ? " aile" : ""), request.PackagePrice);

                    if (isHigh) {
                        addFamilyMember();
                    } else {
                        callMembershipInfo();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setCallMembershipSuccess(SendSMSResponse sendSMSResponse) {

    }

    private void setCallMembershipFail(RetrofitError error) {

    }

    private void callMembershipInfoSuccess(SendSMSResponse sendSMSResponse) {

        if (AppController.getInstance().isDebugMode)
            System.out.println("isSendSMSByJwt back");
        // The user's SMS status and family flag come from the response, and they drive the
        // navigation below.
        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());
        LoginUser.getInstance().setSendSMS(sendSMSResponse, false);
        dismissDialog();

        // Without a skip option the screen is left through mActivity.onBackPressed rather than by
        // navigating forward.
        if (!showSkip) {
            mActivity.onBackPressed();
            return;
        }

        // goHomeMain when the user has SMS enabled, otherwise goContact.
        if (LoginUser.getInstance().user.isSms()) {
            goHomeMain();
        } else {
            goContact();
        }

    }

    private void callMembershipInfo() {
        UserSpecialRequest userSpecialRequest = new UserSpecialRequest();
        // IsSubscription comes from isBraleniaUser on the logged-in user.
        userSpecialRequest.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        userSpecialRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("isSendSMSByJwt start");
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.isSendSMSByJwt(userSpecialRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    callMembershipInfoSuccess(sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure SMS is marked enabled and the dialog closes, but no navigation
                    // happens, so the user stays on this screen.
                    LoginUser.getInstance().user.setSms(true, false);
                    dismissDialog();
                }
            });
        } else {
            AppController.getInstance().service.isSendSMS(userSpecialRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    callMembershipInfoSuccess(sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    LoginUser.getInstance().user.setSms(true, false);
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With skip disabled, back logs one of two events, depending on whether the user has SMS
        // or is a family member, and then closes normally.
        if (!showSkip) {
            if (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily) {
                logFirebase("ilk_kayit_geri");
            } else {
                logFirebase("aile_uyelik_upsell_geri");
            }
            super.onBackPressed();
            return;
        }

        // With skip enabled, back never calls super; it logs the skip and navigates exactly as a
        // finished purchase would.
        logFirebase("ilk_kayit_atla");

        if (LoginUser.getInstance().user.isSms()) {
            goHomeMain();
        } else {
            goContact();
        }

    }

    private void billingCanceled(String message) {

        // An empty debug message falls back to the cancelled_package string resource.
        showInfo(message.length() > 0 ? message : mActivity.getResources().getString(R.string.cancelled_package),
                "",
                BaseActivity.TYPE.WARNING,
                "");
    }

    /**
     * Registers the current user under the family package after a family purchase, then refreshes
     * membership info on success.
     */
    private void addFamilyMember() {
        showDialog();
        final FamilyRequest request = new FamilyRequest();
        request.IsFamilyPackage = 1;
        request.IsSendSms = 0;
        // 1 when the user is not isExOrStd, 0 otherwise; the same flag picks the endpoint below.
        request.IsPanicButtonUser = !LoginUser.getInstance().isExOrStd ? 1 : 0;
        request.UserID = LoginUser.getInstance().userID;
        request.ParentId = 0;
        String phone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;
        // Drops one leading zero, for example "0123" becomes "123"; an empty number is sent
        // unchanged.
        request.MobilePhone = phone.length() > 0 && phone.charAt(0) == '0' ? phone.substring(1, phone.length()) : phone;
        if (AppController.getInstance().isDebugMode)
            System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt start");
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    // The dialog opened at the start of this method is closed through mActivity
                    // when it is present.
                    if (mActivity != null) {
                        mActivity.dismissDialog();
                    }

                    // Only a Status of "SUCCESS" continues to callMembershipInfo; anything else
                    // shows the server's ResponseText tagged with the endpoint name.
                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        callMembershipInfo();
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network failure shows the error text tagged with the endpoint name and
                    // stops there.
                    showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                }
            });
        } else {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if (mActivity != null) {
                        mActivity.dismissDialog();
                    }

                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        callMembershipInfo();
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackage");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackage");
                }
            });
        }
    }

    /**
     * Public entry point that logs an event and opens PromotionDialogActivity in a new task.
     */
    public void goToPromotion() {
        logFirebase("ilk_kayit_promosyon_kodu_gir");
        Intent intent = new Intent(mActivity, PromotionDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Public entry point that reports the event through logFirebase, sendAdjustEvent and Insider,
     * then opens YoutubeDialogActivity in a new task.
     */
    public void goToYoutube() {
        logFirebase("ne_fayda_saglar");
        sendAdjustEvent("mawcxj", "", "", 0.0);
        Insider.Instance.tagEvent("ne_fayda_saglar_videosu").build();

        Intent intent = new Intent(this, YoutubeDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
