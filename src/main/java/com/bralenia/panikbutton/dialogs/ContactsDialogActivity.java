/*
 * Loads the user's alarm call list from the server, shows it in a RecyclerView, lets the user
 * reorder it in edit mode, and saves the order back. The load runs on every resume: getContacts
 * picks an endpoint, and its success path sets persons and calls getFamilyList.
 * getFamilyListSuccess tags each person against the family list, then fillLV builds the adapter
 * and calls sortContacts(false), which saves the current order. The edit toggle attaches the drag
 * helper and divider. Leaving edit mode saves with a dialog and, on success, reloads. Skip,
 * continue and back all go to goHealthInfo(true).
 */
package com.bralenia.panikbutton.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.bralenia.panikbutton.network.response.SetAlarmCallListRequest;
import com.bralenia.panikbutton.network.response.SetAlarmCallListResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsDialogActivity extends BaseActivity {

    private RecyclerView listView;
    private LinearLayout skipLL;
    /**
     * The loaded call list, null until a SUCCESS load and reset to null at the start of every load
     * response; onMove swaps it in place, and its order becomes RowOrder on save.
     */
    private ArrayList<CallList> persons;
    /**
     * Family list from the last family lookup, matched to persons by mobile phone; replaced on
     * every lookup response.
     */
    private ArrayList<CallList> familyPersons;
    /**
     * True while in edit mode; fillLV passes it to each new adapter and onMove refuses moves while
     * it is false.
     */
    private Boolean editOrShow = false;
    /**
     * Nothing in this class reassigns it, so family-list failures take the silent branch that
     * draws the list instead of showing an error.
     */
    private ContactsFragment.ContactType currentType = ContactsFragment.ContactType.FIRST;
    private ContactsDialogActivity contactsDialogActivity;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_contacts);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isLL = false;

        listView = (RecyclerView) findViewById(R.id.contacts_list_view);
        skipLL = (LinearLayout) findViewById(R.id.skipLL);
        this.contactsDialogActivity = this;

        // Created once and attached or detached on each edit toggle, so dragging works only while
        // the helper is attached to listView.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        TextView skipTV = (TextView) findViewById(R.id.skipTV);
        skipTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHealthInfo(true);
            }
        });

        LinearLayout editRL = (LinearLayout) findViewById(R.id.editRL);
        BraleniaHelper.contactIsShowed(mContext, true);
        editRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setEditAndShow flips editOrShow first, so this branch sees the new mode.
                // Entering edit mode rebuilds the adapter, which also saves the current order
                // through fillLV. Leaving it saves with a dialog for non-SMS users, and that save
                // reloads the list on success.
                setEditAndShow();
                if (editOrShow == true) {
                    fillLV();
                    listView.addItemDecoration(dividerItemDecoration);
                    itemTouchHelper.attachToRecyclerView(listView);
                } else {
                    if (!LoginUser.getInstance().user.isSms()) {
                        sortContacts(true);
                    }
                    itemTouchHelper.attachToRecyclerView(null);
                    listView.removeItemDecoration(dividerItemDecoration);
                }
            }
        });

        skipLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFirebase("ilk_kayıt_kisiler_continue");
                goHealthInfo(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again whenever the screen comes back to
        // the front.
        getContacts();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the skip and continue buttons.
        goHealthInfo(true);
    }

    /**
     * Bralenia users use getAlarmCallList and others use getExtAlarmCallList. Both go on to
     * getFamilyList on success.
     */
    public void getContacts() {
        // SMS users load nothing, so persons keeps whatever value it had, null on a first visit.
        if (!LoginUser.getInstance().user.isSms()) {
            if (LoginUser.getInstance().user.isBraleniaUser()) {
                makeServiceCall();
            } else {
                makeServiceCallExt();
            }
        }
    }

    public void setEditAndShow() {
        // The event is logged before the flip, so it names the action being taken: entering edit
        // mode logs one event, and leaving it logs the other.
        if (!editOrShow)
            logFirebase("ilk_kayıt_kisiler_duzenle");
        else
            logFirebase("ilk_kayıt_kisiler_vazgec");

        editOrShow = !editOrShow;

        ImageView icon = (ImageView) findViewById(R.id.editIV);
        TextView editTV = (TextView) findViewById(R.id.editTV);

        if (editOrShow) {
            icon.setVisibility(View.GONE);
            editTV.setText("tamam");
        } else {

            icon.setVisibility(View.VISIBLE);
            editTV.setText("düzenle");
        }
    }

    /**
     * Reached only from getFamilyList's success callbacks, which run only after a SUCCESS
     * call-list load has set persons.
     */
    private void getFamilyListSuccess(FamilyListResponse result, retrofit.client.Response response) {

        dismissDialog();
        if (AppController.getInstance().isDebugMode)
            System.out.println("getExtFamilyListByJwt back");

        // Reset before the status check, so a failed lookup leaves an empty family list rather
        // than the previous one.
        familyPersons = new ArrayList<>();

        if (result.Result.Response.Status.equals("SUCCESS")) {
            familyPersons = result.Result.getCallList();
            if (familyPersons == null)
                familyPersons = new ArrayList<>();

            // The family list is stored locally only when the lookup succeeds.
            BraleniaHelper.saveCallList(familyPersons, getApplicationContext());

            // Each person gets "ONAY" when ApproveProcess is non-null, not "1" and not empty, and
            // "KİŞİ" otherwise. For example, "0" gives ONAY, while "1", "" or null give KİŞİ.
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).ApproveProcess != null && !persons.get(i).ApproveProcess.equals("1") && !persons.get(i).ApproveProcess.equals("")) {
                    persons.get(i).flags.add("ONAY");
                } else {
                    persons.get(i).flags.add("KİŞİ");
                }
            }
            for (int i = 0; i < persons.size(); i++) {
                // Compares phones pairwise and stops at the first family match for each person. A
                // match adds "AİLE" to the person and copies the person's ONAY/KİŞİ choice onto
                // that family entry. For example, a person with ApproveProcess "0" ends with
                // [ONAY, AİLE], and the matched family entry gets ONAY.
                for (int j = 0; j < familyPersons.size(); j++) {
                    if (persons.get(i).getMobilePhone().equals(familyPersons.get(j).getMobilePhone())) {
                        persons.get(i).flags.add("AİLE");
                        if (persons.get(i).ApproveProcess != null && !persons.get(i).ApproveProcess.equals("1") && !persons.get(i).ApproveProcess.equals("")) {
                            familyPersons.get(j).flags.add("ONAY");
                        } else {
                            familyPersons.get(j).flags.add("KİŞİ");
                        }
                        break;
                    }
                }
            }

            fillLV();

        } else {
            // On a non-SUCCESS lookup, persons still get ONAY/KİŞİ but no "AİLE", and nothing is
            // saved locally.
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).ApproveProcess != null && !persons.get(i).ApproveProcess.equals("1") && !persons.get(i).ApproveProcess.equals("")) {
                    persons.get(i).flags.add("ONAY");
                } else {
                    persons.get(i).flags.add("KİŞİ");
                }
            }
            fillLV();
        }
    }

    private void getFamilyList() {

        if (persons != null) {
            // A static count shared through ContactsFragment, one more than the list size. Three
            // contacts give 4, and no list gives 1.
            ContactsFragment.COUNT = persons.size() + 1;
        } else {
            ContactsFragment.COUNT = 1;
        }

        GetAlarmCallListRequest familyListRequest = new GetAlarmCallListRequest();
        familyListRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        // With no connection, the dialog is closed and an error is shown; persons is loaded but
        // fillLV is not called here.
        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();

            if (AppController.getInstance().isDebugMode)
                System.out.println("getExtFamilyListByJwt start");

            // isExOrStd picks the JWT family endpoint over the plain one; both success paths share
            // getFamilyListSuccess.
            if (LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.getExtFamilyListByJwt(familyListRequest, new Callback<FamilyListResponse>() {
                    @Override
                    public void success(FamilyListResponse result, retrofit.client.Response response) {
                        getFamilyListSuccess(result, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Outside the FAMILY type, a failed lookup still draws the list, with
                        // persons carrying no flags from this load.
                        if (currentType == ContactsFragment.ContactType.FAMILY) {
                            showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getExtFamilyListByJwt");
                        } else {
                            dismissDialog();
                            fillLV();
                        }
                    }
                });
            } else {
                AppController.getInstance().service.getExtFamilyList(familyListRequest, new Callback<FamilyListResponse>() {
                    @Override
                    public void success(FamilyListResponse result, retrofit.client.Response response) {
                        getFamilyListSuccess(result, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (currentType == ContactsFragment.ContactType.FAMILY) {
                            showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getExtFamilyList");
                        } else {
                            dismissDialog();
                            fillLV();
                        }
                    }
                });
            }
        } else {
            dismissDialog();
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    /**
     * Loads the list through getExtAlarmCallList. A failure shows an error whose tag carries the
     * request JSON appended to the endpoint name.
     */
    private void makeServiceCallExt() {
        GetAlarmCallListRequest request = new GetAlarmCallListRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getExtAlarmCallList start");

        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();
            AppController.getInstance().service.getExtAlarmCallList(request, new Callback<GetAlarmCallListResponse>() {
                @Override
                public void success(GetAlarmCallListResponse result, retrofit.client.Response response) {

                    if (AppController.getInstance().isDebugMode)
                        System.out.println("getExtAlarmCallList back");

                    dismissDialog();
                    // Cleared before the status check, so a non-SUCCESS reply never leaves the
                    // previous list in place.
                    persons = null;
                    // On a non-SUCCESS status persons stays null (nothing loaded, so no order is
                    // saved) and the empty list is drawn without a family lookup.
                    if (result.Result.Response.Status.equals("SUCCESS")) {
                        persons = result.Result.getCallList();
                        getFamilyList();
                    } else {
                        fillLV();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getExtAlarmCallList" + request.getJson());
                }
            });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    /**
     * Same flow as makeServiceCallExt but through getAlarmCallList, with the bare endpoint name as
     * the error tag.
     */
    private void makeServiceCall() {
        GetAlarmCallListRequest request = new GetAlarmCallListRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getAlarmCallList start");

        if (BraleniaHelper.isConnected(mActivity)) {
            showDialog();
            AppController.getInstance().service.getAlarmCallList(request, new Callback<GetAlarmCallListResponse>() {
                @Override
                public void success(GetAlarmCallListResponse result, retrofit.client.Response response) {

                    if (AppController.getInstance().isDebugMode)
                        System.out.println("getAlarmCallList back");

                    dismissDialog();
                    persons = null;
                    if (result.Result.Response.Status.equals("SUCCESS")) {
                        persons = result.Result.getCallList();
                        getFamilyList();
                    } else {
                        fillLV();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getAlarmCallList");
                }
            });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    /**
     * Builds a new adapter on every call so it picks up the current editOrShow. Every call with a
     * loaded list also writes its order back through sortContacts(false), with no dialog and no
     * reload.
     */
    private void fillLV() {
        // A new adapter on each call replaces the previous one, discarding its view state.
        ContactsRecyclerAdapter mAdapter = new ContactsRecyclerAdapter(persons, contactsDialogActivity, editOrShow);
        listView.setAdapter(mAdapter);

        sortContacts(false);
    }

    private void sortContacts(final Boolean withDialog) {
        // With no list loaded (not a member, or a failed load) there is no order to save.
        if (persons == null) return;
        // Renumbers from 1 in the current list order. After swapping the first two of [A, B, C], B
        // gets RowOrder and Index 1, A gets 2 and C gets 3.
        for (int i = 0; i < persons.size(); i++) {
            persons.get(i).RowOrder = i + 1;
            persons.get(i).Index = i + 1;
        }

        SetAlarmCallListRequest request = new SetAlarmCallListRequest();
        // The whole list is sent, so every entry's new RowOrder and Index go in one request.
        request.JsonCallData = persons;
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        // Only the save made on leaving edit mode shows a dialog and reloads on success. That
        // reload ends in fillLV → sortContacts(false), which saves without reloading, so the chain
        // stops there.
        if (withDialog)
            showDialog();

        if (AppController.getInstance().isDebugMode)
            System.out.println("setAlarmCallList start");

        // Bralenia users save through setAlarmCallList, others through extSetAlarmCallList.
        if (LoginUser.getInstance().user.isBraleniaUser()) {
            AppController.getInstance().service.setAlarmCallList(request, new Callback<SetAlarmCallListResponse>() {
                @Override
                public void success(SetAlarmCallListResponse result, retrofit.client.Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setAlarmCallList back");

                    dismissDialog();
                    // Saves read the status from Result.Status, while loads read it from
                    // Result.Response.Status.
                    if (result.Result.Status.equals("SUCCESS")) {
                        if (withDialog)
                            getContacts();
                    } else
                        showInfo(result.Result.ResponseText, "", TYPE.ERROR, "setAlarmCallList");
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setAlarmCallList");
                }
            });
        } else {
            AppController.getInstance().service.extSetAlarmCallList(request, new Callback<SetAlarmCallListResponse>() {
                @Override
                public void success(SetAlarmCallListResponse result, retrofit.client.Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setAlarmCallList back");

                    dismissDialog();
                    if (result.Result.Status.equals("SUCCESS")) {
                        if (withDialog)
                            getContacts();
                    } else
                        showInfo(result.Result.ResponseText, "", TYPE.ERROR, "extSetAlarmCallList");
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extSetAlarmCallList");
                }
            });
        }
    }

    /**
     * Drags are allowed in all four directions, and the swipe mask of 0 disables swiping.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback( ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Blocks moves outside edit mode even if a drag starts.
            if (editOrShow == false)
                return false;

            final int fromPos = source.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            // Only the first six entries can be reordered
            if (persons != null && persons.size() > 0 && fromPos <= 5 && fromPos < persons.size() && toPos <= 5 && toPos < persons.size()) {
                // The backing list is swapped before the adapter is told, so positions the adapter
                // reads afterwards match persons.
                Collections.swap(persons, fromPos, toPos);
                recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
            }
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }
    };
}
