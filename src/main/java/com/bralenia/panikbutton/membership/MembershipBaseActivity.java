/*
 * Firebase analytics helpers shared by membership screens: logSpecial records a plan selection and
 * payLogSpecial records a payment. Both do nothing when mFirebaseAnalytics is null. The event name
 * depends on familyOption and on the current user's SMS and family flags.
 */
package com.bralenia.panikbutton.membership;

import android.os.Bundle;

import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;

public class MembershipBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * An empty familyOption logs the individual event. Otherwise the family event is logged if the
     * user has SMS or is family, and the upsell event if not.
     */
    protected void logSpecial(String subView, String familyOption){
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("uyelik_turu", subView);
            if (familyOption.equals("")) {
                mFirebaseAnalytics.logEvent("ilk_kayit_bireysel_uyelik", bundle);
            } else if (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily) {
                mFirebaseAnalytics.logEvent("ilk_kayit_aile_uyelik", bundle);
            } else {
                mFirebaseAnalytics.logEvent("aile_uyelik_upsell", bundle);
            }
        }
    }
    protected void payLogSpecial(String subView, String familyOption){
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Users with SMS or family get ilk_kayit_pay with uyelik_secenegi set to "bireysel" or
            // "aile". Everyone else gets the upsell pay event, and familyOption is ignored.
            if (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily) {
                bundle.putString("uyelik_turu", subView);
                if (familyOption.equals("")) {
                    bundle.putString("uyelik_secenegi", "bireysel");
                } else {
                    bundle.putString("uyelik_secenegi", "aile");
                }
                mFirebaseAnalytics.logEvent("ilk_kayit_pay", bundle);
            } else {
                bundle.putString("uyelik_turu", subView);
                mFirebaseAnalytics.logEvent("aile_uyelik_upsell_pay", bundle);
            }
        }
    }
}
