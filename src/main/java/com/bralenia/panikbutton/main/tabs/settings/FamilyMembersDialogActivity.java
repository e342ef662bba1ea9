/*
 * Shows the user's family members in a full-screen list and lets the user switch that list between
 * a view mode and an edit mode. Each time the screen resumes, getContacts loads the alarm call
 * list into persons, using one of two endpoints chosen by user type. getFamilyList then loads the
 * family list into familyPersons. getFamilyListSuccess tags both lists with status flags by
 * comparing them, and fillLV binds familyPersons to the RecyclerView. Network failures and missing
 * connectivity move on to the next step with empty data rather than stopping the chain.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.ContactsRecyclerAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.GetAlarmCallListRequest;
import com.bralenia.panikbutton.network.response.FamilyListResponse;
import com.bralenia.panikbutton.network.response.GetAlarmCallListResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamilyMembersDialogActivity extends BaseActivity {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Alarm call list from the first request; it is set before getFamilyList runs and is read in
     * getFamilyListSuccess to flag entries.
     */
    private ArrayList<CallList> persons;
    /**
     * Family list shown by fillLV; an entry matched to a contact in persons receives that
     * contact's approval flag.
     */
    private ArrayList<CallList> familyPersons;
    private RecyclerView listView;
    /**
     * Reference to this activity, passed to the adapter in fillLV.
     */
    private FamilyMembersDialogActivity familyMembersDialogActivity;
    /**
     * Chooses which call-list endpoint getContacts uses; it is read once in onCreate from the
     * logged-in user.
     */
    private boolean isBraleniaUser;
    /**
     * True while the list is in edit mode; fillLV passes it to each new adapter.
     */
    private Boolean editOrShow = false;
    private ContactsFragment.ContactType currentType = ContactsFragment.ContactType.FIRST;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_family_members);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        isBraleniaUser = LoginUser.getInstance().user.isBraleniaUser();
        isLL = false;
        TextView titleContactTV = findViewById(R.id.titleContactTV);
        titleContactTV.setVisibility(View.INVISIBLE);
        listView = findViewById(R.id.contacts_list_view);
        familyMembersDialogActivity = this;
        ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the close button through onBackPressed, so the close event is logged the
                // same way as the system back action.
                onBackPressed();
            }
        });
        LinearLayout editRL = findViewById(R.id.editRL);
        editRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode redraws the current familyPersons without a new request;
                // leaving it runs the whole load chain again through getContacts.
                editOrShow = !editOrShow;
                ImageView editIV = findViewById(R.id.editIV);
                TextView editTV = findViewById(R.id.editTV);
                if(editOrShow){
                    fillLV();
                    editIV.setVisibility(View.GONE);
                    editTV.setText("tamam");
                }else {
                    editIV.setVisibility(View.VISIBLE);
                    editTV.setText("düzenle");
                    getContacts();
                }
            }
        });

    }

    /**
     * Entry point of the load chain; results arrive later through callbacks that end in fillLV, so
     * the lists are not ready when this method returns.
     */
    public void getContacts() {

        if (isBraleniaUser) {
            makeServiceCall();
        } else {
            makeServiceCallExt();
        }
    }

    private void getFamilyListSuccess(FamilyListResponse son) {
        if (AppController.getInstance().isDebugMode) {
            System.out.println("getExtFamilyListByJwt back");
        }
        // Hides the progress dialog shown by getFamilyList before the lists are processed.
        dismissDialog();
        // A non-SUCCESS status takes the else branch, which flags contacts but leaves
        // familyPersons empty.
        if (son.Result.Response.Status.equals("SUCCESS") == true) {
            familyPersons = son.Result.getCallList();
            // A successful response may carry no list; an empty list keeps the loops below and the
            // adapter working.
            if (familyPersons == null) {
                familyPersons = new ArrayList<CallList>();
            }

            // Saved before any flags are added to its entries below.
            BraleniaHelper.saveCallList(familyPersons, getApplicationContext());
            for (int i = 0; i < persons.size(); i++) {

                // A contact counts as pending approval when ApproveProcess holds any value other
                // than null, "1" or empty. For example, "0" gives "ONAY", while null or "1" gives
                // "KİŞİ".
                if (!(persons.get(i).ApproveProcess == null ||
                        persons.get(i).ApproveProcess.equals("1") ||
                        persons.get(i).ApproveProcess.equals(""))) {
                    persons.get(i).flags.add("ONAY");
                } else {
                    persons.get(i).flags.add("KİŞİ");
                }

            }
            // Mark contacts that are also family members, matched by mobile phone
            for (int i = 0; i < persons.size(); i++) {
                for (int j = 0; j < familyPersons.size(); j++) {
                    // Exact string match on mobile phone; the break stops at the first family
                    // entry with that number, so a contact marks at most one family member. For
                    // example, a contact with ApproveProcess "2" whose number equals the second
                    // family entry adds "AİLE" to itself and "ONAY" to that entry.
                    if (persons.get(i).getMobilePhone().equals(familyPersons.get(j).getMobilePhone())) {

                        persons.get(i).flags.add("AİLE");
                        if (!(persons.get(i).ApproveProcess == null ||
                                persons.get(i).ApproveProcess.equals("1") ||
                                persons.get(i).ApproveProcess.equals(""))) {
                            familyPersons.get(j).flags.add("ONAY");
                        } else {
                            familyPersons.get(j).flags.add("KİŞİ");
                        }
                        break;
                    }
                }
            }

        } else {
            // With a failed status the screen shows no family members, but contacts still get
            // their approval flags.
            familyPersons = new ArrayList<CallList>();
            for (int i = 0; i < persons.size(); i++) {

                if (!(persons.get(i).ApproveProcess == null ||
                        persons.get(i).ApproveProcess.equals("1") ||
                        persons.get(i).ApproveProcess.equals(""))) {
                    persons.get(i).flags.add("ONAY");
                } else {
                    persons.get(i).flags.add("KİŞİ");
                }

            }

        }
        fillLV();
    }

    /**
     * Second request in the chain; every outcome of the call-list request calls it, so it runs
     * even when persons is empty.
     */
    private void getFamilyList() {
        GetAlarmCallListRequest alarmCallListRequest = new GetAlarmCallListRequest();
        alarmCallListRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        if (AppController.getInstance().isDebugMode) {
            System.out.println("getExtFamilyListByJwt start");
        }
        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();
            // isExOrStd selects the JWT-based family endpoint; both endpoints hand their results
            // to the same success and failure handling.
            if (LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.getExtFamilyListByJwt(alarmCallListRequest, new Callback<FamilyListResponse>() {
                    @Override
                    public void success(final FamilyListResponse son, Response response) {
                        getFamilyListSuccess(son);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the list is redrawn from whatever familyPersons already
                        // holds.
                        dismissDialog();
                        fillLV();

                    }
                });
            } else {
                AppController.getInstance().service.getExtFamilyList(alarmCallListRequest, new Callback<FamilyListResponse>() {
                    @Override
                    public void success(final FamilyListResponse son, Response response) {
                        getFamilyListSuccess(son);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();
                        fillLV();


                    }
                });

            }
        } else {
            // When offline, no request is made and the list is redrawn from the current
            // familyPersons.
            dismissDialog();
            fillLV();
        }
    }

    /**
     * Loads the call list for users who are not Bralenia users. Every branch sets persons and then
     * calls getFamilyList, so the family request follows in all cases.
     */
    private void makeServiceCallExt() {
        GetAlarmCallListRequest r = new GetAlarmCallListRequest();
        r.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        if (AppController.getInstance().isDebugMode) {
            System.out.println("getExtAlarmCallList start");
        }
        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();
            AppController.getInstance().service.getExtAlarmCallList(r, new Callback<GetAlarmCallListResponse>() {
                @Override
                public void success(GetAlarmCallListResponse son, Response response) {

                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("getExtAlarmCallList back");
                    }
                    // Closes this progress dialog before getFamilyList opens its own.
                    dismissDialog();

                    // persons is reset before the status check; a non-SUCCESS status leaves it
                    // empty, so getFamilyListSuccess loops over nothing.
                    persons = new ArrayList<CallList>();
                    if (son.Result.Response.Status.equals("SUCCESS") == true) {

                        persons = son.Result.getCallList();
                        getFamilyList();

                    } else {
                        persons = new ArrayList<CallList>();
                        getFamilyList();
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    // A failed request continues with no contacts, so the family list still loads.
                    persons = new ArrayList<CallList>();
                    getFamilyList();
                }
            });
        } else {
            persons = new ArrayList<CallList>();

            getFamilyList();
        }
    }

    /**
     * Loads the call list for Bralenia users through getAlarmCallList; apart from the endpoint it
     * follows the same steps as makeServiceCallExt.
     */
    private void makeServiceCall() {
        GetAlarmCallListRequest r = new GetAlarmCallListRequest();
        r.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        if (AppController.getInstance().isDebugMode) {
            System.out.println("getAlarmCallList start");
        }
        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();
            AppController.getInstance().service.getAlarmCallList(r, new Callback<GetAlarmCallListResponse>() {
                @Override
                public void success(GetAlarmCallListResponse son, Response response) {

                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("getAlarmCallList back");
                    }
                    dismissDialog();

                    persons = new ArrayList<CallList>();
                    if (son.Result.Response.Status.equals("SUCCESS") == true) {

                        persons = son.Result.getCallList();
                        getFamilyList();

                    } else {
                        persons = new ArrayList<CallList>();
                        getFamilyList();
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    persons = new ArrayList<CallList>();
                    getFamilyList();
                }
            });
        } else {
            persons = new ArrayList<CallList>();

            getFamilyList();
        }
    }




    /**
     * Reloads both lists each time the screen returns to the foreground, including right after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getContacts();
    }


    /**
     * Builds a new adapter on each call instead of updating the old one, so the editOrShow value
     * at call time decides the item mode.
     */
    private void fillLV() {
        ContactsRecyclerAdapter contactsRecyclerAdapter = new ContactsRecyclerAdapter(familyPersons, this.familyMembersDialogActivity,editOrShow);
        listView.setAdapter(contactsRecyclerAdapter);

    }


    /**
     * Logs a close event name before the inherited back handling runs.
     */
    @Override
    public void onBackPressed() {
        logFirebase("aile_uyelerim_kapat");
        super.onBackPressed();
    }


}
