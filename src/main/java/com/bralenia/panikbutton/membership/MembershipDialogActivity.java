/*
 * Sells app subscriptions through the Play Billing library and then registers each completed
 * purchase with the app's own backend. onCreate binds the package tiles and then connects to the
 * store, which loads prices for the four subscription ids in subIds into the tiles. A tile tap
 * records packageName, skuName and isHigh and launches the billing flow. The store then calls
 * onPurchasesUpdated, which acknowledges the matching purchase and runs paymentSuccess. For a
 * family package the request chain continues through addFamilyMember to callMembershipInfo, which
 * refreshes the user's SMS and family flags and leaves the screen by the same rules as skip and
 * back.
 */
package com.bralenia.panikbutton.membership;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.OnSwipeTouchListener;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.dialogs.YoutubeDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.FamilyRequest;
import com.bralenia.panikbutton.network.request.LogRequest;
import com.bralenia.panikbutton.network.request.PackagePurchaseRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementing PurchasesUpdatedListener lets connectStore pass this activity to setListener, so
 * every billing-flow result arrives in onPurchasesUpdated.
 */
public class MembershipDialogActivity extends MembershipBaseActivity implements PurchasesUpdatedListener {

    private LinearLayout promoLL, skipLL, myPackageLL;
    private CheckBox termsCB;
    private TextView titleTV, ppTV, userTermTV, subsTV;
    private RelativeLayout stdMonthRL, stdYearRL, highMonthRL, highYearRL, highMonthlyRL, highYearlyRL;
    /**
     * Becomes true only when billing setup succeeds, and is cleared again on a failed SKU query, a
     * failed setup or a disconnect; buySubscription does nothing while it is false.
     */
    private boolean isEnableButton = false;

    private TextView stdMonthPriceTV, stdYeartoMonthPriceTV, stdYearPriceTV, familyGainTV, singleGainTV;

    /**
     * These fixed price strings are what paymentSuccess reports to the backend as PackagePrice,
     * whatever price the store shows; paymentSuccess reads only the monthly and yearly ones.
     */
    private String stdMontly = "34.99 TL";
    private String std6Montly = "174.99 TL";
    private String stdYearly = "349.99 TL";
    private String familyMontly = "90.99";
    private String family6Montly = "459.99";
    private String familyYearly = "909.99";
    private boolean showSkip = true;
    private TextView highMonthPriceTV, highYearPriceTV, highYeartoMonthPriceTV;
    /**
     * Selection state is written by the tile handlers just before the billing flow starts. It is
     * read later in onPurchasesUpdated and paymentSuccess, so it describes the last package the
     * user tapped.
     */
    private String packageName = "";
    private String skuName = "";
    private boolean isHigh = false;

    /**
     * Stays null until the SKU query succeeds; every purchase handler checks for null first, so
     * taps before then are ignored.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Index order matters: 0 and 1 are the standard monthly and yearly plans, and 2 and 3 are the
     * family plans that set isHigh to true.
     */
    private String[] subIds = new String[]{"com.panikbutonu.aylik", "com.panikbutonu.yillik", "com.bralenia.aile.aylik", "com.bralenia.aile.yillik"};
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_memberships);

        // When false, the screen was opened to be dismissed with a plain back action; when true
        // (the default), leaving it moves on to home or contact setup instead.
        showSkip = getIntent().getBooleanExtra("showSkip", true);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        isLL = false;

        // The views must be bound before connectStore runs, because the SKU callback writes prices
        // straight into the price TextViews.
        setUI();

        connectStore();


        // Each time this screen is created, the upsell is marked as shown and an empty promo code
        // is stored.
        BraleniaHelper.upsellIsShowed(mContext, true);
        BraleniaHelper.setPromoCode(mContext, "");
    }

    /**
     * Shows the progress dialog for the whole setup-and-query round trip; every outcome path below
     * dismisses it.
     */
    private void connectStore() {
        showDialog();
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Purchases are enabled as soon as setup succeeds, before prices have arrived, but
                // the buy handlers still need mSkuDetailsList to be non-null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isEnableButton = true;
                    List<String> skuList = new ArrayList<>();
                    skuList.add(subIds[0]);
                    skuList.add(subIds[1]);
                    skuList.add(subIds[2]);
                    skuList.add(subIds[3]);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // 0 is the OK response code, the same value checked as
                                    // BillingResponseCode.OK above.
                                    if (billingResult.getResponseCode() == 0) {
                                        mSkuDetailsList = skuDetailsList;

                                        // Each returned SKU is matched by id to its tile; a SKU
                                        // missing from the response leaves that tile's text as the
                                        // layout set it.
                                        for (SkuDetails skuDetails : mSkuDetailsList) {
                                            skuDetails.getFreeTrialPeriod();
                                            if (skuDetails.getSku().equals(subIds[0])) {
                                                stdMonthPriceTV.setText(skuDetails.getOriginalPrice() + " / Ay");
                                            } else if (skuDetails.getSku().equals(subIds[1])) {
                                                stdYearPriceTV.setText(skuDetails.getOriginalPrice() + " / Yıl");
                                                // The per-month equivalent for the yearly plans is
                                                // fixed text, not computed from the store price.
                                                stdYeartoMonthPriceTV.setText("TRY 20.75 / Ay");
                                            } else if (skuDetails.getSku().equals(subIds[2])) {
                                                highMonthPriceTV.setText(skuDetails.getOriginalPrice() + " / Ay");
                                            } else if (skuDetails.getSku().equals(subIds[3])) {
                                                highYearPriceTV.setText(skuDetails.getOriginalPrice() + " / Yıl");
                                                highYeartoMonthPriceTV.setText("TRY 49.90 / Ay");
                                            }
                                        }
                                        dismissDialog();
                                    } else {
                                        // A failed price query turns purchases back off and shows
                                        // the store's debug message.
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

            // A dropped connection after setup also disables purchases; nothing in this class
            // reconnects.
            @Override
            public void onBillingServiceDisconnected() {
                isEnableButton = false;
                dismissDialog();
                Toast.makeText(mContext, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Binds views and click handlers. Tile visibility depends on the user's current SMS and family
     * state and on promotionDisplay, so the set of offered packages is fixed when the screen is
     * created.
     */
    private void setUI() {
        RelativeLayout goYoutubeBtn = (RelativeLayout) findViewById(R.id.goYoutubeBtn);
        goYoutubeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToYoutube();
            }
        });
        RelativeLayout swipeAreaRL = (RelativeLayout) findViewById(R.id.swipeRL2);
        if (swipeAreaRL != null) {
            // Only a downward swipe is handled; the other directions are empty overrides.
            swipeAreaRL.setOnTouchListener(new OnSwipeTouchListener(mContext) {
                public void onSwipeRight() {
                }

                public void onSwipeLeft() {
                }

                public void onSwipeTop() {
                }

                // The swipe path decides between home and contact setup by whether the contact
                // screen was already shown, while the close button and skip link decide by the
                // user's SMS flag.
                public void onSwipeBottom() {
                    if (!showSkip) {
                        mActivity.onBackPressed();
                    } else if (BraleniaHelper.contactIsShowed(mContext)) {
                        goHomeMain();
                    } else {
                        goContact();
                    }
                }
            });
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn2);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without skip the screen simply closes; with skip, users who already have SMS
                    // go home and others go to contact setup.
                    if (!showSkip) {
                        mActivity.onBackPressed();
                    } else {
                        if (LoginUser.getInstance().user.isSms()) {
                            goHomeMain();
                        } else {
                            goContact();
                        }
                    }
                }
            });
        }
        promoLL = (LinearLayout) findViewById(R.id.promoLL);
        subsTV = (TextView) findViewById(R.id.subsTV);
        ppTV = (TextView) findViewById(R.id.ppTV);
        userTermTV = (TextView) findViewById(R.id.userTermTV);
        termsCB = (CheckBox) findViewById(R.id.termsCB);
        titleTV = (TextView) findViewById(R.id.titleTV);

        skipLL = (LinearLayout) findViewById(R.id.skipLL);
        myPackageLL = (LinearLayout) findViewById(R.id.myPackageLL);

        stdYeartoMonthPriceTV = (TextView) findViewById(R.id.stdYeartoMonthPriceTV);
        stdMonthPriceTV = (TextView) findViewById(R.id.stdMonthPriceTV);
        stdYearPriceTV = (TextView) findViewById(R.id.stdYearPriceTV);

        highYeartoMonthPriceTV = (TextView) findViewById(R.id.highYeartoMonthPriceTV);
        highYearPriceTV = (TextView) findViewById(R.id.highYearPriceTV);
        highMonthPriceTV = (TextView) findViewById(R.id.highMonthPriceTV);

        // Standard tiles run inline lookups, while family tiles share buyHighMontly and
        // buyHighYearly; both set the same selection state before buySubscription.
        stdMonthRL = (RelativeLayout) findViewById(R.id.stdMonthRL);
        stdMonthRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup walks the loaded SKUs for subIds[0]. If the store did not return that
                // id, the tap does nothing.
                if (mSkuDetailsList != null && mSkuDetailsList.size() >= 1) {
                    for (SkuDetails skuDetails : mSkuDetailsList) {
                        if (skuDetails.getSku().equals(subIds[0])) {
                            isHigh = false;
                            packageName = "1 Aylık";
                            skuName = skuDetails.getSku();
                            buySubscription(skuDetails);
                            logSpecial("aylik", "");
                            break;
                        }
                    }
                }
            }
        });
        stdYearRL = (RelativeLayout) findViewById(R.id.stdYearRL);
        stdYearRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSkuDetailsList != null && mSkuDetailsList.size() >= 1) {
                    for (SkuDetails skuDetails : mSkuDetailsList) {
                        if (skuDetails.getSku().equals(subIds[1])) {
                            isHigh = false;
                            packageName = "1 Yıllık";
                            skuName = skuDetails.getSku();
                            buySubscription(skuDetails);

                            logSpecial("yillik", "");
                            break;
                        }
                    }
                }
            }
        });

        // Two different views, highMonthlyRL and highMonthRL, start the same family monthly
        // purchase.
        highMonthlyRL = (RelativeLayout) findViewById(R.id.highMonthlyRL);
        highMonthlyRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyHighMontly();
            }
        });


        highMonthRL = (RelativeLayout) findViewById(R.id.highMonthRL);
        highMonthRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyHighMontly();
            }
        });
        highYearlyRL = (RelativeLayout) findViewById(R.id.highYearlyRL);
        highYearlyRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyHighYearly();
            }
        });

        highYearRL = (RelativeLayout) findViewById(R.id.highYearRL);
        highYearRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyHighYearly();
            }
        });


        // Users who already have SMS or family membership do not see the upgrade block or the
        // highMonthlyRL and highYearlyRL tiles. The highMonthRL and highYearRL tiles stay visible
        // either way.
        if (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily) {
            myPackageLL.setVisibility(View.GONE);
            highMonthlyRL.setVisibility(View.GONE);
            highYearlyRL.setVisibility(View.GONE);
        } else {
            myPackageLL.setVisibility(View.VISIBLE);
            highMonthlyRL.setVisibility(View.VISIBLE);
            highYearlyRL.setVisibility(View.VISIBLE);
        }

        // The two branches differ only in that the promotion branch logs a skip event and also
        // reveals the skip row, promo row and promo-code button.
        if (!LoginUser.getInstance().promotionDisplay) {

            TextView skipTV = (TextView) findViewById(R.id.skipTV);
            if (!showSkip) {
                skipTV.setVisibility(View.GONE);
                ImageView iconIV = (ImageView) findViewById(R.id.iconIV);
                iconIV.setVisibility(View.GONE);
            } else {
                skipTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LoginUser.getInstance().user.isSms()) {
                            goHomeMain();
                        } else {
                            goContact();
                        }
                    }
                });
            }
        } else {
            TextView skipTV = (TextView) findViewById(R.id.skipTV);
            if (!showSkip) {
                skipTV.setVisibility(View.GONE);
                ImageView iconIV = (ImageView) findViewById(R.id.iconIV);
                iconIV.setVisibility(View.GONE);
            } else {
                skipTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logFirebase("ilk_kayit_atla");
                        if (LoginUser.getInstance().user.isSms()) {
                            goHomeMain();
                        } else {
                            goContact();
                        }
                    }
                });
            }
            // These views are made visible only when promotionDisplay is set, so they appear just
            // in that case.
            skipLL.setVisibility(View.VISIBLE);
            promoLL.setVisibility(View.VISIBLE);
            Button goProBtn = (Button) findViewById(R.id.goProBtn);
            goProBtn.setVisibility(View.VISIBLE);
            goProBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToPromotion();
                }
            });
        }

        userTermTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTermRead(BaseActivity.TERMTYPE.USING);
            }
        });
        ppTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTermRead(BaseActivity.TERMTYPE.PRIVACYPOLICY);
            }
        });
        subsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTermRead(BaseActivity.TERMTYPE.SUBS);
            }
        });
    }


    /**
     * Same lookup as the standard tiles, but for subIds[2] with isHigh true. The log call comes
     * before buySubscription here, so it is recorded even when purchases are disabled.
     */
    private void buyHighMontly() {
        if (mSkuDetailsList != null && mSkuDetailsList.size() >= 1) {
            for (SkuDetails skuDetails : mSkuDetailsList) {
                if (skuDetails.getSku().equals(subIds[2])) {
                    isHigh = true;
                    packageName = "1 Aylık";
                    skuName = skuDetails.getSku();
                    logSpecial("aylik", "aile");
                    buySubscription(skuDetails);
                    break;
                }
            }
        }
    }

    private void buyHighYearly() {
        if (mSkuDetailsList != null && mSkuDetailsList.size() >= 1) {
            for (SkuDetails skuDetails : mSkuDetailsList) {
                if (skuDetails.getSku().equals(subIds[3])) {
                    isHigh = true;
                    packageName = "1 Yıllık";
                    skuName = skuDetails.getSku();
                    logSpecial("yillik", "aile");
                    buySubscription(skuDetails);
                    break;
                }
            }
        }
    }

    /**
     * Invoked by the billing client after launchBillingFlow. transactions may be null, for example
     * on cancel, which the first guard allows for.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> transactions) {
        // Every returned purchase is passed to adjustPurchased before the response code is
        // checked, so failed results are passed on as well.
        if (transactions != null && transactions.size() > 0) {
            for (Purchase purchase : transactions) {
                adjustPurchased(purchase);
            }
        }

        // On OK, at most one purchase is acknowledged: the first whose first SKU equals the
        // selected skuName, whose state is PURCHASED and which is not yet acknowledged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean foundForSKU = false;
            // Runs after the store answers the acknowledgement. paymentSuccess runs whatever that
            // answer is, and the log entry records it as OK or FAIL along with the store's debug
            // message.
            AcknowledgePurchaseResponseListener listener = billingResult1 -> {
                paymentSuccess();
                LogRequest logRequest = new LogRequest();
                logRequest.UserID = LoginUser.getInstance().userID;
                logRequest.Title = packageName;
                logRequest.Message = billingResult1.getDebugMessage();
                logRequest.Status = billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK ? "OK" : "FAIL";

                if (AppController.getInstance().isDebugMode) {
                    System.out.println("setPncLog start");
                }
                AppController.getInstance().service.setPncLog(logRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        if (AppController.getInstance().isDebugMode) {
                            System.out.println("setPncLog back");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });

            };
            // A purchase for another SKU, a pending purchase or one already acknowledged is
            // skipped, so foundForSKU stays false for it.
            for (Purchase purchase : transactions) {
                if (purchase.getSkus().get(0).equals(skuName) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        foundForSKU = true;
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                        break;
                    }
                }
            }

            // When nothing needed acknowledging, for example a purchase already acknowledged, the
            // backend registration still happens right away without the acknowledgement log.
            if (!foundForSKU) {
                paymentSuccess();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            billingCanceled(billingResult.getDebugMessage());
        } else {
            billingCanceled(billingResult.getDebugMessage());
        }
    }


    /**
     * An empty store message is replaced with the cancelled_package string resource, so the
     * warning never shows blank text.
     */
    private void billingCanceled(String msg) {
        if (msg.length() <= 0) {
            msg = mActivity.getResources().getString(R.string.cancelled_package);
        }
        showInfo(msg, "", BaseActivity.TYPE.WARNING, "");
    }

    /**
     * Derives the plan period from packageName, which is why the tile handlers must set it before
     * buying.
     */
    private void paymentSuccess() {

        // Example: packageName "1 Aylık" lowercases to "1 aylık", which contains "aylık", giving
        // "aylik"; "1 Yıllık" matches neither spelling and gives "yillik".
        payLogSpecial((packageName.toLowerCase().contains("aylik") || packageName.toLowerCase().contains("aylık")) ? "aylik" : "yillik", isHigh ? "aile" : "");
        PackagePurchaseRequest req = new PackagePurchaseRequest();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        req.Package = packageName;
        // Example: a family monthly purchase (isHigh true, "1 Aylık") sends familyMontly, "90.99";
        // a standard yearly one sends stdYearly, "349.99 TL".
        req.PackagePrice = (packageName.toLowerCase().contains("aylik") || packageName.toLowerCase().contains("aylık")) ? (isHigh ? familyMontly : stdMontly) : (isHigh ? familyYearly : stdYearly);
        req.ExchangeRate = 0;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("extUserPackagePurchaseByJwt start");
        }
        // isExOrStd picks the token-based endpoint; otherwise the plain endpoint gets the same
        // request, and both callbacks behave the same.
        if (LoginUser.getInstance().isExOrStd) {

            AppController.getInstance().service.extUserPackagePurchaseByJwt(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("extUserPackagePurchaseByJwt back");
                    }

                    String responseText = baseResponse.Result.ResponseText;

                    // The label passed on gets an " aile" suffix for family plans, for example "1
                    // Yıllık aile".
                    purchaseBack(packageName + (isHigh ? " aile" : ""));
                    setInsiderPurchaseInfo(packageName + (isHigh ? " aile" : ""), req.PackagePrice);
                    // Family plans first register the family package, and callMembershipInfo runs
                    // only if that succeeds; standard plans refresh membership at once.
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

        } else {

            AppController.getInstance().service.extUserPackagePurchase(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("extUserPackagePurchaseByJwt back");
                    }

                    String responseText = baseResponse.Result.ResponseText;

                    purchaseBack(packageName + (isHigh ? " aile" : ""));
                    setInsiderPurchaseInfo(packageName + (isHigh ? " aile" : ""), req.PackagePrice);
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

    /**
     * Shared by both membership endpoints. It stores the returned SMS and family flags on the
     * logged-in user, then leaves the screen by the same rules as the close button.
     */
    private void callMembershipInfoSuccess(SendSMSResponse sendSMSResponse) {
        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt back");
        }

        // The SMS flag is updated before it is read below, so a purchase that granted SMS leads to
        // the home screen rather than contact setup.
        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());
        LoginUser.getInstance().setSendSMS(sendSMSResponse, false);
        dismissDialog();

        if (!showSkip) {
            mActivity.onBackPressed();
        } else {
            if (LoginUser.getInstance().user.isSms()) {
                goHomeMain();
            } else {
                goContact();
            }
        }
    }

    /**
     * IsSubscription is taken from isBraleniaUser on the current user, not from the purchase just
     * made.
     */
    private void callMembershipInfo() {
        UserSpecialRequest req = new UserSpecialRequest();
        req.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt start");
        }
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.isSendSMSByJwt(req, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    callMembershipInfoSuccess(sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    // If the membership query fails, the user is still marked as having SMS,
                    // because a purchase has already been recorded, and the screen stays open with
                    // the dialog dismissed.
                    LoginUser.getInstance().user.setSms(true, false);
                    dismissDialog();
                }
            });
        } else {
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


    @Override
    public void onBackPressed() {
        if (!showSkip) {
            // The logged event depends on whether the user already has SMS or family membership.
            if (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily) {
                logFirebase("ilk_kayit_geri");
            } else {
                logFirebase("aile_uyelik_upsell_geri");
            }
            // The parent's back handling runs only in the non-skip mode; in skip mode the screen
            // is left through navigation instead.
            super.onBackPressed();
        } else {
            logFirebase("ilk_kayit_atla");
            if (LoginUser.getInstance().user.isSms()) {
                goHomeMain();
            } else {
                goContact();
            }
        }
    }

    /**
     * Returns silently until billing setup has succeeded. The result of the flow arrives later in
     * onPurchasesUpdated, not here.
     */
    private void buySubscription(SkuDetails details) {
        if (!isEnableButton) {
            return;
        }

        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();

        mBillingClient.launchBillingFlow(this, mBillingFlowParams);
    }

    /**
     * Registers the buyer for the family package. On SUCCESS it continues to callMembershipInfo;
     * otherwise it shows an error tagged with the endpoint name.
     */
    private void addFamilyMember() {
        showDialog();
        FamilyRequest req = new FamilyRequest();
        req.IsFamilyPackage = 1;
        req.IsSendSms = 0;
        // Uses 0 for token-based users and 1 for others, mirroring the endpoint choice below.
        req.IsPanicButtonUser = LoginUser.getInstance().isExOrStd ? 0 : 1;
        req.UserID = LoginUser.getInstance().userID;
        req.ParentId = 0;

        String phone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        // A leading zero is dropped: "05321234567" becomes "5321234567". An empty number stays
        // empty, because the length check runs before charAt.
        req.MobilePhone = (phone.length() > 0 && phone.charAt(0) == '0') ? phone.substring(1, phone.length()) : phone;


        if (AppController.getInstance().isDebugMode) {
            System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt start");
        }
        if (LoginUser.getInstance().isExOrStd) {

            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    }

                    // The progress dialog is dismissed before the status check, so the error info
                    // on a non-SUCCESS reply appears with no dialog behind it.
                    if (mActivity != null) {
                        mActivity.dismissDialog();
                    }
                    // Status must be exactly "SUCCESS"; any other value shows ResponseText as an
                    // error and stops the chain.
                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        callMembershipInfo();
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                }
            });
        } else {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    }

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
     * Logs the promo-code event and opens PromotionDialogActivity on top of this screen; this
     * activity stays in the stack.
     */
    private void goToPromotion() {
        logFirebase("ilk_kayit_promosyon_kodu_gir");
        Intent i = new Intent(mActivity, PromotionDialogActivity.class);
        mActivity.startActivity(i);
    }

    /**
     * Records the video tap through logFirebase, an adjust event and an Insider event before
     * opening the video dialog.
     */
    private void goToYoutube() {
        logFirebase("ne_fayda_saglar");
        sendAdjustEvent("mawcxj", "", "", 0.0);
        Insider.Instance.tagEvent("ne_fayda_saglar_videosu").build();
        startActivity(new Intent(this, YoutubeDialogActivity.class));
    }
}
