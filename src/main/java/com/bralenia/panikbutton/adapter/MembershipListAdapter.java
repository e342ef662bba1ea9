/*
 * Builds a fixed nine-row first-membership offer screen for a list view: a header row with the
 * plan offer, two static information rows, four bullet rows, a video row and a row with promotion
 * and skip links. The only state is isFamily, which selects the header's texts and icon and which
 * monthly purchase its try button starts on the dialog activity. Switching the plan in the header
 * flips isFamily and calls notifyDataSetChanged so the list redraws with the other plan's texts.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.membership.FirstMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;

public class MembershipListAdapter extends BaseAdapter {

    private Context mContext;
    private FirstMembershipDialogActivity firstMembershipDialogActivity;
    private int dpHeight;
    /**
     * false shows the standard offer, true the family offer; set from the constructor and toggled
     * by the header's change-package control.
     */
    private Boolean isFamily = false;
    private LayoutInflater mInflater;


    public MembershipListAdapter(Context context, FirstMembershipDialogActivity firstMembershipDialogActivity, int dpHeight,boolean isFamily ) {
        mContext = context;
        this.dpHeight = dpHeight;
        this.firstMembershipDialogActivity = firstMembershipDialogActivity;
        this.isFamily = isFamily;
        this.mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Rows: 0 header, 1 and 2 static layouts, 3 to 6 bullets, 7 video, 8 skip. getView's final
        // else covers positions 3 to 6.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexed by position minus 3, so the four entries fill rows 3 to 6 in order.
     */
    private String[] details= {"Acme Mobil Panik Butonuna tıkladıktan sonra sizi hemen arayalım, acil yardım ekiplerinizi bulunduğunuz yere yönlendirelim.",
            "Uygulamaya tanımladığınız yakınlarınıza da hemen konum bilginizi iletelim.",
            "Panik durumu sonlanana kadar konumunuzu birlikte canlı olarak takip edip güvende olduğunuzdan emin olalım.",
            "Deprem anında da uygulamanın el feneri ve düdük sesi özelliğini kullanabilir, konum bilginizi paylaşabilirsiniz."};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused, so each redraw rebuilds
        // the row from the current state.
        View vi= null;
        if(position == 0){
            vi = mInflater.inflate(R.layout.cell_first_membership, null);
            RelativeLayout backRL = (RelativeLayout) vi.findViewById(R.id.backRL);
            RelativeLayout tryItRL = vi.findViewById(R.id.tryItRL);
            tryItRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the monthly purchase is offered from this row: buyStdMontly for
                    // standard, buyHighMontly for family.
                    if(!isFamily)
                        firstMembershipDialogActivity.buyStdMontly();
                    else
                        firstMembershipDialogActivity.buyHighMontly();

                }
            });
            // The header's height is fixed to the dpHeight passed in by the activity and it fills
            // the full width.
            backRL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dpHeight));
            TextView changePackageTV = vi.findViewById(R.id.changePackageTV);
            TextView packageDetailTV = vi.findViewById(R.id.packageDetailTV);
            TextView priceDetailTV = vi.findViewById(R.id.priceDetailTV);
            TextView priceTV = vi.findViewById(R.id.priceTV);
            ImageView changePackageIV = vi.findViewById(R.id.changePackageIV);

            LinearLayout changePackageLL = vi.findViewById(R.id.changePackageLL);
            changePackageLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Flips the plan; notifyDataSetChanged makes the list call getView again,
                        // and since rows are rebuilt from state the header then shows the other
                        // plan.
                        isFamily =  (isFamily ? false:true);
                        notifyDataSetChanged();
                        }
            });

            // Each branch sets the price, the package and price details, the icon, and a label
            // naming the other plan as the switch target.
            if(!isFamily){
                priceTV.setText(vi.getResources().getText(R.string.pricemonth_package));
                packageDetailTV.setText(vi.getResources().getText(R.string.individual_package_detail));
                priceDetailTV.setText(vi.getResources().getText(R.string.individual_price_package_detail));
                changePackageIV.setImageDrawable(vi.getResources().getDrawable(R.mipmap.kisiler_secili));
                changePackageTV.setText(vi.getResources().getText(R.string.family_change_package));

            }else {
                priceTV.setText(vi.getResources().getText(R.string.price_family_month_package));
                packageDetailTV.setText(vi.getResources().getText(R.string.family_package_detail));
                priceDetailTV.setText(vi.getResources().getText(R.string.family_price_package_detail));
                changePackageTV.setText(vi.getResources().getText(R.string.individual_change_package));

                changePackageIV.setImageDrawable(vi.getResources().getDrawable(R.mipmap.orangeicon));
            }

        }
        else if (position == 1){
            vi = mInflater.inflate(R.layout.cell_itunes_info, null);
        }
        else if (position == 2){
            vi = mInflater.inflate(R.layout.cell_how_to_work, null);
        }
        else if (position == 8){
            vi = mInflater.inflate(R.layout.cell_skip, null);
            TextView titleTV = vi.findViewById(R.id.titleTV);
            TextView skipTV = vi.findViewById(R.id.skipTV);
            // The title link is forced visible and opens the promotion screen.
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstMembershipDialogActivity.goToPromotion();
                }
            });
            skipTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same routing as the other skip and close controls: isSms users go to the
                    // home screen, others to contacts.
                    if(LoginUser.getInstance().user.isSms())
                        firstMembershipDialogActivity.goHomeMain();
                        else
                        firstMembershipDialogActivity.goContact();
                }
            });
        }
        else if (position == 7){
            vi = mInflater.inflate(R.layout.cell_youtube, null);
            RelativeLayout goYoutubeBtn = vi.findViewById(R.id.goYoutubeBtn);
            goYoutubeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                       firstMembershipDialogActivity.goToYoutube();
                }
            });
        }
        else {
            vi = mInflater.inflate(R.layout.cell_bullet_text, null);
            TextView detailTV = vi.findViewById(R.id.detailTV);
            // For position 5 this reads details[2], the third bullet.
            detailTV.setText(details[position-3]);
        }
        return vi;
    }
}
