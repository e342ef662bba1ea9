/*
 * Builds a fixed six-row membership purchase screen for a list view, with each row inflated on
 * demand by getView: a close row, a plan picker, three feature rows and a closing row with the
 * trial text, video, promotion and skip actions. The picker keeps two pieces of adapter state,
 * isFamily (standard or family plan) and isMonth (0 monthly, 1 six-monthly, 2 yearly), which
 * toggleClick and selectMemberShip update and setSTDOrFamily renders into the picker. The buy
 * button reads that state to pick one of six purchase calls on the dialog activity. The closing
 * row reads the same state once, when it is inflated, to build its price sentence. Picker views
 * are looked up lazily and cached in fields on first use.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;

public class HomeMembershipListAdapter extends BaseAdapter {

    private Context mContext;
    private HomeMembershipDialogActivity firstMembershipDialogActivity;
    private int dpHeight;
    /**
     * Selected plan type, false for standard and true for family; it starts from the constructor
     * argument and is changed by the two plan rows in the picker.
     */
    private Boolean isFamily = false;
    private LayoutInflater mInflater;
    private Button goProBtn;
    /**
     * Selected billing period as a code: 0 monthly, 1 six-monthly, 2 yearly. The picker always
     * starts at 0 because getView calls toggleClick(vi,0) when row 1 is inflated.
     */
    private int isMonth = 0;
    /**
     * When true, the last row shows a skip control that routes the user the same way as the close
     * button.
     */
    private Boolean showSkip = false;

    public HomeMembershipListAdapter(Context context, HomeMembershipDialogActivity firstMembershipDialogActivity, int dpHeight, boolean isFamily, boolean showSkip ) {
        mContext = context;
        this.dpHeight = dpHeight;
        this.showSkip = showSkip;
        this.firstMembershipDialogActivity = firstMembershipDialogActivity;
        this.isFamily = isFamily;
        this.mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count is fixed: position 0 close, 1 picker, 2 to 4 feature rows, 5 the closing
        // row. getView branches on exactly these positions.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data item; getView builds every row from its position and the adapter
        // state alone.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Button selectSTDBtn,selectYearBtn,selectSTD6Btn;
    private RelativeLayout selectFamilyRL,selectSTDRL;
    private ImageView membershipFamilyIconIV,membershipIconIV;
    private TextView familyMembershipTV,stdMembershipTV;
    /**
     * The three arrays are parallel and indexed by position minus 2, so row 2 uses entry 0 and row
     * 4 uses entry 2. Adding a feature row means growing all three arrays and getCount together.
     */
    private String[] details= {"Tek dokunuşunuzla Alarm Haber Alma Merkezi devreye girer; tehlike anında yardım ekiplerini ve sevdiklerinizi bilgilendirerek güvenlik çemberi oluşturur.",
            "Alarm Haber Alma Merkezi acil durumlarda sizin ve sevdiklerinizin anlık konum bilgisini alır, Canlı takip özelliğiyle her yerde, siz tekrar güvende olana kadar yanınızda olur.",
            "Aile büyüklerinizin ve çocuklarınızın güvende olduğundan emin olmak için, panik durumu dışında da, konum paylaşıp takip edebilirsiniz."};
    private String[] titles= {"Panik anında güvenlik çemberi",
            "Canlı takip",
            "Konum paylaşma"};
    private int[] icons= {R.mipmap.panic_orange,
            R.mipmap.map_orange,
            R.mipmap.konum_pasif_orange};


    private LinearLayout monthLL,month6LL,yearLL;
    private ToggleButton monthTB,month6TB,yearTB;
    private RelativeLayout membershipYearlyLL,membershipMonthlyLL,membership6MonthlyLL;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view rather than reusing convertView, so every listener below
        // is attached to a freshly built row.
        View vi= null;
        if(position == 0){
            vi = mInflater.inflate(R.layout.cell_close, null);
            ImageButton closeBtnHomeMembership = vi.findViewById(R.id.closeBtnHomeMembership);
            closeBtnHomeMembership.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Users whose account reports isSms go to the main home screen, others to the
                    // contact screen; the skip row in the last cell applies the same rule.
                    if(LoginUser.getInstance().user.isSms())
                        firstMembershipDialogActivity.goHomeMain();
                    else
                        firstMembershipDialogActivity.goContact();
                }
            });
        }
        else if (position == 1){
            vi = mInflater.inflate(R.layout.cell_home_membership, null);
            // Final copy so the anonymous listeners can hand this row to toggleClick and
            // selectMemberShip.
            final View cellView = vi;

            selectSTDBtn = vi.findViewById(R.id.selectSTDBtn);
            selectSTD6Btn = vi.findViewById(R.id.selectSTD6Btn);
            selectYearBtn = vi.findViewById(R.id.selectYearBtn);

            // These three cards must be assigned before toggleClick runs, because toggleClick sets
            // their backgrounds without checking for null.
            membershipYearlyLL = vi.findViewById(R.id.membershipYearlyLL);
            membershipMonthlyLL = vi.findViewById(R.id.membershipMonthlyLL);
            membership6MonthlyLL = vi.findViewById(R.id.membership6MonthlyLL);

            // The three period buttons pass 0, 1 and 2, the same codes that the buy handler and
            // getPriceInfoTextByMonth read.
            selectSTDBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleClick(cellView,0);
                }
            });
            selectSTD6Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleClick(cellView,1);
                }
            });
            selectYearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleClick(cellView,2);
                }
            });

            selectSTDRL = vi.findViewById(R.id.selectSTDRL);
            selectFamilyRL = vi.findViewById(R.id.selectFamilyRL);
            // Choosing a plan keeps the current period and only switches isFamily, then re-renders
            // the picker through toggleClick.
            selectSTDRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMemberShip(cellView,false);
                }
            });
            selectFamilyRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMemberShip(cellView,true);
                }
            });
            // Initial render: selects the monthly period and fills prices for the plan type given
            // to the constructor.
            toggleClick(vi,0);
            // BUY
            LinearLayout membershipBuyLL = vi.findViewById(R.id.membershipBuyLL);
            membershipBuyLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Six outcomes from two state fields; for example isFamily true with isMonth 2
                    // calls buyHighYearly. Any isMonth other than 0 or 1 falls into the yearly
                    // branch.
                    if(!isFamily){
                        if(isMonth==0){
                            firstMembershipDialogActivity.buyStdMontly();
                        } else if (isMonth==1){
                            firstMembershipDialogActivity.buyStd6Montly();

                        } else {
                            firstMembershipDialogActivity.buyStdYearly();

                        }
                    }else {
                        if(isMonth==0){
                            firstMembershipDialogActivity.buyHighMontly();
                        } else  if (isMonth==1){
                            firstMembershipDialogActivity.buyHigh6Montly();
                        } else {
                            firstMembershipDialogActivity.buyHighYearly();

                        }
                    }
                }
            });

        }
        else if (position < 5){
            vi = mInflater.inflate(R.layout.cell_membership_title_and_detail, null);
            ImageView titleIconIV = vi.findViewById(R.id.titleIconIV);
            TextView titleTV = vi.findViewById(R.id.titleTV);
            TextView detailTV = vi.findViewById(R.id.detailTV);

            // For position 3 the index is 1, giving the second icon, title and detail.
            titleIconIV.setImageResource(icons[position-2]);
            titleTV.setText(titles[position-2]);
            detailTV.setText(details[position-2]);


            RelativeLayout familyFlagRL = vi.findViewById(R.id.familyFlagRL);
            // Only the third feature row shows the family flag; the other two remove it from
            // layout.
            if(position==4){
                familyFlagRL.setVisibility(View.VISIBLE);
            }else {
                familyFlagRL.setVisibility(View.GONE);
            }
        }else {
            vi = mInflater.inflate(R.layout.cell_membership_video, null);
            firstDetailTV = vi.findViewById(R.id.firstDetailTV);
            secondDetailTV = vi.findViewById(R.id.secondDetailTV);
            // The price part comes from getPriceInfoTextByMonth using the selection at the moment
            // this row is inflated; toggleClick does not touch this text, so it changes only when
            // the row is built again.
            String fDetail = "";
            if(isFamily)
                fDetail = "- 7 gün ücretsiz deneme süresi! Ardından "+getPriceInfoTextByMonth(isMonth,isFamily)+" TL. İstediğiniz zaman iptal edebilirsiniz";
            else
                fDetail = "- 7 gün ücretsiz deneme süresi! Ardından "+getPriceInfoTextByMonth(isMonth,isFamily)+" TL. İstediğiniz zaman iptal edebilirsiniz";

            firstDetailTV.setText(fDetail);
            RelativeLayout goYoutubeBtn = vi.findViewById(R.id.goYoutubeBtn);
            goYoutubeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstMembershipDialogActivity.goToYoutube();
                }
            });
            goProBtn = vi.findViewById(R.id.goProBtn);
            goProBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                      if(firstMembershipDialogActivity != null)
                          firstMembershipDialogActivity.goToPromotion();
                }
            });
            RelativeLayout skipLL = vi.findViewById(R.id.skipLL);
            // Without showSkip the skip control is removed from layout and gets no listener.
            if(showSkip)  {
                skipLL.setVisibility(View.VISIBLE);
                skipLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(LoginUser.getInstance().user.isSms())
                            firstMembershipDialogActivity.goHomeMain();
                        else
                            firstMembershipDialogActivity.goContact();
                    }
                });
            }else
                skipLL.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * The parameter shadows the field: the field is overwritten, then toggleClick re-renders with
     * the unchanged period.
     */
    private void selectMemberShip(View cellView, Boolean isFamily) {
        this.isFamily = isFamily;
        toggleClick(cellView,isMonth);
    }

    /**
     * Sets the period and redraws the picker: the matching toggle is checked and its detail block
     * shown, the other two unchecked and hidden, and the selected card gets the lightnavy
     * background while the others get plain white. It ends by calling setSTDOrFamily so prices
     * match the current plan type.
     */
    private void toggleClick(View cellView,int isMonth) {
        // Lookup runs only while monthLL is null, so after the first call these fields stay bound
        // to the first picker row seen; later calls use cellView only for its resources.
        if(monthLL == null){
            monthLL = cellView.findViewById(R.id.monthLL);
            month6LL = cellView.findViewById(R.id.month6LL);
            yearLL = cellView.findViewById(R.id.yearLL);
            monthTB = cellView.findViewById(R.id.monthTB);
            month6TB = cellView.findViewById(R.id.month6TB);
            yearTB = cellView.findViewById(R.id.yearTB);
        }
        // The parameter shadows the field; this assignment is what the buy handler and the closing
        // row later read.
        this.isMonth = isMonth;
        monthTB.setChecked(isMonth==0?true:false);
        monthLL.setVisibility(isMonth==0?View.VISIBLE:View.GONE);
        month6TB.setChecked(isMonth==1?true:false);
        month6LL.setVisibility(isMonth==1?View.VISIBLE:View.GONE);
        yearTB.setChecked(isMonth==2?true:false);
        yearLL.setVisibility(isMonth==2?View.VISIBLE:View.GONE);
        membershipYearlyLL.setBackground(isMonth==2?cellView.getResources().getDrawable(R.drawable.background_white_lightnavy):cellView.getResources().getDrawable(R.drawable.background_white));
        membershipMonthlyLL.setBackground(isMonth==0?cellView.getResources().getDrawable(R.drawable.background_white_lightnavy):cellView.getResources().getDrawable(R.drawable.background_white));
        membership6MonthlyLL.setBackground(isMonth==1?cellView.getResources().getDrawable(R.drawable.background_white_lightnavy):cellView.getResources().getDrawable(R.drawable.background_white));
        setSTDOrFamily(cellView);
    }

    private TextView monthPriceTV,yearPriceTV,monthTV,yearTV,yearInfoTV,yearPriceInfoTV,month63EndTV;
    private TextView month63TV,month6PriceTV,month6TV,month6InfoTV,monthInfoTV,secondDetailTV,firstDetailTV;
    private LinearLayout familyYearDetailLL,familyMonthDetailLL,familySelectLL,stdSelectLL;
    private LinearLayout familyMonth6DetailLL,stdPrice6LL,stdTitle6LL;
    /**
     * Fills the picker for the current isFamily: the three price labels, visibility of the
     * family-only info and detail blocks, which plan icon is active, which selection marker shows
     * and the two plan title colors.
     */
    private void setSTDOrFamily(View vi) {
        // Same lazy caching as in toggleClick, keyed on monthPriceTV being null.
        if(monthPriceTV == null){
            monthPriceTV = vi.findViewById(R.id.monthPriceTV);
            month6PriceTV = vi.findViewById(R.id.month6PriceTV);
            yearPriceTV = vi.findViewById(R.id.yearPriceTV);
            monthTV = vi.findViewById(R.id.monthTV);
            month6TV = vi.findViewById(R.id.month6TV);
            yearTV = vi.findViewById(R.id.yearTV);
            month6InfoTV = vi.findViewById(R.id.month6InfoTV);
            monthInfoTV = vi.findViewById(R.id.monthInfoTV);
            yearInfoTV = vi.findViewById(R.id.yearInfoTV);
            yearPriceInfoTV = vi.findViewById(R.id.yearPriceInfoTV);
            familyMonth6DetailLL = vi.findViewById(R.id.familyMonth6DetailLL);
            familyMonthDetailLL = vi.findViewById(R.id.familyMonthDetailLL);
            familyYearDetailLL = vi.findViewById(R.id.familyYearDetailLL);
            familySelectLL = vi.findViewById(R.id.familySelectLL);
            stdSelectLL = vi.findViewById(R.id.stdSelectLL);
            familyMembershipTV = vi.findViewById(R.id.familyMembershipTV);
            stdMembershipTV = vi.findViewById(R.id.stdMembershipTV);
            membershipIconIV = vi.findViewById(R.id.membershipIconIV);
            membershipFamilyIconIV = vi.findViewById(R.id.membershipFamilyIconIV);

        }

        // Standard prices are the defaults and are replaced when isFamily is true; for example the
        // monthly label becomes "90,90 TL / ay" for the family plan.
        String price = "34,90 TL / ay";
        String price6 = "174.90 TL / 6 ay";

        String yPrice = "349,90 TL / yıl";
        String longPriceInfo = "12 ay yerine 10 ay ödeyin";


        if(isFamily) {
            price = "90,90 TL / ay";
            price6 = "459,90 TL / 6 ay";

            yPrice = "909,90 TL / yıl";
            longPriceInfo = "12 ay yerine 10 ay ödeyin";
        }

        // Family-only extras are shown for the family plan and removed from layout for the
        // standard plan.
        yearInfoTV.setVisibility(isFamily?View.VISIBLE:View.GONE);
        monthInfoTV.setVisibility(isFamily?View.VISIBLE:View.GONE);
        month6InfoTV.setVisibility(isFamily?View.VISIBLE:View.GONE);

        familyMonthDetailLL.setVisibility(isFamily?View.VISIBLE:View.GONE);
        familyMonth6DetailLL.setVisibility(isFamily?View.VISIBLE:View.GONE);
        familyYearDetailLL.setVisibility(isFamily?View.VISIBLE:View.GONE);

        monthPriceTV.setText(price);
        month6PriceTV.setText(price6);
        yearPriceTV.setText(yPrice);
        yearPriceInfoTV.setText(longPriceInfo);
        // Icons swap in pairs so exactly one plan looks active: isFamily true gives aile_aktif
        // next to bireysel_pasif, false the reverse.
        membershipFamilyIconIV.setImageResource(isFamily?R.mipmap.aile_aktif:R.mipmap.aile_pasif);
        membershipIconIV.setImageResource(isFamily?R.mipmap.bireysel_pasif:R.mipmap.bireysel_aktif);
        familySelectLL.setVisibility(isFamily?View.VISIBLE:View.GONE);
        stdSelectLL.setVisibility(isFamily?View.GONE:View.VISIBLE);
        // The selected plan's title uses sky_blue_two and the other light_navy; with isFamily
        // false the standard title is sky_blue_two.
        stdMembershipTV.setTextColor(isFamily?vi.getResources().getColor(R.color.light_navy):vi.getResources().getColor(R.color.sky_blue_two));
        familyMembershipTV.setTextColor(!isFamily?vi.getResources().getColor(R.color.light_navy):vi.getResources().getColor(R.color.sky_blue_two));
    }

    /**
     * Returns the short price phrase for the closing row; isMonth 1 with isFamily false gives "6
     * ayda 174,90". A period outside 0 to 2 leaves the result as an empty string.
     */
    private String getPriceInfoTextByMonth(int isMonth, Boolean isFamily) {
        String data = "";

        if(isFamily){
            if(isMonth==0){
                data = "ayda 90,90";
            }else if (isMonth == 1){
                data = "6 ayda 459,90";
            }else if(isMonth == 2){
                data = "yılda 909,90";
            }
        }else {
            if(isMonth==0){
                data = "ayda 34,90";
            }else if (isMonth == 1){
                data = "6 ayda 174,90";
            }else if(isMonth == 2){
                data = "yılda 349,90";
            }
        }

        return data;
    }
}
