/*
 * Shows the signed-in user's membership details from the shared LoginUser singleton, with routes
 * to the upgrade screen, to the store's subscription page and to a banner. onCreate inflates the
 * layout and wires the upgrade row once. onResume calls setUI each time the screen returns, so
 * styling, package text, messages and the banner are rebuilt from whatever LoginUser and
 * AppController hold at that moment. Taps are logged through logFirebase before they navigate, and
 * closing goes through onBackPressed so that it is logged too.
 */
package com.bralenia.panikbutton.membership;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;
import com.useinsider.insider.Insider;

public class MyMembershipDialogActivity extends BaseActivity {

    private LinearLayout upgradeLL;
    private String packageName = "com.bralenia.panikbutton";
    private String sku = "mySku";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_my_membership);
        // Runs after setContentView so that the window now holding the layout fills the screen in
        // both width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isLL = false;

        upgradeLL = findViewById(R.id.upgradeLL);
        upgradeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logFirebase("hesabim_paket_yukselt");
                goToMembership();
            }
        });
    }

    private void goToMembership(){
        Intent intent = new Intent(mActivity, HomeMembershipDialogActivity.class);
        intent.putExtra("showSkip", false);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setUI runs here rather than in onCreate so that values changed while this screen was
        // hidden show up on return; each run re-registers the click listeners, which replaces the
        // earlier ones.
        setUI();
    }

    private void setUI() {

        LinearLayout bannerLL = findViewById(R.id.bannerLL);
        RelativeLayout membershipBackLL = findViewById(R.id.membershipBackLL);
        LinearLayout upgradeLL = findViewById(R.id.upgradeLL);
        RelativeLayout priceRL = findViewById(R.id.priceRL);
        LinearLayout sellerLL = findViewById(R.id.sellerLL);

        TextView packageTypeTV = findViewById(R.id.packageTypeTV);
        TextView packageDescTV = findViewById(R.id.packageDescTV);
        TextView priceTV = findViewById(R.id.priceTV);
        TextView membershipTitleTV = findViewById(R.id.membershipTitleTV);
        TextView membershipDetailTV = findViewById(R.id.membershipDetailTV);
        ImageButton closeBtn = findViewById(R.id.closeBtn);

        // Family users get no upgrade row; this lookup finds the same view that the upgradeLL
        // field holds.
        if(LoginUser.getInstance().isFamily){
            upgradeLL.setVisibility(View.GONE);
        }

        // Family users with no positive parentId get the tangerine styling, for example parentId 0
        // with isFamily true; every other case gets the blue styling, including a family user with
        // parentId 5.
        if(LoginUser.getInstance().parentId <= 0 && LoginUser.getInstance().isFamily) {
            membershipBackLL.setBackground(getResources().getDrawable(R.drawable.pale_corner_background));
            membershipTitleTV.setTextColor(getResources().getColor(R.color.tangerine));
            priceRL.setBackground(getResources().getDrawable(R.drawable.light_peach_corner_background));
        }else{
            membershipBackLL.setBackground(getResources().getDrawable(R.drawable.blue_corner_background));
            membershipTitleTV.setTextColor(getResources().getColor(R.color.sky_blue));
            priceRL.setBackground(getResources().getDrawable(R.drawable.very_blue_corner_background));
        }

        // sellerLL, which holds the price, stays visible only when packageMem names a known period
        // and packagePrice is non-empty; a null or empty package, an unmatched package or an empty
        // price hides it.
        if(LoginUser.getInstance().packageMem != null && !LoginUser.getInstance().packageMem.equals("")){
            // toLowerCase uses the device locale, so the same uppercase word can lower to either
            // the dotted or the dotless spelling; both forms are checked here and in the yearly
            // branch.
            if(LoginUser.getInstance().packageMem.toLowerCase().contains("aylık") || LoginUser.getInstance().packageMem.toLowerCase().contains("aylik")){
                packageTypeTV.setText("Aylık Üyelik");
                // A price containing 44.99 picks the three-month renewal text instead of the
                // monthly one, while the package label stays the same.
                if(LoginUser.getInstance().packagePrice != null && LoginUser.getInstance().packagePrice.contains("44.99"))
                    packageDescTV.setText("Her üç ayda bir yenilenir");
                else
                    packageDescTV.setText("Her ay yenilenir");

                if(LoginUser.getInstance().packagePrice != null && LoginUser.getInstance().packagePrice.length() > 0){
                    priceTV.setText(LoginUser.getInstance().packagePrice);
                }else{
                    sellerLL.setVisibility(View.GONE);
                }
            }
            else if(LoginUser.getInstance().packageMem.toLowerCase().contains("yıllık") || LoginUser.getInstance().packageMem.toLowerCase().contains("yillik")){
                packageTypeTV.setText("Yıllık Üyelik");
                packageDescTV.setText("Her yıl yenilenir");

                if(LoginUser.getInstance().packagePrice != null && LoginUser.getInstance().packagePrice.length() > 0){
                    priceTV.setText(LoginUser.getInstance().packagePrice);
                }else{
                    sellerLL.setVisibility(View.GONE);
                }
            }
            else{
                sellerLL.setVisibility(View.GONE);
            }

        }else{
            sellerLL.setVisibility(View.GONE);
        }

        BraleniaAppData braleniaAppData = new BraleniaAppData();
        String lang = braleniaAppData.getLang(mContext);

        // Any language code other than en, including an empty one, falls back to the TR texts.
        if(lang.equals("en")){
            membershipTitleTV.setText(LoginUser.getInstance().messageTitleEN);
            membershipDetailTV.setText(LoginUser.getInstance().messageEN);
        }else{
            membershipTitleTV.setText(LoginUser.getInstance().messageTitleTR);
            membershipDetailTV.setText(LoginUser.getInstance().messageTR);
        }

        ImageView iconIV = findViewById(R.id.iconIV);
        WebView bannerWV = findViewById(R.id.bannerWV);
        bannerWV.getSettings().setUseWideViewPort(true);
        bannerWV.getSettings().setLoadWithOverviewMode(true);
        Button goToBannerBtn = findViewById(R.id.goToBannerBtn);
        goToBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBanner();
            }
        });

        // A non-empty bannerURL swaps the icon for the web view and loads the page; with no URL
        // the whole banner row is hidden, so the click listener set on it below cannot fire.
        if(AppController.getInstance().bannerURL != null && AppController.getInstance().bannerURL.length() > 0){
            iconIV.setVisibility(View.GONE);
            bannerWV.setVisibility(View.VISIBLE);
            bannerWV.loadUrl(AppController.getInstance().bannerURL);
        }else{
            bannerLL.setVisibility(View.GONE);
        }

        bannerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBanner();
            }
        });

        LinearLayout cancelLL = findViewById(R.id.cancelLL);
        cancelLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the cancel tap with Adjust and Insider before the store page is opened.
                BaseActivity.sendAdjustEvent("bh0i9v","","",0.0);
                Insider.Instance.tagEvent("uyelik_iptal").build();
                openPlaystoreAccount();
            }
        });

        // Closing through onBackPressed rather than finish means the close button is logged the
        // same way as the system back key.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    private void openPlaystoreAccount() {

        logFirebase("hesabim_uyelik_iptal");
        final String url = "https://play.google.com/store/account/subscriptions";

        try {
            // Opens the store's subscription management page in whatever app handles the link;
            // NEW_TASK starts that app in its own task.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(i);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Logged before super.onBackPressed, which finishes the screen.
        logFirebase("hesabim_kapat");
        super.onBackPressed();
    }

}
