/*
 * Lets the user share live location with chosen contacts for a chosen time. onCreate wires the
 * views and asks the server for the allowed durations, and each onResume reloads the contact list
 * through the Jwt or plain endpoint picked by LoginUser.isExOrStd. A loaded list sets
 * AppController.followMeOn when any contact is already followed, and the list is handed, with this
 * activity, to the recycler adapter. setFollowUsers checks that a duration was picked in the popup
 * before sharing starts, posts the follow changes, and on success reloads the list so the rows and
 * followMeOn match the server. selectedTime and followMeOn carry the state between these steps.
 */
package com.bralenia.panikbutton.main.tabs.home;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.ContactsForFollowMeRecyclerAdapter;
import com.bralenia.panikbutton.adapter.StringListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.UsersForFollow;
import com.bralenia.panikbutton.network.request.FollowUserRequest;
import com.bralenia.panikbutton.network.request.KeyRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.KeyResponse;
import com.bralenia.panikbutton.network.response.UserForFollowResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowMeDialogActivity extends BaseActivity {

    /**
     * Row that toggles sharing for every contact at once; its label is set by setAllTextUI.
     */
    private LinearLayout allProcessLL;

    /**
     * Logs the close event before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        logFirebase("follow_me_kapat");
        super.onBackPressed();
    }

    /**
     * Contacts from the last successful load, null until then; while it is null,
     * followOrUnfollowAll sends an empty list.
     */
    private ArrayList<UsersForFollow> persons;
    private ContactsForFollowMeRecyclerAdapter contactsForFollowMeRecyclerAdapter;

    private LocationManager mLocationManager;
    /**
     * Returns the most accurate last fix over all enabled providers, or null when none has one.
     * Any one of the three location permissions lets a provider be read. When none is granted,
     * permissions are requested and that provider is skipped, so the request repeats for each
     * provider. Example: fixes with accuracy 25 m and 8 m give the 8 m fix, since a smaller
     * accuracy radius is better.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) mActivity.getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // request permissions
                String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                ActivityCompat.requestPermissions(mActivity,
                        permission,
                        1340);
                continue;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    Button button;
    RecyclerView listView;
    TextInputEditText searchET, selectTV;
    /**
     * Reference to this activity, passed to the recycler adapter and read in setFollowUsers.
     */
    FollowMeDialogActivity followMeDialogActivity;
    private RelativeLayout spinnerRL;
    private RelativeLayout timeErrorRL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_follow_me);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        isLL = false;

        followMeDialogActivity = this;
        searchET = findViewById(R.id.searchET);

        listView = findViewById(R.id.contacts_list_view);
        selectTV = findViewById(R.id.sureET);
        allProcessLL = findViewById(R.id.allProcessLL);
        spinnerRL = findViewById(R.id.spinnerRL);
        timeErrorRL = findViewById(R.id.timeErrorRL);

        allProcessLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followOrUnfollowAll();
            }
        });

        ArrayAdapter<String> cityListAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner, items);

        Button button = findViewById(R.id.clicker);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePopup();
            }
        });
        // Starts with the placeholder label; showTimePopup writes it back when the placeholder row
        // is picked.
        selectTV.setText("Seçiniz");

        // Durations load asynchronously; until they arrive, items and editedItems stay empty.
        getTimeStrs();
    }
    /**
     * Parallel lists: items holds the raw minute strings sent to the server, and editedItems holds
     * the matching display labels at the same index.
     */
    private List<String> items = new ArrayList<>();
    private List<String> editedItems = new ArrayList<>();
    /**
     * Raw minute string picked in the popup, or empty when nothing is picked.
     */
    public String selectedTime = "";

    /**
     * Sets the all-contacts label from followMeOn, so it has to run after that flag is updated;
     * fillLV calls it after each load.
     */
    public void setAllTextUI() {
        TextView allTV = findViewById(R.id.allTV);

        if (AppController.getInstance().followMeOn)
            allTV.setText("Tümünü Kaldır");
        else
            allTV.setText("Tümüylü Paylaş");
    }

    /**
     * Reloads the contacts on every resume, so changes made elsewhere show when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFollowUserExist();
    }
    /**
     * Builds a new adapter over persons on each load instead of updating the old one.
     */
    private void fillLV() {
        setAllTextUI();

        contactsForFollowMeRecyclerAdapter = new ContactsForFollowMeRecyclerAdapter(persons, followMeDialogActivity);
        listView.setAdapter(contactsForFollowMeRecyclerAdapter);
    }

    /**
     * Shows editedItems in a dialog and records the choice. The adapter is built when the popup
     * opens, so it uses whatever list getTimeStrs last stored. Example: tapping row 2 shows
     * editedItems[1] and stores items[1] as selectedTime.
     */
    private void showTimePopup() {
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.selecter_popup);

        // init lv
        ListView cityListView = (ListView) mDialog.findViewById(R.id.cityListView);

        final TextView closeBtn = (TextView) mDialog.findViewById(R.id.closeBtn);
        TextView titleTV = mDialog.findViewById(R.id.titleTV);
        titleTV.setText("Süre Seçiniz");

        StringListAdapter adapter = new StringListAdapter(mContext, editedItems);
        cityListView.setAdapter(adapter);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();

                // The first row is the "select" placeholder, so list positions are shifted by one
                if (position > 0) {
                    selectTV.setText(editedItems.get(position-1));

                    selectedTime = items.get(position-1);
                } else {
                    selectTV.setText("Seçiniz");

                    selectedTime = "";
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Fetches the allowed durations and rebuilds both lists. Example: a value of 30 - 90 - 120
     * becomes 30, 90 and 120 after spaces are removed, and these show as 30 dk, 1 sa 30 dk and 2
     * sa. A piece that is not a number is shown as it is. The raw piece always goes into items, so
     * both lists keep the same length.
     */
    public void getTimeStrs() {
        KeyRequest request = new KeyRequest();

        request.Key = "PANIC_BUTTON_MAX_MINUTE_FOR_FOLLOW";

        if (AppController.getInstance().isDebugMode)
            System.out.println("getDefaultItemByName start");

        AppController.getInstance().service.getDefaultItemByName(request, new Callback<KeyResponse>() {
            @Override
            public void success(KeyResponse returnObj, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("getDefaultItemByName back");

                if (returnObj.Result != null && returnObj.Result.Response.Status.equals("SUCCESS")) {
                    if (returnObj.Result.NameValue != null && returnObj.Result.NameValue.length() > 0) {
                        // Values are minutes separated by "-"
                        String[] newStr = returnObj.Result.NameValue.replace(" ", "").split("-");
                        // The lists are replaced only when a non-empty value arrives; otherwise
                        // the earlier lists stay.
                        editedItems = new ArrayList<>();
                        items = new ArrayList<>();
                        for (int i=0; i<newStr.length; i++) {
                            String minuteStr = newStr[i];

                            try {
                                int time = Integer.parseInt(minuteStr);
                                int hours = time/60;
                                // minutes is the remainder after whole hours; a value of 0 gives
                                // an empty label.
                                int minutes = time - (60 * hours);
                                String timeStr = (hours > 0 ? hours + " sa " : "") + "";
                                timeStr += minutes > 0 ? minutes + " dk" : "";
                                editedItems.add(timeStr);
                            } catch (Exception ex) {
                                editedItems.add(newStr[i]);
                            }

                            items.add(newStr[i]);
                        }
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                error.getLocalizedMessage();
            }
        });
    }

    /**
     * Shared success path of both load endpoints. The loop stops at the first followed contact, so
     * followMeOn is true when any contact is followed and false for an empty list. A non-SUCCESS
     * status leaves persons, followMeOn and the rows unchanged.
     */
    private void getFollowUserExistSuccess(UserForFollowResponse returnObj) {
        if (AppController.getInstance().isDebugMode)
            System.out.println("getUsersForFollowingByJwt back");

        dismissDialog();

        if (returnObj.Result != null && returnObj.Result.Response.Status.equals("SUCCESS")) {
            boolean isFollow = false;
            for (UsersForFollow uff : returnObj.Result.Data) {
                isFollow = uff.IsFollow;

                if (isFollow)
                    break;
            }
            persons = returnObj.Result.Data;
            AppController.getInstance().followMeOn = isFollow;

            // Looks up a location fix while sharing is on. This also asks for location permission
            // when none is granted and a provider is enabled.
            if (AppController.getInstance().followMeOn)
                getLastKnownLocation();

            fillLV();
        }
    }
    /**
     * Both success paths end in getFollowUserExistSuccess, which dismisses the progress dialog
     * shown here.
     */
    public void getFollowUserExist() {
        showDialog();
        UserRequest request = new UserRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getUsersForFollowingByJwt start");

        if (LoginUser.getInstance().isExOrStd)
            AppController.getInstance().service.getUsersForFollowingByJwt(request, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse returnObj, Response response) {
                    getFollowUserExistSuccess(returnObj);
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getUsersForFollowingByJwt");
                }
            });
        else
            AppController.getInstance().service.getUsersForFollowing(request, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse returnObj, Response response) {
                    getFollowUserExistSuccess(returnObj);
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getUsersForFollowing");
                }
            });
    }




    /**
     * Sends follow changes with the chosen duration. With no duration picked, a list whose first
     * entry has IsFollow false is sent with Time 1. An empty list, or one whose first entry starts
     * sharing, shows the duration error and sends nothing. Only the first entry is checked.
     * Example: with followMeOn true, followOrUnfollowAll sets every entry to IsFollow false, so no
     * choice is needed.
     */
    public void setFollowUsers(ArrayList<FollowUser> list) {
        String timeStr = followMeDialogActivity.selectedTime;

        if (timeStr.equals("Seçiniz") || timeStr.length() <= 0) {
            // Stopping the share needs no duration; starting it does
            if (list.size() >= 1 && !list.get(0).IsFollow) {
                timeStr = "1";
            } else {
                String errorStr = "Canlı konumunuzu paylaşmak istediğiniz süreyi seçmelisiniz";
                addErrorInfo(" ");
                ((TextView) findViewById(R.id.errorTitleTV)).setText(errorStr);
                setError(selectTV, timeErrorRL, spinnerRL, true);

                return;
            }
        }

        // Each branch dismisses this dialog when a response arrives. On SUCCESS it reloads the
        // list so the rows and followMeOn match the server.
        showDialog();

        FollowUserRequest request = new FollowUserRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.JsonFollowData = list;
        request.Time = timeStr;

        if (AppController.getInstance().isDebugMode)
            System.out.println("setPncFollowerUsersByJwt start");

        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncFollowerUsersByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse returnObj, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncFollowerUsersByJwt back");

                    dismissDialog();

                    if (returnObj.Result != null && returnObj.Result.Status.equals("SUCCESS")) {
                        getFollowUserExist();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    System.out.println("asd");
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setPncFollowerUsersByJwt");
                }
            });
        }
        else {
            AppController.getInstance().service.setPncFollowerUsers(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse returnObj, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncFollowerUsersByJwt back");

                    dismissDialog();

                    if (returnObj.Result != null && returnObj.Result.Status.equals("SUCCESS")) {
                        getFollowUserExist();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setPncFollowerUsers");
                }
            });
        }
    }


    /**
     * Builds one entry per loaded contact, each set to the opposite of followMeOn. One tap
     * therefore stops every share when sharing is on and starts them all when it is off.
     * FollowerType is 1 for family-list contacts and 2 for the others.
     */
    public void followOrUnfollowAll() {
        ArrayList<FollowUser> jsonFollowData = new ArrayList<>();
        if (persons != null)
            for (UsersForFollow uff : persons) {

                FollowUser fu = new FollowUser();
                fu.FollowerID = uff.ID;
                fu.FollowerType = uff.IsFamilyList.booleanValue() ?1:2;
                fu.IsFollow = !AppController.getInstance().followMeOn;
                jsonFollowData.add(fu);
            }
        setFollowUsers(jsonFollowData);
    }
}
