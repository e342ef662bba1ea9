/*
 * Builds the settings tab: a list whose row clicks open personal info, membership, family, health,
 * help, suggest-friends and logout screens, switch the bottom navigation to contacts, or open a
 * banner link in a browser. Each row is matched by its position. Positions from the health row
 * onward move down by one for family owners, who get an extra family-members row. When
 * onCreateView finds no banner URL cached in AppController, it chains two key lookups, first the
 * banner URL and then its description, and stores both there. goToBanner later reads the
 * description value as the link to open.
 */
package com.bralenia.panikbutton.main.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.SettingsAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.BaseFragment;
import com.bralenia.panikbutton.dialogs.HealthInfoDialogActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.main.tabs.settings.FamilyMembersDialogActivity;
import com.bralenia.panikbutton.main.tabs.settings.HelpDialogActivity;
import com.bralenia.panikbutton.main.tabs.settings.PersonelInfoDialogActivity;
import com.bralenia.panikbutton.main.tabs.settings.SuggestFriendsDialogActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.membership.MyMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.KeyRequest;
import com.bralenia.panikbutton.network.response.KeyResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View mView;
    private TextView userTV;
    /**
     * Navigation bar owned by the host. It is set only through the one-argument constructor and is
     * used by the contacts row to switch tabs.
     */
    BottomNavigationView bottomNavigation;
    public SettingsFragment(BottomNavigationView bottomNavigation) {
        this.bottomNavigation = bottomNavigation;
    }
    private String mParam1;
    private String mParam2;
    public SettingsFragment() {
    }
    /**
     * Factory that hands in the navigation bar; the arguments bundle it attaches is left empty.
     */
    public static SettingsFragment newInstance(BottomNavigationView bottomNavigation) {
        SettingsFragment fragment = new SettingsFragment(bottomNavigation);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        userTV = mView.findViewById(R.id.userTV);

        final ListView listView = (ListView) mView.findViewById(R.id.settings_list_view);

        ArrayList<String> strs = new ArrayList<>();

        final SettingsAdapter listViewAdapter = new SettingsAdapter(getContext(), strs);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Row offset is 0 normally and 1 for family owners. With offset 1, row 3 opens
                // family members, row 4 health info, row 5 contacts and row 9 the banner. With
                // offset 0, row 3 is health info and row 8 the banner. Row 0 matches no branch and
                // does nothing.
                int incrementPos = 0;

                // Family owners get an extra row, which shifts the following items by one
                if (LoginUser.getInstance().isFamily && LoginUser.getInstance().parentId <= 0)
                    incrementPos = 1;

                if (position == 4 + incrementPos) {
                    bottomNavigation.setSelectedItemId(R.id.navigation_contacts);
                }
                else if (position == 5 + incrementPos) {

                    logFirebase("ayarlar_yardim");
                    showHelp();
                }
                else if (position == 6 + incrementPos) {
                    logFirebase("ayarlar_arkadasina_tavsiye_et");
                    showSuggestFriends();
                }
                else if (incrementPos > 0 && position == 3) {
                    showFamilyMembers();
                    logFirebase("ayarlar_aile_uyelerim");
                }
                else if (position == 1) {
                    logFirebase("ayarlar_kisisel_bilgilerim");
                    showPersonalInfo();
                }
                else if (position == 2) {
                    logFirebase("ayarlar_hesabim");
                     // The user's isSms flag picks the screen: set opens the home membership
                     // dialog with showSkip false, unset opens the my-membership dialog.
                     if (LoginUser.getInstance().user.isSms())
                         showMembership();
                     else
                         showMyMembership();
                }
                else if (position == 3 + incrementPos) {
                    showHealthInfo();
                }

                else if (position == 7 + incrementPos) {
                    logFirebase("ayarlar_cikis");
                    showLogoutDialog();
                }
                else if (position == 8 + incrementPos) {
                    goToBanner();
                }
            }
        });

        // Shows the logged-in user's name, or an empty label when no user is loaded.
        userTV.setText(LoginUser.getInstance().user != null? LoginUser.getInstance().user.getUserInfo().Name : "");

        // The banner values are kept in AppController and reused by later views. While bannerURL
        // stays null or empty, after a first run or a failed first lookup, each new view repeats
        // the lookup.
        if (AppController.getInstance().bannerURL == null || AppController.getInstance().bannerURL.length() <= 0) {
            KeyRequest request = new KeyRequest();

            // isExOrStd selects which server key is read; the description request below follows
            // the same choice.
            if (LoginUser.getInstance().isExOrStd)
                request.Key = "PANIC_BUTTON_BANNER_URL";
            else
                request.Key = "PANIC_BUTTON_BANNER_URL_OIM";

            if (AppController.getInstance().isDebugMode)
                System.out.println("getDefaultItemByName start");

            AppController.getInstance().service.getDefaultItemByName(request, new Callback<KeyResponse>() {
                @Override
                public void success(KeyResponse returnObj, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("getDefaultItemByName back");

                    // Only a SUCCESS status stores the URL and starts the second lookup. Any other
                    // status leaves bannerURL unset, so the next view retries.
                    if (returnObj.Result.Response.Status.equals("SUCCESS")) {
                        AppController.getInstance().bannerURL = returnObj.Result.NameValue;

                        // The description lookup starts only after the URL has been stored. If it
                        // fails, bannerURL is already set, so later views do not ask for the
                        // description again.
                        KeyRequest request = new KeyRequest();
                        if (LoginUser.getInstance().isExOrStd)
                            request.Key = "PANIC_BUTTON_BANNER_URL_DESCRIPTION";
                        else
                            request.Key = "PANIC_BUTTON_BANNER_URL_DESCRIPTION_OIM";

                        if (AppController.getInstance().isDebugMode)
                            System.out.println("getDefaultItemByName start");

                        AppController.getInstance().service.getDefaultItemByName(request, new Callback<KeyResponse>() {
                            @Override
                            public void success(KeyResponse returnObj, Response response) {
                                if (AppController.getInstance().isDebugMode)
                                    System.out.println("getDefaultItemByName back");

                                if (returnObj.Result.Response.Status.equals("SUCCESS")) {
                                    AppController.getInstance().bannerURLDesc = returnObj.Result.NameValue;
                                    // Redraws the settings list now that bannerURLDesc holds a
                                    // value.
                                    listViewAdapter.notifyDataSetChanged();
                                }
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                error.getLocalizedMessage();
                            }
                        });
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    error.getLocalizedMessage();
                }
            });
        }


        return mView;
    }

    /**
     * Opens the stored bannerURLDesc in an external viewer, falling back to a fixed default
     * address while that value is null or empty; bannerURL itself is not read here.
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    public void goToBanner() {
        String url = "https://www.banner.example";

        if (AppController.getInstance().bannerURLDesc != null && AppController.getInstance().bannerURLDesc.length() > 0)
            url = AppController.getInstance().bannerURLDesc;

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(i);
    }

    private void showPersonalInfo() {
        Intent intent = new Intent(mActivity, PersonelInfoDialogActivity.class);
        mActivity.startActivity(intent);
    }

    private void showFamilyMembers() {
        Intent intent = new Intent(mActivity, FamilyMembersDialogActivity.class);
        mActivity.startActivity(intent);
    }

    private void showHelp() {
        Intent intent = new Intent(mActivity, HelpDialogActivity.class);
        mActivity.startActivity(intent);
    }

    private void showSuggestFriends() {
        Intent intent = new Intent(mActivity, SuggestFriendsDialogActivity.class);
        mActivity.startActivity(intent);
    }

    private void showMembership() {
        Intent intent = new Intent(mActivity, HomeMembershipDialogActivity.class);
        intent.putExtra("showSkip", false);
        mActivity.startActivity(intent);
    }

    private void showMyMembership() {
        Intent intent = new Intent(mActivity, MyMembershipDialogActivity.class);
        mActivity.startActivity(intent);
    }
    private void showHealthInfo() {
        Intent intent = new Intent(mActivity, HealthInfoDialogActivity.class);
        mActivity.startActivity(intent);
    }



    /**
     * Only opens a confirmation dialog. The TYPE.LOGOUT extra tells InfoDialogActivity what the
     * dialog is for, and nothing is cleared in this fragment.
     */
    private void showLogoutDialog() {
        Intent intent = new Intent(mActivity, InfoDialogActivity.class);
        intent.putExtra("MESSAGE", "Çıkış yapmak istediğinize emin misiniz?");
        intent.putExtra("TITLE", "Çıkış");
        intent.putExtra("TYPE", BaseActivity.TYPE.LOGOUT);
        mActivity.startActivity(intent);
    }


}
