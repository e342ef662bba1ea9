/*
 * Builds the settings menu rows from LoginUser and AppController state rather than from the string
 * list passed to the constructor. A family owner, meaning isFamily is true and parentId is at most
 * 0, gets one extra family-members row at position 3, which moves every later row down by one.
 * getCount and getCells compute this offset the same way and must stay in step. Row 0 is a
 * membership summary, the last two rows are logout and a web banner, and the rest are
 * icon-and-title entries.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.Subscription;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LayoutInflater inflater;

    public SettingsAdapter(Context context, ArrayList<String> arrays) {
        super(context, 0, arrays);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Worked example: a family owner gets 9 + 1 = 10 rows, and any other user gets 9.
        int addCell = 0;
        if (LoginUser.getInstance().isFamily && LoginUser.getInstance().parentId <= 0) {
            addCell = 1;
        }
        return 9 + addCell;
    }

    @Override
    public String getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getCells(position, convertView, parent);
    }

    public View getCells(final int position, View convertView, ViewGroup parent) {
        String packageMem = LoginUser.getInstance().packageMem;
        ArrayList<Subscription> userSubscriptions = LoginUser.getInstance().userSubscriptions;
        BraleniaPanikUser user = LoginUser.getInstance().user;
        // family owners get an extra "family members" row
        int addCell = 0;
        // Same rule as getCount; for a family owner, logout moves from position 7 to 8 and the
        // banner from 8 to 9.
        if (LoginUser.getInstance().isFamily && LoginUser.getInstance().parentId <= 0) {
            addCell = 1;
        }

        View cell;
        ImageView iconIV;
        TextView titleTV;
        if (position == 0) { // my membership detail or new
            cell = inflater.inflate(R.layout.cell_my_membership, null);
            LinearLayout membershipBackLL = (LinearLayout)cell.findViewById(R.id.membershipBackLL);
            TextView membershipTitleTV = (TextView)cell.findViewById(R.id.membershipTitleTV);
            TextView membershipDetailTV = (TextView)cell.findViewById(R.id.membershipDetailTV);
            // Family owners get the pale background and tangerine title, and all other users get
            // the blue background and sky-blue title.
            if (LoginUser.getInstance().parentId <= 0 && LoginUser.getInstance().isFamily) {
                membershipBackLL.setBackground(cell.getResources().getDrawable(R.drawable.pale_corner_background));
                membershipTitleTV.setTextColor(cell.getResources().getColor(R.color.tangerine));
            } else {
                membershipBackLL.setBackground(cell.getResources().getDrawable(R.drawable.blue_corner_background));
                membershipTitleTV.setTextColor(cell.getResources().getColor(R.color.sky_blue));
            }
            // English title and message are shown when getLang returns "en"; any other language
            // shows the Turkish pair.
            if (new BraleniaAppData().getLang(context).equals("en")) {
                membershipTitleTV.setText(LoginUser.getInstance().messageTitleEN);
                membershipDetailTV.setText(LoginUser.getInstance().messageEN);
            } else {
                membershipTitleTV.setText(LoginUser.getInstance().messageTitleTR);
                membershipDetailTV.setText(LoginUser.getInstance().messageTR);
            }
        } else if (position == 7 + addCell) { // logout
            cell = inflater.inflate(R.layout.cell_logout, null);
        } else if (position == 8 + addCell) {// banner
            cell = inflater.inflate(R.layout.cell_banner, null);
            ImageView bannerIconIV = (ImageView)cell.findViewById(R.id.iconIV);
            WebView bannerWV = (WebView)cell.findViewById(R.id.bannerWV);
            Button goToBannerBtn = (Button)cell.findViewById(R.id.goToBannerBtn);
            goToBannerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    goToBanner();
                }
            });

            // Wide viewport together with overview mode scales the loaded page to fit the WebView
            // width.
            bannerWV.getSettings().setUseWideViewPort(true);
            bannerWV.getSettings().setLoadWithOverviewMode(true);

            if (AppController.getInstance().bannerURL != null && AppController.getInstance().bannerURL.length() > 0) {
                bannerIconIV.setVisibility(View.GONE);
                bannerWV.loadUrl(AppController.getInstance().bannerURL);
            } else {
                // With no banner URL the row is hidden but still counted by getCount, so the
                // banner position stays occupied.
                cell.setVisibility(View.GONE);
            }
        } else {// normal
            cell = inflater.inflate(R.layout.cell_settings, null);
            iconIV = (ImageView)cell.findViewById(R.id.iconIV);
            titleTV = (TextView)cell.findViewById(R.id.titleTV);

            if (position == 1) { // my info
                iconIV.setImageResource(R.mipmap.kisiselbilgilerim);
                titleTV.setText("Kişisel Bilgilerim");
            } else if (position == 2) { // membership
                iconIV.setImageResource(R.mipmap.hesab_m);
                titleTV.setText("Hesabım & Üyelik Paketim");
            } else if (addCell > 0 && position == 3) { // member list
                iconIV.setImageResource(R.mipmap.aileuyelerim);
                titleTV.setText("Aile Üyelerim");
            } else if (position == 3 + addCell) { // health
                iconIV.setImageResource(R.mipmap.health_info);
                titleTV.setText("Sağlık Bilgilerim");
            } else if (position == 4 + addCell) { // contacts
                iconIV.setImageResource(R.mipmap.kisilerim);
                titleTV.setText("Kişilerim");
            } else if (position == 5 + addCell) { // help
                iconIV.setImageResource(R.mipmap.yardim_copy);
                titleTV.setText("Yardım");
            } else if (position == 6 + addCell) { // suggest friend
                iconIV.setImageResource(R.mipmap.kisi_ekle);
                titleTV.setText("Arkadaşına Tavsiye Et");
            }
        }

        return cell;
    }

    public void goToBanner() {
        // Fixed fallback address, used when bannerURLDesc is null or empty.
        String url = "https://www.securityco.example";
        if (AppController.getInstance().bannerURLDesc != null && AppController.getInstance().bannerURLDesc.length() > 0) {
            url = AppController.getInstance().bannerURLDesc;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // context may not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }
}
