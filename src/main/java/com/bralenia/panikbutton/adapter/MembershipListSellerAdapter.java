/*
 * Builds a fixed nine-row list for the first-membership sales screen and sends row taps back to
 * the hosting FirstMembershipSellerDialogActivity. Row 0 is the offer card. Its price texts and
 * its buy action are both chosen by matching the activity's deepLink field against DeepLink
 * values. Rows 1 and 2 are static layouts, rows 3 to 6 show the bundled detail texts, row 7 opens
 * a video and row 8 offers promotion or skip. The constructor's deepLink string is used only when
 * calling goToPromotion from row 8. Each getView call inflates a new row and ignores convertView.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.membership.FirstMembershipSellerDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.DeepLink;
import com.bralenia.panikbutton.utilityclasses.Prices;

public class MembershipListSellerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Host activity with two roles: it supplies the deepLink field that selects prices and
     * purchases, and it receives every navigation and buy call made from row taps.
     */
    private FirstMembershipSellerDialogActivity firstMembershipSellerDialogActivity;
    /**
     * Passed straight to RelativeLayout.LayoutParams as the height of the offer card's background
     * in row 0.
     */
    private int dpHeight;
    private String deepLink;
    /**
     * Texts for the bullet rows at positions 3 to 6, read as details[position - 3]; the array must
     * hold exactly as many entries as there are positions in that range.
     */
    private String[] details = {"Guardia Mobil Panik Butonuna tıkladıktan sonra sizi hemen arayalım, acil yardım ekiplerinizi bulunduğunuz yere yönlendirelim.", "Uygulamaya tanımladığınız yakınlarınıza da hemen konum bilginizi iletelim.", "Panik durumu sonlanana kadar konumunuzu birlikte canlı olarak takip edip güvende olduğunuzdan emin olalım.", "Deprem anında da uygulamanın el feneri ve düdük sesi özelliğini kullanabilir, konum bilginizi paylaşabilirsiniz."};

    public MembershipListSellerAdapter(Context c, FirstMembershipSellerDialogActivity firstMembershipSellerDialogActivity, int dpHeight, String deepLink) {
        this.mContext = c;
        this.dpHeight = dpHeight;
        this.firstMembershipSellerDialogActivity = firstMembershipSellerDialogActivity;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.deepLink = deepLink;
    }

    @Override
    public int getCount() {
        // Fixed at 9 to match positions 0 to 8 handled in getView; changing it means changing the
        // position branches and the details array together.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from position alone, so no position has a data object and an empty string
        // is returned for all of them.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View cellView;
        if (position == 0) {
            cellView = mInflater.inflate(R.layout.cell_first_membership, null);
            RelativeLayout backRL = (RelativeLayout)cellView.findViewById(R.id.backRL);
            RelativeLayout tryItRL = (RelativeLayout)cellView.findViewById(R.id.tryItRL);
            tryItRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    handleBuyButtonClick();
                }
            });

            // Replacing the layout params gives the card full width and the height supplied by the
            // caller.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, dpHeight);
            backRL.setLayoutParams(lp);

            TextView changePackageTV = (TextView) cellView.findViewById(R.id.changePackageTV);
            TextView packageDetailTV = (TextView) cellView.findViewById(R.id.packageDetailTV);
            TextView priceDetailTV = (TextView) cellView.findViewById(R.id.priceDetailTV);
            TextView priceTV = (TextView) cellView.findViewById(R.id.priceTV);
            LinearLayout changeLL = (LinearLayout)cellView.findViewById(R.id.changePackageLL);
            // The change-package link from the shared cell layout is hidden on this screen.
            changeLL.setVisibility(View.GONE);
            // Fills the price, package and price-detail texts from the activity's current
            // deepLink.
            handlePrices(cellView, priceTV, packageDetailTV, priceDetailTV);
        } else if (position == 1) {
            cellView = mInflater.inflate(R.layout.cell_itunes_info, null);
        } else if (position == 2) {
            cellView = mInflater.inflate(R.layout.cell_how_to_work, null);
        } else if (position == 7) {
            cellView = mInflater.inflate(R.layout.cell_youtube, null);
            RelativeLayout goYoutubeBtn = (RelativeLayout) cellView.findViewById(R.id.goYoutubeBtn);
            goYoutubeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    firstMembershipSellerDialogActivity.goToYoutube();
                }
            });
        } else if (position == 8) {
            cellView = mInflater.inflate(R.layout.cell_skip, null);
            TextView titleTV = (TextView) cellView.findViewById(R.id.titleTV);
            TextView skipTV = (TextView) cellView.findViewById(R.id.skipTV);
            titleTV.setVisibility(View.VISIBLE);

            titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    firstMembershipSellerDialogActivity.goToPromotion(deepLink);
                }
            });

            skipTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Skip destination depends on the logged-in user's isSms flag: goHomeMain when
                    // it is set, goContact otherwise.
                    if (LoginUser.getInstance().user.isSms()) {
                        firstMembershipSellerDialogActivity.goHomeMain();
                    } else {
                        firstMembershipSellerDialogActivity.goContact();
                    }
                }
            });
        } else {
            cellView = mInflater.inflate(R.layout.cell_bullet_text, null);
            TextView detailTV = (TextView)cellView.findViewById(R.id.detailTV);
            // Only positions 3 to 6 reach this branch, because 0, 1, 2, 7 and 8 are handled above;
            // for example position 5 shows details[2].
            detailTV.setText(details[position - 3]);
        }

        return cellView;
    }

    /**
     * Compares the activity's deepLink with each DeepLink value in turn. The six plain package
     * values each call their matching buy method on the activity, and the two promo-code values
     * open PromotionDialogActivity instead. A value that matches none of them does nothing.
     */
    private void handleBuyButtonClick() {
        String deepLink = firstMembershipSellerDialogActivity.deepLink;
        if (deepLink.equals(DeepLink.membership1Month.toString())) {
            // 1 ay
            firstMembershipSellerDialogActivity.buyStdMontly();
        } else if (deepLink.equals(DeepLink.membership6Month.toString())) {
            // 6 ay
            firstMembershipSellerDialogActivity.buyStdMontly6();
        } else if (deepLink.equals(DeepLink.membership1Year.toString())) {
            // 1 yil
            firstMembershipSellerDialogActivity.buyStdYearly();
        } else if (deepLink.equals(DeepLink.membership1MonthFamily.toString())) {
            // FAMILY
            firstMembershipSellerDialogActivity.buyFamilyMontly();
        } else if (deepLink.equals(DeepLink.membership6MonthFamily.toString())) {
            firstMembershipSellerDialogActivity.buyFamilyMontly6();
        } else if (deepLink.equals(DeepLink.membership1YearFamily.toString())) {
            firstMembershipSellerDialogActivity.buyFamilyYearly();
        } else if (deepLink.equals(DeepLink.membershipPromoCode1YearFamily.toString())) {
            if (deepLink != null && !deepLink.equals("")) {
                // The intent is sent only when the value also equals this literal name, in
                // addition to matching the enum's toString above.
                if (deepLink.equals("membershipPromoCode1YearFamily")) {
                    Intent i = new Intent(mContext, PromotionDialogActivity.class);
                    i.putExtra("deepLinkValue", "membershipPromoCode1YearFamily");
                    // mContext may be any Context, and starting an activity from a non-Activity
                    // context requires FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        } else if (deepLink.equals(DeepLink.membershipPromoCode.toString())) {
            if (deepLink != null && !deepLink.equals("")) {
                if (deepLink.equals("membershipPromoCode")) {
                    Intent i = new Intent(mContext, PromotionDialogActivity.class);
                    // The plain promo code passes the literal text "null" as deepLinkValue,
                    // whereas the family-year promo passes its own name.
                    i.putExtra("deepLinkValue", "null");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        }
    }

    /**
     * Sets the three texts of the offer card from the activity's deepLink. Each label joins a
     * Prices value with a period suffix, for example Prices.Monthly6 followed by " / 6 Ay". An
     * unmatched value leaves whatever text the layout already holds.
     */
    private void handlePrices(View view, TextView priceTV, TextView packageDetailTV, TextView priceDetailTV) {
        String deepLink = firstMembershipSellerDialogActivity.deepLink;
        if (deepLink.equals(DeepLink.membership1Month.toString())) {
            // 1 ay
            priceTV.setText(Prices.Monthly.toString() + " / 1 Ay");
            packageDetailTV.setText(view.getResources().getText(R.string.individual_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.individual_package_detail_1month));
        } else if (deepLink.equals(DeepLink.membership6Month.toString())) {
            // 6 ay
            priceTV.setText(Prices.Monthly6.toString() + " / 6 Ay");
            packageDetailTV.setText(view.getResources().getText(R.string.individual_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.individual_package_detail_6month));
        } else if (deepLink.equals(DeepLink.membership1Year.toString())) {
            // 1 yil
            priceTV.setText(Prices.Yearly.toString() + " / 1 Yıl");
            packageDetailTV.setText(view.getResources().getText(R.string.individual_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.individual_package_detail_1year));
        } else if (deepLink.equals(DeepLink.membership1MonthFamily.toString())) {
            // FAMILY monthly
            priceTV.setText(Prices.MonthlyFamily.toString() + " / 1 Ay");
            packageDetailTV.setText(view.getResources().getText(R.string.family_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.family_package_detail_1month));
        } else if (deepLink.equals(DeepLink.membership6MonthFamily.toString())) {
            // FAMILY 6
            priceTV.setText(Prices.Monthly6Family.toString() + " / 6 Ay");
            packageDetailTV.setText(view.getResources().getText(R.string.family_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.family_package_detail_6month));
        } else if (deepLink.equals(DeepLink.membership1YearFamily.toString())) {
            // FAMILY yearly
            priceTV.setText(Prices.YearlyFamily.toString() + " / 1 Yıl");
            packageDetailTV.setText(view.getResources().getText(R.string.family_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.family_package_detail_1year));
        } else if (deepLink.equals(DeepLink.membershipPromoCode1YearFamily.toString())) {
            // Both promo-code values show the same yearly family price and texts as
            // membership1YearFamily.
            priceTV.setText(Prices.YearlyFamily.toString() + " / 1 Yıl");
            packageDetailTV.setText(view.getResources().getText(R.string.family_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.family_package_detail_1year));
        } else if (deepLink.equals(DeepLink.membershipPromoCode.toString())) {
            priceTV.setText(Prices.YearlyFamily.toString() + " / 1 Yıl");
            packageDetailTV.setText(view.getResources().getText(R.string.family_package_detail));
            priceDetailTV.setText(view.getResources().getText(R.string.family_package_detail_1year));
        }
    }
}
