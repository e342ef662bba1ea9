/*
 * Shows the membership plans as a list and runs the Google Play subscription purchase for the plan
 * the user picks. onCreate lays out the list and connects the BillingClient. Once the six
 * subscription products are fetched, the list is rebuilt and a buy* method can launch the billing
 * flow. The result comes back through onPurchasesUpdated, which acknowledges the matching purchase
 * and calls paymentSuccess to register the package with the backend. Family plans then register a
 * family member before refreshing membership info, individual plans refresh it directly, and
 * callMembershipInfoSuccess picks the next screen; isHigh, packageName and skuName are set by the
 * last buy* call and read by these later callbacks.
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
import com.bralenia.panikbutton.adapter.HomeMembershipListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.boarding.BoardingViaVideoActivity;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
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

public class HomeMembershipDialogActivity extends MembershipBaseActivity implements PurchasesUpdatedListener {
    private HomeMembershipDialogActivity homeMembershipDialogActivity;
    private BillingClient mBillingClient;
    /**
     * isEnableButton becomes true only when billing setup succeeds, and buySubscription refuses to
     * launch a flow while it is false. showSkip comes from the intent (default true); when false,
     * a successful membership refresh just closes this screen instead of navigating onward.
     */
    private boolean isEnableButton = false,showSkip = true;
    /**
     * The price strings are sent as PackagePrice and chosen in paymentSuccess from packageName and
     * isHigh. packageName holds the label set by the buy* method, and skuName holds the product id
     * used to find the returned purchase.
     */
    private String stdMontly = "34.99 TL", std6Montly = "174.99 TL", stdYearly = "349.99 TL", familyMontly = "90.99", family6Montly = "459.99", familyYearly = "909.99", packageName = "", skuName = "";
    /**
     * isHigh is set true only by the buyHigh* methods. It selects the family prices, the " aile"
     * label suffix and the extra addFamilyMember step. isFamily is only handed to the list
     * adapter.
     */
    private boolean isHigh = false,isFamily = false;
    /**
     * Product ids, all queried together. buyStdMontly uses index 0, buyStdYearly 1, buyHighMontly
     * 2, buyHighYearly 3, buyStd6Montly 4 and buyHigh6Montly 5.
     */
    private String[] subIds= new String[]{"com.panikbutonu.aylik", "com.panikbutonu.yillik","com.bralenia.aile.aylik", "com.bralenia.aile.yillik","com.bralenia.6aylik", "com.bralenia.aile.6aylik"};
    /**
     * Stays null until the product query returns OK; every buy* method returns without action
     * while it is null or empty.
     */
    private List<SkuDetails> mSkuDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_first_memberships);
        showSkip = getIntent().getBooleanExtra("showSkip", true);
        isFamily = getIntent().getBooleanExtra("isFamily", false);
        // Kept so the anonymous Runnable in setUI can hand this activity to the adapter.
        homeMembershipDialogActivity = this;
        // setUI runs here with no product details yet and runs again after the query succeeds,
        // each time replacing the adapter.
        setUI();
        connectStore();
    }
    private void setUI() {
        final ListView listView = findViewById(R.id.dataLL);
        // Posting defers the work until the ListView has been laid out, so getHeight returns the
        // measured height rather than 0; the adapter receives that height.
        listView.post(new Runnable() {
            public void run() {
                int listHeight = listView.getHeight();
                HomeMembershipListAdapter homeMembershipListAdapter = new HomeMembershipListAdapter(mContext, homeMembershipDialogActivity, listHeight, isFamily, showSkip);
                listView.setAdapter(homeMembershipListAdapter);
            }
        });
    }
    private void connectStore(){
        // The progress dialog opened here is dismissed on every setup, query and disconnect path
        // below.
        showDialog();
        // Registering this activity as the listener routes every purchase result to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup enables buying and starts the product query; any other code
                // shows a toast and leaves buying disabled.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isEnableButton = true;
                    List<String> skuList = new ArrayList<> ();
                    skuList.add(subIds[0]);
                    skuList.add(subIds[1]);
                    skuList.add(subIds[2]);
                    skuList.add(subIds[3]);
                    skuList.add(subIds[4]);
                    skuList.add(subIds[5]);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // All six ids are requested as subscriptions in one call; the answer arrives
                    // asynchronously in the listener below.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // The list stored here is what the buy* methods search. If
                                        // a product is missing from it, the matching buy* call
                                        // silently does nothing.
                                        mSkuDetailsList = skuDetailsList;
                                        dismissDialog();
                                        setUI();
                                    }else {
                                        // A failed query disables buying even though setup itself
                                        // succeeded.
                                        isEnableButton = false;
                                        Toast.makeText(mContext, billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                                        dismissDialog();
                                    }
                                }
                            });
                }else{
                    Toast.makeText(mContext, "Ödeme sistemi için google play hesabını kontrol ediniz", Toast.LENGTH_LONG).show();
                    isEnableButton = false;
                    dismissDialog();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection disables buying and closes the progress dialog.
                isEnableButton = false;
                dismissDialog();
                Toast.makeText(mContext, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every buy* method follows the same pattern. It scans the fetched products for its own id,
     * sets isHigh and packageName, logs the selection and calls buySubscription. Only the first
     * match is used.
     */
    public void buyHighMontly(){
        if (mSkuDetailsList == null || mSkuDetailsList.size()<1) return;
        for (SkuDetails k : mSkuDetailsList) {
            if (k.getSku().equals(subIds[2])) {
                isHigh = true;
                packageName = "1 Aylık";
                logSpecial("aylik", "aile");
                buySubscription(k);
                break;
            }
        }
    }
    public void buyHigh6Montly(){
        if (mSkuDetailsList == null || mSkuDetailsList.size()<1) return;
        for (SkuDetails k : mSkuDetailsList) {
            if (k.getSku().equals(subIds[5])) {
                isHigh = true;
                packageName = "6 Aylık";
                logSpecial("aylik", "aile");
                buySubscription(k);
                break;
            }
        }
    }
    public void buyStdMontly(){
        if (mSkuDetailsList == null || mSkuDetailsList.size()<1) return;
        for (SkuDetails k : mSkuDetailsList) {
            if (k.getSku().equals(subIds[0])) {
                isHigh = false;
                packageName = "1 Aylık";
                logSpecial("aylik","");
                buySubscription(k);
                break;
            }
        }
    }
    public void buyStd6Montly(){
        if (mSkuDetailsList == null || mSkuDetailsList.size()<1) return;
        for (SkuDetails k : mSkuDetailsList) {
            if (k.getSku().equals(subIds[4])) {
                isHigh = false;
                packageName = "6 Aylık";
                logSpecial("aylik","");
                buySubscription(k);
                break;
            }
        }
    }
    public void buyHighYearly(){
        if (mSkuDetailsList == null || mSkuDetailsList.size()<1) return;
        for (SkuDetails k : mSkuDetailsList) {
            if (k.getSku().equals(subIds[3])) {
                isHigh = true;
                packageName = "1 Yıllık";
                logSpecial("yillik", "aile");
                buySubscription(k);
                break;
            }
        }
    }
    public void buyStdYearly(){
        if (mSkuDetailsList == null || mSkuDetailsList.size()<1) return;
        for (SkuDetails k : mSkuDetailsList) {
            if (k.getSku().equals(subIds[1])) {
                isHigh = false;
                packageName = "1 Yıllık";
                logSpecial("yillik","");
                buySubscription(k);
                break;
            }
        }
    }
    private void buySubscription(SkuDetails skuDetails){
        // Blocks the flow until billing setup and the product query have succeeded.
        if (!isEnableButton) return;
        // Remembered so onPurchasesUpdated acknowledges only a purchase of this same product.
        skuName = skuDetails.getSku();
        sendAdjustEvent("dk98hn", "", "", 0.0);
        logFirebase("ucretsiz_deneme");
        Insider.Instance.tagEvent("ucretsiz_deneyin").build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The outcome is delivered asynchronously to onPurchasesUpdated, not returned here.
        mBillingClient.launchBillingFlow(this, flowParams);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // adjustPurchased runs for every reported purchase before the response code is checked, so
        // it is also reached for non-OK results that carry purchases.
        if (list != null && list.size()>0) {
            for (Purchase purchase : list) {
                adjustPurchased(purchase);
            }
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            // The acknowledge callback calls paymentSuccess whatever the acknowledge result is. It
            // then sends a log entry whose Status is "OK" or "FAIL" from that result, with its
            // debug message.
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    paymentSuccess();
                    LogRequest logRequest = new LogRequest();
                    logRequest.UserID = LoginUser.getInstance().userID;
                    logRequest.Title = packageName;
                    logRequest.Message = billingResult.getDebugMessage();
                    logRequest.Status = billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK ? "OK" : "FAIL";
                    if (AppController.getInstance().isDebugMode) System.out.println("setPncLog start");
                    AppController.getInstance().service.setPncLog(logRequest, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse baseResponse, Response response) {
                            if (AppController.getInstance().isDebugMode) System.out.println("setPncLog back");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            };
            // A purchase that is already acknowledged is reported right away
            if (list != null) {
                for (Purchase purchase : list) {
                    // Only the first purchase that contains skuName and is in the PURCHASED state
                    // is handled; pending purchases are skipped. The break limits each update to
                    // at most one paymentSuccess.
                    if (purchase.getSkus().contains(skuName) && purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                        } else {
                            paymentSuccess();
                        }
                        break;
                    }
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancellation and every other error code end the same way, with a toast of the
            // debug message.
            billingCanceled(billingResult.getDebugMessage());
        } else {
            billingCanceled(billingResult.getDebugMessage());
        }
    }
    private void paymentSuccess(){
        // The analytics plan type comes from packageName. "1 Aylık" and "6 Aylık" both lower-case
        // to something containing "aylık", giving "aylik", while "1 Yıllık" gives "yillik".
        payLogSpecial(packageName.toLowerCase().contains("aylik") || packageName.toLowerCase().contains("aylık") ? "aylik" : "yillik", isHigh ? "aile" : "");
        final PackagePurchaseRequest request = new PackagePurchaseRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.Package = packageName;
        // Price selection order matters: the "6" prefix is checked first because "6 Aylık" would
        // also match the monthly test. For example, packageName "6 Aylık" with isHigh true sends
        // family6Montly, "459.99".
        if (packageName.startsWith("6")) {
            request.PackagePrice = isHigh ? family6Montly : std6Montly;
        } else if (packageName.toLowerCase().contains("aylık")) {
            request.PackagePrice = isHigh ? familyMontly : stdMontly;
        }else{
            request.PackagePrice = isHigh ? familyYearly : stdYearly;
        }
        request.ExchangeRate = 0;
        if (AppController.getInstance().isDebugMode) System.out.println("extUserPackagePurchaseByJwt start");
        // isExOrStd chooses the Jwt endpoint. Both branches send the same request and handle
        // success and failure identically.
        if (LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.extUserPackagePurchaseByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) System.out.println("extUserPackagePurchaseByJwt back");
                    String responseText = baseResponse.Result.ResponseText;
                    // The label passed on appends " aile" for family plans, for example "1 Yıllık
                    // aile".
                    purchaseBack(packageName + (isHigh ? " aile" : ""));
                    setInsiderPurchaseInfo(packageName + (isHigh ? " aile" : ""), request.PackagePrice);
                    // Family purchases go through addFamilyMember, which calls callMembershipInfo
                    // itself once the server reports SUCCESS.
                    if (isHigh) {
                        addFamilyMember();
                    } else {
                        callMembershipInfo();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A backend failure after a completed store purchase only closes the dialog
                    // and shows the error text.
                    dismissDialog();
                    Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            AppController.getInstance().service.extUserPackagePurchase(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) System.out.println("extUserPackagePurchaseByJwt back");
                    String responseText = baseResponse.Result.ResponseText;
                    purchaseBack(packageName + (isHigh ? " aile" : ""));
                    setInsiderPurchaseInfo(packageName +  (isHigh ? " aile" : ""), request.PackagePrice);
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
    private void callMembershipInfoSuccess(SendSMSResponse sendSMSResponse) {
        if (AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt back");
        // Updates the cached user's SMS and family flags and stores the full response before
        // choosing where to go.
        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());
        LoginUser.getInstance().setSendSMS(sendSMSResponse, false);
        dismissDialog();
        // Navigation order: with showSkip false this screen is simply closed. Otherwise a user
        // with SMS goes home, then a TCKN shorter than 5 characters leads to checkHomeMain, and
        // anything else leads to goContact.
        if (!showSkip){
            mActivity.onBackPressed();
        }else if (LoginUser.getInstance().user.isSms()) {
            goHomeMain();
        } else if (LoginUser.getInstance().user.getUserInfo().TCKN.length() < 5) {
            checkHomeMain();
        } else {
            goContact();
        }
    }
    private void callMembershipInfo() {
        UserSpecialRequest request = new UserSpecialRequest();
        // The request carries whether the user is a subscription user, plus the user id.
        request.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        if (AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt start");
        // isExOrStd picks the Jwt or plain endpoint; both successes go to
        // callMembershipInfoSuccess.
        if (LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.isSendSMSByJwt(request, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    callMembershipInfoSuccess(sendSMSResponse);
                }
                @Override
                public void failure(RetrofitError error) {
                    // On failure the user is marked as having SMS with no family. The dialog
                    // closes but no navigation happens.
                    LoginUser.getInstance().user.setSms(true, false);
                    dismissDialog();
                }
            });
        }else{
            AppController.getInstance().service.isSendSMS(request, new Callback<SendSMSResponse>() {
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
    private void setCallMembershipSuccess(SendSMSResponse sendSMSResponse) {
    }
    private void setCallMembershipFail(RetrofitError error) {

    }
    @Override
    public void onBackPressed() {
        // Records the skip event before leaving.
        logFirebase("ilk_kayit_atla");
        try {
            // Any exception thrown by the base back handling is caught and ignored.
            super.onBackPressed();
        }catch (Exception ar){
        }
    }
    private void billingCanceled(String message){
        // An empty debug message is replaced by the cancelled_package string resource.
        if (message.length()<=0) message = mActivity.getResources().getString(R.string.cancelled_package);
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
    private void addFamilyMember(){
        showDialog();
        FamilyRequest request = new FamilyRequest();
        // The request marks a family package with no SMS. IsPanicButtonUser is 0 for isExOrStd
        // users and 1 otherwise, and ParentId is 0.
        request.IsFamilyPackage = 1;
        request.IsSendSms = 0;
        request.IsPanicButtonUser = LoginUser.getInstance().isExOrStd ? 0 : 1;
        request.UserID = LoginUser.getInstance().userID;
        request.ParentId = 0;
        String phone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;
        // A single leading zero is dropped from the phone number, for example "0123" becomes
        // "123". An empty number is left unchanged.
        if (phone.length()>0 && phone.charAt(0)=='0'){
            phone = phone.substring(1,phone.length());
        }
        request.MobilePhone = phone;
        if (AppController.getInstance().isDebugMode) System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt start");
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(final BaseResponse baseBean, Response response) {
                    if (AppController.getInstance().isDebugMode) System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if (mActivity!=null) mActivity.dismissDialog();
                    // Only the exact status "SUCCESS" continues to the membership refresh; any
                    // other status shows the server's response text as an error.
                    if (baseBean.Result.Status.equals("SUCCESS")) {
                        callMembershipInfo();
                    }  else {
                        showInfo(baseBean.Result.ResponseText, "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The failure path shows an error. This path does not call dismissDialog.
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                }
            });
        }else{
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(request, new Callback<BaseResponse>() {
                @Override
                public void success(final BaseResponse baseBean, Response response) {
                    if (AppController.getInstance().isDebugMode) System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if (mActivity!=null) mActivity.dismissDialog();
                    if (baseBean.Result.Status.equals("SUCCESS")) {
                        callMembershipInfo();
                    }  else {
                        showInfo(baseBean.Result.ResponseText, "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackage");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackage");
                }
            });
        }
    }

    /**
     * Opens the promotion code screen in a new task after logging the event.
     */
    public void goToPromotion(){
        logFirebase("ilk_kayit_promosyon_kodu_gir");
        Intent intent = new Intent(mActivity, PromotionDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
    public void goToYoutube(){
        logFirebase("ne_fayda_saglar");
        sendAdjustEvent("mawcxj", "", "", 0.0);
        Insider.Instance.tagEvent("ne_fayda_saglar_videosu").build();
        Intent intent = new Intent(mActivity, BoardingViaVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The video screen receives "Kapat" as its title extra.
        bundle.putString("title", "Kapat");
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
