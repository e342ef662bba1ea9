/*
 * Sells membership subscriptions from a dialog-style screen by joining a package list to Google
 * Play Billing and the app's backend. onCreate builds the list, then connectStore connects a
 * BillingClient and fetches details for six subscription IDs, after which the list is rebuilt. The
 * public buy methods pick a SKU from those details, record packageName and packagePrice, and
 * launch the billing flow; Play answers in onPurchasesUpdated, which acknowledges the matching
 * purchase and calls paymentSuccess. paymentSuccess reports the package to the server, then either
 * registers a family package or refreshes membership info, which finally routes the user to home
 * or contacts. The purchase callbacks read the fields the buy methods set, so a buy method must
 * run before its purchase result arrives.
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
import com.bralenia.panikbutton.adapter.MembershipListSellerAdapter;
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
import com.bralenia.panikbutton.utilityclasses.Prices;
import com.bralenia.panikbutton.utilityclasses.Products;
import com.useinsider.insider.Insider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as the BillingClient listener through setListener(this), so every purchase result
 * from the Play flow comes back to onPurchasesUpdated.
 */
public class FirstMembershipSellerDialogActivity extends MembershipBaseActivity implements PurchasesUpdatedListener {

    /**
     * Created in connectStore; buySubscription uses it only when isEnableButton is true, which is
     * only set after a successful connection.
     */
    private   BillingClient   mBillingClient;
    /**
     * Stays null until the SKU query answers OK; each buy method does nothing while it is null or
     * empty.
     */
    private   List<SkuDetails> mSkuDetailsList;
    /**
     * Gate for buySubscription: set true when setup succeeds, and cleared when the SKU query
     * fails, setup fails or the service disconnects.
     */
    private   boolean isEnableButton = false;
    /**
     * Set by the buy method just before the flow launches, and read later by paymentSuccess and by
     * the acknowledge log as the package title.
     */
    private   String packageName = "";
    private   String packagePrice = "";
    /**
     * SKU of the flow last launched; onPurchasesUpdated compares each purchase's first SKU against
     * it to pick the one to acknowledge.
     */
    private   String skuName = "";
    /**
     * Holds this activity so the anonymous Runnable in setUI can pass it to the adapter; inside
     * the Runnable, this would refer to the Runnable itself.
     */
    private   FirstMembershipSellerDialogActivity firstMembershipSellerDialogActivity;
    public    String deepLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_membership_seller);

        // getStringExtra returns null when the extra is absent, so deepLink can be null here and
        // is passed to the adapter as is.
        deepLink= getIntent().getStringExtra("deepLink");
        firstMembershipSellerDialogActivity = this;
        // The list is built once right away and again once SKU details arrive, so the screen shows
        // content before billing is ready.
        setUI();
        connectStore();
    }

    private void setUI()
    {
        final ListView listView = (ListView) findViewById(R.id.dataLL);

        // Posting defers the work until the view has been laid out, so getHeight returns the
        // measured height instead of 0 during onCreate.
        listView.post(new Runnable() {
            public void run() {
                int height = listView.getHeight();
                // Each call makes a new adapter, so the call made after the SKU query replaces the
                // one built at start.
                MembershipListSellerAdapter adapter = new MembershipListSellerAdapter(mContext, firstMembershipSellerDialogActivity, height, deepLink);
                listView.setAdapter(adapter);
            }
        });
    }

    private void connectStore()
    {
        // Every path in the listener below calls dismissDialog, so the progress dialog closes
        // whether setup succeeds, fails or disconnects.
        showDialog();
        // The Billing library's builder requires enablePendingPurchases before build, which is why
        // it sits in the chain.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // Buttons are enabled before SKU details exist; the buy methods still wait for
                    // mSkuDetailsList, so nothing can be bought until the query succeeds.
                    isEnableButton = true;
                    List<String> skuList = getSkuList();
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // All six IDs are queried as subscriptions; any ID Play does not know about is
                    // simply missing from the returned list.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
                                        // Kept for the buy methods, which search it by SKU string
                                        // rather than by position.
                                        mSkuDetailsList = skuDetailsList;
                                        dismissDialog();
                                        setUI();
                                    } else {
                                        isEnableButton = false;
                                        // On a failed query the library's debug message is shown
                                        // as is, and buying stays disabled.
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
                // There is no reconnection attempt here; buying stays disabled for the rest of
                // this activity's life.
                isEnableButton = false;
                dismissDialog();
                Toast.makeText(mContext, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_LONG).show();
            }
        });
    }

    //region BUY
    private void buySubscription(SkuDetails skuDetails) {
        // Quietly ignores taps before a successful connection or after a disconnect.
        if (!isEnableButton)
            return;

        // Analytics events are sent before the flow launches, so they record the attempt even if
        // the user later cancels.
        sendAdjustEvent("dk98hn", "", "", 0.0);
        logFirebase("ucretsiz_deneme");

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails).build();
        // Saved before launching, because onPurchasesUpdated uses it to match the purchase to
        // acknowledge.
        skuName = skuDetails.getSku();
        // The outcome arrives asynchronously in onPurchasesUpdated, not as the return value here.
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }
    //endregion

    //region ResponseServer
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Every returned purchase is reported to adjustPurchased before the response code is
        // checked, so this runs even on non-OK results.
        if (purchases!=null && purchases.size()>0)
        {
            for (Purchase purchase:purchases) {
                adjustPurchased(purchase);
            }
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            // Records whether an acknowledgement was started; if none was, for example because the
            // purchase is already acknowledged or still pending, paymentSuccess runs at once
            // instead of from the acknowledge callback.
            boolean done = false;
            // Runs after Play answers the acknowledgement; it calls paymentSuccess whatever the
            // result, then logs the outcome to the server.
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener(){
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    paymentSuccess();

                    LogRequest req = new LogRequest();
                    req.UserID = LoginUser.getInstance().userID;
                    req.Title = packageName;
                    req.Message = billingResult.getDebugMessage();
                    // Response code 0 is BillingResponseCode.OK, so any other code is logged as
                    // FAIL.
                    req.Status = billingResult.getResponseCode() == 0 ? "OK" : "FAIL";

                    if(AppController.getInstance().isDebugMode) System.out.println("setPncLog start");
                    // The log call's result is ignored, and a failure is silently dropped.
                    AppController.getInstance().service.setPncLog(req, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse baseResponse, Response response) {
                            if(AppController.getInstance().isDebugMode) System.out.println("setPncLog back");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            };

            for (Purchase purchase : purchases) {
                List<String> ids = purchase.getSkus();
                // Only a purchase whose first SKU equals skuName, is PURCHASED and is not yet
                // acknowledged qualifies; a PENDING purchase skips this branch.
                if (ids.get(0).equals(skuName) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    done = true;
                    // Stops after the first match, so at most one purchase is acknowledged for
                    // each update.
                    break;
                }
            }
            if (!done)
                paymentSuccess();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            billingCanceled(billingResult.getDebugMessage());
        } else {
            billingCanceled(billingResult.getDebugMessage());
        }
    }

    private void paymentSuccess()
    {
        // The family path is chosen purely from the package name: it is taken when the lower-cased
        // packageName contains "aile".
        Boolean isHigh = packageName.toLowerCase().contains("aile");

        // Either spelling, "aylik" or "aylık", yields "aylik"; a name containing neither yields
        // "yillik".
        String v = (!packageName.toLowerCase().contains("aylik") && !packageName.toLowerCase().contains("aylık")) ? "yillik" : "aylik";
        payLogSpecial(v, (!isHigh)?"":"aile");

        // Built from the fields the buy method stored; ExchangeRate is always sent as 0.
        PackagePurchaseRequest req = new PackagePurchaseRequest();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        req.Package = packageName;
        req.PackagePrice = packagePrice;
        req.ExchangeRate = 0;

        if(AppController.getInstance().isDebugMode) System.out.println("extUserPackagePurchaseByJwt start");

        // isExOrStd picks the ByJwt endpoint; the two branches differ only in the service method
        // they call.
        if (LoginUser.getInstance().isExOrStd)
        {
            AppController.getInstance().service.extUserPackagePurchaseByJwt(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("extUserPackagePurchaseByJwt back");

                    String message = baseResponse.Result.ResponseText;
                    // Family purchases are reported with " aile" appended to the package name,
                    // both here and in the Insider info below.
                    purchaseBack(packageName+(isHigh?" aile":""));
                    setInsiderPurchaseInfo(packageName+(!isHigh?"":" aile"), req.PackagePrice);

                    // A family purchase first registers the family package, and that call's own
                    // success path then refreshes membership info.
                    if(isHigh)
                    {
                        addFamilyMember();
                    }
                    else
                    {
                        callMembershipInfo();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the dialog closes and a toast shows the error; there is no retry
                    // or navigation.
                    dismissDialog();
                    Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            AppController.getInstance().service.extUserPackagePurchase(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("extUserPackagePurchaseByJwt back");

                    String message = baseResponse.Result.ResponseText;
                    purchaseBack(packageName+(isHigh?" aile":""));
                    setInsiderPurchaseInfo(packageName+(!isHigh?"":" aile"), req.PackagePrice);

                    if(isHigh)
                    {
                        addFamilyMember();
                    }
                    else
                    {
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

    /**
     * Stores the SMS status and family flag from the response, then routes: to home when isSms is
     * true, otherwise to the contacts screen.
     */
    private void callMembershipInfoSuccess(SendSMSResponse sendSMSResponse)
    {
        if(AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt back");

        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());
        LoginUser.getInstance().setSendSMS(sendSMSResponse, false);
        dismissDialog();

        if (LoginUser.getInstance().user.isSms())
        {
            goHomeMain();
        }
        else
        {
            goContact();
        }
    }

    private void callMembershipInfo() {

        UserSpecialRequest req = new UserSpecialRequest();
        // IsSubscription is taken from the logged-in user's isBraleniaUser flag.
        req.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if(AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt start");

        if(LoginUser.getInstance().isExOrStd)
        {
            AppController.getInstance().service.isSendSMSByJwt(req, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    callMembershipInfoSuccess(sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the user is marked with SMS true and family false, and the screen
                    // stays open because nothing navigates.
                    LoginUser.getInstance().user.setSms(true, false);
                    dismissDialog();
                }
            });
        }
        else
        {
            AppController.getInstance().service.isSendSMS(req, new Callback<SendSMSResponse>() {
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

    //endregion ResponseServer

    //region BILLING
    private List<String> getSkuList() {
        // Three standard and three family IDs; order does not matter because the buy methods look
        // them up by string.
        List<String> skuList = new ArrayList<> ();

        skuList.add(Products.Monthly.toString());
        skuList.add(Products.Monthly6.toString());
        skuList.add(Products.Yearly.toString());

        skuList.add(Products.MonthlyFamily.toString());
        skuList.add(Products.Monthly6Family.toString());
        skuList.add(Products.YearlyFamily.toString());

        return skuList;
    }

    private  void billingCanceled(String message)
    {
        // An empty debug message falls back to the cancelled_package string resource, and the
        // result is shown as a warning.
        showInfo(
                (message.length()<=0)?mActivity.getResources().getString(R.string.cancelled_package):message,
                "",
                BaseActivity.TYPE.WARNING,
                "");
    }

    private void addFamilyMember()
    {
        showDialog();
        FamilyRequest req = new FamilyRequest();
        // Family package flag set, SMS sending off and no parent, so the request registers the
        // buyer as the family owner.
        req.IsFamilyPackage         = 1;
        req.IsSendSms               = 0;
        // Sent as 0 for isExOrStd users and 1 for everyone else.
        req.IsPanicButtonUser       = LoginUser.getInstance().isExOrStd?0:1;
        req.UserID                  = LoginUser.getInstance().userID;
        req.ParentId                = 0;
        String phone                = LoginUser.getInstance().user.getUserInfo().PhoneNumber;
        // Drops a single leading zero, so "0123" becomes "123"; an empty number is left as is
        // thanks to the length check.
        req.MobilePhone             = (phone.length() > 0 && phone.charAt(0)=='0')?phone.substring(1,phone.length()):phone;

        if(AppController.getInstance().isDebugMode) System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt start");

        if (LoginUser.getInstance().isExOrStd)
        {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");

                    // The progress dialog opened above is closed on any server reply, before the
                    // status is checked.
                    if(mActivity!=null)
                        mActivity.dismissDialog();

                    // Only the exact status "SUCCESS" continues to callMembershipInfo; any other
                    // status shows ResponseText as an error and the flow stops.
                    if(baseResponse.Result.Status.equals("SUCCESS"))
                    {
                        callMembershipInfo();
                    }
                    else
                    {
                        showInfo(baseResponse.Result.ResponseText, "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                }
            });
        }
        else
        {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");

                    if(mActivity!=null)
                        mActivity.dismissDialog();

                    if(baseResponse.Result.Status.equals("SUCCESS"))
                    {
                        callMembershipInfo();
                    }
                    else
                    {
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
     * Searches the fetched details for the standard monthly SKU; if it is found, it stores the
     * package name and price, logs the choice and launches the flow; if it is not found, nothing
     * happens. The other five buy methods follow the same pattern with their own product and
     * price.
     */
    public void buyStdMontly()
    {
        if (mSkuDetailsList!=null && mSkuDetailsList.size()>=1)
        {
            Iterator<SkuDetails> iter = mSkuDetailsList.iterator();
            while (iter.hasNext()) {
                SkuDetails s = iter.next();
                if (s.getSku().equals(Products.Monthly.toString()))
                {
                    packageName = Products.Monthly.toString();
                    packagePrice = Prices.Monthly.toString();
                    // The second argument is empty for standard packages and "aile" for family
                    // ones, matching the split in paymentSuccess.
                    logSpecial("1 aylik", "");
                    buySubscription(s);
                    return;
                }
            }
        }
    }

    /**
     * Same lookup as buyStdMontly, for the Monthly6 product.
     */
    public void buyStdMontly6()
    {
        if (mSkuDetailsList!=null && mSkuDetailsList.size()>=1)
        {
            Iterator<SkuDetails> iter = mSkuDetailsList.iterator();
            while (iter.hasNext()) {
                SkuDetails s = iter.next();
                if (s.getSku().equals(Products.Monthly6.toString()))
                {
                    packageName = Products.Monthly6.toString();
                    packagePrice = Prices.Monthly6.toString();
                    logSpecial("6 aylik", "");
                    buySubscription(s);
                    return;
                }
            }
        }
    }

    /**
     * Same lookup as buyStdMontly, for the Yearly product.
     */
    public void buyStdYearly()
    {
        if (mSkuDetailsList!=null && mSkuDetailsList.size()>=1)
        {
            Iterator<SkuDetails> iter = mSkuDetailsList.iterator();
            while (iter.hasNext()) {
                SkuDetails s = iter.next();
                if (s.getSku().equals(Products.Yearly.toString()))
                {
                    packageName = Products.Yearly.toString();
                    packagePrice = Prices.Yearly.toString();
                    logSpecial("1 yillik", "");
                    buySubscription(s);
                    return;
                }
            }
        }
    }

    /**
     * Family variant of the monthly lookup, logged with "aile".
     */
    public void buyFamilyMontly()
    {
        if (mSkuDetailsList!=null && mSkuDetailsList.size()>=1)
        {
            Iterator<SkuDetails> iter = mSkuDetailsList.iterator();
            while (iter.hasNext()) {
                SkuDetails s = iter.next();
                if (s.getSku().equals(Products.MonthlyFamily.toString()))
                {
                    packageName = Products.MonthlyFamily.toString();
                    packagePrice = Prices.MonthlyFamily.toString();
                    logSpecial("1 aylik aile", "aile");
                    buySubscription(s);
                    return;
                }
            }
        }
    }

    /**
     * Family variant of the Monthly6 lookup, logged with "aile".
     */
    public void buyFamilyMontly6()
    {
        if (mSkuDetailsList!=null && mSkuDetailsList.size()>=1)
        {
            Iterator<SkuDetails> iter = mSkuDetailsList.iterator();
            while (iter.hasNext()) {
                SkuDetails s = iter.next();
                if (s.getSku().equals(Products.Monthly6Family.toString()))
                {
                    packageName = Products.Monthly6Family.toString();
                    packagePrice = Prices.Monthly6Family.toString();
                    logSpecial("6 aylik aile", "aile");
                    buySubscription(s);
                    return;
                }
            }
        }
    }

    /**
     * Family variant of the yearly lookup, logged with "aile".
     */
    public void buyFamilyYearly()
    {
        if (mSkuDetailsList!=null && mSkuDetailsList.size()>=1)
        {
            Iterator<SkuDetails> iter = mSkuDetailsList.iterator();
            while (iter.hasNext()) {
                SkuDetails s = iter.next();
                if (s.getSku().equals(Products.YearlyFamily.toString()))
                {
                    packageName = Products.YearlyFamily.toString();
                    packagePrice = Prices.YearlyFamily.toString();
                    logSpecial("1 yillik aile", "aile");
                    buySubscription(s);
                    return;
                }
            }
        }
    }



    //endregion

    public void goToPromotion(String deeplink) {
        // Logs the event, then opens PromotionDialogActivity with the given deeplink under the key
        // "deepLinkValue".
        logFirebase("ilk_kayit_promosyon_kodu_gir");
        Intent promotion = new Intent(mActivity, PromotionDialogActivity.class);
        promotion.putExtra("deepLinkValue", deeplink);
        // NEW_TASK lets the activity start even when mActivity is not an Activity context.
        promotion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(promotion);

    }
    /**
     * Sends Firebase, Adjust and Insider events, then opens YoutubeDialogActivity.
     */
    public void goToYoutube() {
        logFirebase("ne_fayda_saglar");
        sendAdjustEvent("mawcxj", "", "", 0.0);
        // build() is what submits the tagged Insider event; tagEvent alone only creates it.
        Insider.Instance.tagEvent("ne_fayda_saglar_videosu").build();
        Intent youtube = new Intent(this, YoutubeDialogActivity.class);
        youtube.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(youtube);

    }

}
