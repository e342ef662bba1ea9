/*
 * Loads the user's alarm call list into a RecyclerView and lets the user reorder it by dragging.
 * On resume, getContacts picks the standard or the external endpoint from LoginUser.isExOrStd and
 * fills persons. On success it chains into getFamilyList, which tags each person with flags,
 * matches them against the family list by mobile phone, renders the list and stores the approved
 * entries through BraleniaHelper.saveCallList. Tapping the edit row switches editOrShow. Entering
 * edit mode rebuilds the adapter and attaches the drag helper, and leaving it saves the new order
 * through sortContacts(true); persons and familyPersons are static, so every instance shares them.
 */
package com.bralenia.panikbutton.main.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.bralenia.panikbutton.common.BaseFragment;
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

/**
 * ContactsFragment - Alarm numbers lists
 */
public class ContactsFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Written by getFamilyList as persons.size() + 1, or 1 when persons is null; for example,
     * three loaded contacts give 4.
     */
    public static int COUNT = 999;
    /**
     * Static and shared across instances: the constructor creates each list only when it is null,
     * so a new fragment shows the previous contacts until a response replaces them.
     */
    private static ArrayList<CallList> persons;
    private static ArrayList<CallList> familyPersons;
    private ContactsFragment contactsFragment;
    private RecyclerView listView;
    private View mView;
    /**
     * Set once getContacts has rendered a non-empty cached list; from then on, loads skip the
     * progress dialog. Nothing in this class sets it back to false.
     */
    private boolean isCalledBefore = false;
    /**
     * True while in edit mode; it is passed to every adapter built in fillLV, and onMove ignores
     * drags unless it is true.
     */
    private Boolean editOrShow = false;
    /**
     * Starts as HOME and is not reassigned in this class; it is only compared in the family-list
     * failure handlers, which therefore take their dismiss-and-render branch.
     */
    private ContactType currentType = ContactType.HOME;

    /**
     * Drags are allowed in all four directions, and the swipe flags are 0, so onSwiped is never
     * triggered by a swipe.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
            0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Drags outside edit mode leave the list unchanged. The bounds check keeps the swap
            // inside persons; for example, dragging row 0 onto row 2 of a three-item list swaps
            // entries 0 and 2, and the adapter animates the move.
            if (editOrShow) {
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                if (persons.size() > 0) {
                    if (fromPos < persons.size() && toPos < persons.size()) {
                        Collections.swap(persons, fromPos, toPos);
                        recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
                    }
                }
            }
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    /**
     * Creates the shared static lists only on first use and never clears them, so data loaded
     * earlier survives fragment recreation.
     */
    public ContactsFragment() {
        // Required empty public constructor
        if (persons == null)
            persons = new ArrayList<>();
        if (familyPersons == null)
            familyPersons = new ArrayList<>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsFragment.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so fillLV can hand this fragment to each new ContactsRecyclerAdapter.
        contactsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = mView.findViewById(R.id.contacts_list_view);

        // The decoration and the touch helper are created once per view and captured by the click
        // listener, so the same instances are added and removed on every toggle.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);

        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);

        LinearLayout editRL = mView.findViewById(R.id.editRL);
        editRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so the branch below tests the mode just entered.
                setEditAndShow();
                if (editOrShow) {
                    // fillLV(false) rebuilds the adapter in edit mode and also runs
                    // sortContacts(false), which renumbers the list and saves it silently.
                    fillLV(false);
                    listView.addItemDecoration(dividerItemDecoration);
                    itemTouchHelper.attachToRecyclerView(listView);
                } else {
                    // Leaving edit mode saves the dragged order with a dialog; a successful save
                    // reloads the contacts through getContacts.
                    sortContacts(true);
                    itemTouchHelper.attachToRecyclerView(null);
                    listView.removeItemDecoration(dividerItemDecoration);
                }
            }
        });

        return mView;
    }

    /**
     * Logs an event named after the current mode before toggling, then hides the edit icon and
     * swaps the label text to match the new mode.
     */
    public void setEditAndShow() {
        if (!editOrShow) {
            logFirebase("kisiler_duzenle");
        } else {
            logFirebase("kisiler_vazgec");
        }
        editOrShow = !editOrShow;

        ImageView editIV = mView.findViewById(R.id.editIV);
        TextView editTV = mView.findViewById(R.id.editTV);
        if (editOrShow) {
            editIV.setVisibility(View.GONE);
            editTV.setText("tamam");
        } else {
            editIV.setVisibility(View.VISIBLE);
            editTV.setText("d\u00fczenle");
        }
    }

    /**
     * Both branches first render any cached persons, so the list appears at once and
     * isCalledBefore suppresses the dialog. Both then request a fresh list: the standard endpoint
     * when isExOrStd is false, and the external one otherwise.
     */
    public void getContacts() {
        if (!LoginUser.getInstance().isExOrStd) {
            if (persons != null) {
                if (persons.size() > 0) {
                    fillLV(true);
                    isCalledBefore = true;
                }
            }

            makeServiceCall();
        } else {
            if (persons != null) {
                if (persons.size() > 0) {
                    fillLV(true);
                    isCalledBefore = true;
                }
            }
            makeServiceCallExt();
        }
    }

    /**
     * handle family call list response
     *
     * @param response getExtFamilyList
     */
    private void getFamilyListSuccess(FamilyListResponse response) {
        if (AppController.getInstance().isDebugMode) {
            System.out.println("getExtFamilyListByJwt back");
        }

        dismissDialog();

        // Reset before the status check, so a non-SUCCESS response leaves familyPersons empty and
        // saveCallListPeople keeps only approved persons.
        familyPersons = new ArrayList<>();
        if (response.Result.Response.Status.equals("SUCCESS")) {
            familyPersons = response.Result.getCallList();

            if (familyPersons == null)
                familyPersons = new ArrayList<>();

            // Each person gets one approval flag. A null, "1" or empty ApproveProcess yields the
            // first label, and any other value yields "ONAY".
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).ApproveProcess == null ||
                        persons.get(i).ApproveProcess.equals("1") ||
                        persons.get(i).ApproveProcess.equals("")) {
                    persons.get(i).flags.add("K\u0130\u015e\u0130");
                } else {
                    persons.get(i).flags.add("ONAY");
                }
            }
            // Matches on exact mobile phone strings. For each person, only the first family entry
            // with the same number matches: the person gains the third label, and the person's
            // approval label is copied onto that family entry. For example, a person with
            // ApproveProcess "2" whose number equals family entry 1 ends with flags ONAY plus the
            // third label, and family entry 1 gains ONAY.
            for (int j = 0; j < persons.size(); j++) {
                for (int i = 0; i < familyPersons.size(); i++) {
                    if (persons.get(j).getMobilePhone().equals(familyPersons.get(i).getMobilePhone())) {
                        persons.get(j).flags.add("A\u0130LE");
                        if (persons.get(j).ApproveProcess == null ||
                                persons.get(j).ApproveProcess.equals("1") ||
                                persons.get(j).ApproveProcess.equals("")) {
                            familyPersons.get(i).flags.add("K\u0130\u015e\u0130");
                        } else {
                            familyPersons.get(i).flags.add("ONAY");
                        }
                        break;
                    }
                }
            }

            fillLV(true);
        } else {
            // With a non-SUCCESS family status, persons still get their approval flags, but no
            // family matching takes place.
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).ApproveProcess == null ||
                        persons.get(i).ApproveProcess.equals("1") ||
                        persons.get(i).ApproveProcess.equals("")) {
                    persons.get(i).flags.add("K\u0130\u015e\u0130");
                } else {
                    persons.get(i).flags.add("ONAY");
                }
            }
            fillLV(true);
        }
        // Runs after rendering in both status branches, so the stored approved list is refreshed
        // on every successful family response.
        saveCallListPeople();
    }

    /**
     * get family list
     */
    private void getFamilyList() {
        COUNT = persons == null ? 1 : persons.size() + 1;
        GetAlarmCallListRequest request = new GetAlarmCallListRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("getExtFamilyListByJwt start");
        }
        // Offline, the dialog is closed and the no-internet message is shown; persons stays as it
        // was, and the list is not re-rendered.
        if (BraleniaHelper.isConnected(mActivity)) {
            if (!isCalledBefore)
                showDialog();
            // The same request goes to the JWT endpoint for external users and to the plain one
            // otherwise; both successes share getFamilyListSuccess.
            if (LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.getExtFamilyListByJwt(request, new Callback<FamilyListResponse>() {
                    @Override
                    public void success(FamilyListResponse extFamilyListResponse, Response response) {
                        getFamilyListSuccess(extFamilyListResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only in FAMILY mode does a failure surface as an error. In any other
                        // mode the dialog is closed and persons is rendered without family flags,
                        // so the contacts still appear.
                        if (currentType == ContactType.FAMILY) {
                            showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "GetExternalListByParentIDByNewJwt");
                        } else {
                            dismissDialog();
                            fillLV(true);
                        }
                    }
                });
            } else {
                AppController.getInstance().service.getExtFamilyList(request, new Callback<FamilyListResponse>() {
                    @Override
                    public void success(FamilyListResponse extFamilyListResponse, Response response) {
                        getFamilyListSuccess(extFamilyListResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (currentType == ContactType.FAMILY) {
                            showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "GetExternalListByParentID");
                        } else {
                            dismissDialog();
                            fillLV(true);
                        }
                    }
                });
            }
        } else {
            dismissDialog();
            showInfo(mActivity.getString(R.string.text_No_Internet), BaseActivity.TYPE.ERROR, "");
        }
    }

    /**
     * get contacts if external
     */
    private void makeServiceCallExt() {
        GetAlarmCallListRequest request = new GetAlarmCallListRequest();
        // If getUserInfo is null or throws, UserID stays unset and the request is still sent.
        try {
            if (LoginUser.getInstance().user.getUserInfo() != null)
                request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        } catch (Exception error) {
        }

        if (AppController.getInstance().isDebugMode) {
            System.out.println("getExtAlarmCallList start");
        }
        if (BraleniaHelper.isConnected(mActivity)) {
            if (!isCalledBefore)
                showDialog();
            AppController.getInstance().service.getExtAlarmCallList(request, new Callback<GetAlarmCallListResponse>() {
                @Override
                public void success(GetAlarmCallListResponse getAlarmCallListResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("getExtAlarmCallList back");
                    }
                    dismissDialog();

                    // On a non-SUCCESS status, persons becomes an empty list and is rendered,
                    // which clears the display. On success, rendering is left to getFamilyList
                    // after the merge.
                    persons = new ArrayList<>();
                    if (getAlarmCallListResponse.Result.Response.Status.equals("SUCCESS")) {
                        persons = getAlarmCallListResponse.Result.getCallList();

                        getFamilyList();
                    } else {
                        fillLV(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a transport failure, persons keeps its previous contents, and only the
                    // error message with the request JSON is shown.
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "GetAlarmExtCallListNewByNewJwt" + request.getJson());
                }
            });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), BaseActivity.TYPE.ERROR, "GetAlarmExtCallListNewByNewJwt" + request.getJson());
        }
    }

    /**
     * get contacts if standard
     */
    private void makeServiceCall() {
        GetAlarmCallListRequest request = new GetAlarmCallListRequest();
        // Reads UserID directly from the logged-in user, with no null guard on getUserInfo.
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (BraleniaHelper.isConnected(mActivity)) {
            if (!isCalledBefore)
                showDialog();
            if (AppController.getInstance().isDebugMode) {
                System.out.println("getAlarmCallList start");
            }
            AppController.getInstance().service.getAlarmCallList(request, new Callback<GetAlarmCallListResponse>() {
                @Override
                public void success(GetAlarmCallListResponse getAlarmCallListResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("getAlarmCallList back");
                    }
                    dismissDialog();
                    persons = new ArrayList<>();
                    if (getAlarmCallListResponse.Result.Response.Status.equals("SUCCESS")) {
                        // Same flow as the external branch: the list is replaced, then merged with
                        // the family list, which renders it.
                        persons = getAlarmCallListResponse.Result.getCallList();

                        getFamilyList();
                    } else {
                        fillLV(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "getAlarmCallList");
                }
            });
        } else {
            showInfo(mActivity.getString(R.string.text_No_Internet), BaseActivity.TYPE.ERROR, "getAlarmCallList");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when connected, so an offline resume keeps whatever list is already
        // displayed.
        if (BraleniaHelper.isConnected(mActivity)) {
            getContacts();
        }
    }

    /**
     * Renumbers RowOrder and Index from the current list order, 1-based, e.g. positions 0, 1, 2
     * become 1, 2, 3. With interactive true, a dialog is shown and a successful save reloads the contacts.
     * With interactive false, the save runs without a dialog or reload.
     */
    private void sortContacts(Boolean interactive) {
        for (int i = 0; i < persons.size(); i++) {
            persons.get(i).RowOrder = (i + 1);
            persons.get(i).Index = (i + 1);
        }

        // The whole renumbered persons list is sent as JsonCallData, so the server receives the
        // full order, not just the moved rows.
        SetAlarmCallListRequest request = new SetAlarmCallListRequest();
        request.JsonCallData = persons;
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        // Only interactive saves show a dialog; the silent save from fillLV(false) runs in the
        // background.
        if (interactive) {
            showDialog();
        }

        if (AppController.getInstance().isDebugMode) {
            System.out.println("setAlarmCallList start");
        }
        // In the standard branch errors are shown only when interactive is true. The other branch shows them
        // in both cases.
        if (!LoginUser.getInstance().isExOrStd) {
            // Standard users call setAlarmCallList, and all other users call extSetAlarmCallList,
            // with the same request object.
            AppController.getInstance().service.setAlarmCallList(request, new Callback<SetAlarmCallListResponse>() {
                @Override
                public void success(SetAlarmCallListResponse setAlarmCallListResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setAlarmCallList back");
                    }
                    // dismissDialog is called on every response, including silent saves that never
                    // opened a dialog.
                    dismissDialog();
                    if (setAlarmCallListResponse.Result.Status.equals("SUCCESS")) {
                        if (interactive) {
                            // A reload re-enters getContacts, which fetches the call list and the
                            // family list again and re-renders.
                            getContacts();
                        }
                    } else {
                        if (interactive) {
                            showInfo(setAlarmCallListResponse.Result.ResponseText, BaseActivity.TYPE.ERROR, "setAlarmCallList" + request.UserID + request.token + "    " + request.JsonCallData.size());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (interactive) {
                        showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "setAlarmCallList" + request.UserID + request.token + "    " + request.JsonCallData.size());
                    }
                }
            });
        } else {
            AppController.getInstance().service.extSetAlarmCallList(request, new Callback<SetAlarmCallListResponse>() {
                @Override
                public void success(SetAlarmCallListResponse setAlarmCallListResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setAlarmCallList back");
                    }
                    dismissDialog();
                    // In this branch a non-SUCCESS result is reported even for silent saves,
                    // because there is no interactive check here.
                    if (setAlarmCallListResponse.Result.Status.equals("SUCCESS")) {
                        if (interactive) {
                            getContacts();
                        }
                    } else {
                        showInfo(setAlarmCallListResponse.Result.ResponseText, BaseActivity.TYPE.ERROR, "extSetAlarmCallList" + request.UserID + request.token + "    " + request.JsonCallData.size());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Transport failures are always shown here, whichever value interactive has.
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "extSetAlarmCallList" + request.UserID + request.token + "    " + request.JsonCallData.size());
                }
            });
        }
    }

    /**
     * Builds a new adapter over the shared persons list on every call, using the current
     * editOrShow. When displayOnly is false, it also renumbers the list and saves it silently.
     */
    private void fillLV(boolean displayOnly) {
        ContactsRecyclerAdapter adapter = new ContactsRecyclerAdapter(persons, contactsFragment, editOrShow);
        listView.setAdapter(adapter);

        if (!displayOnly)
            sortContacts(false);
    }

    /**
     * Collects entries whose ApproveProcess is exactly "1", family entries first and then persons.
     * A null or empty value is left out here, even though such entries get the first label above.
     * Nothing is de-duplicated, so a number present in both lists with "1" is added once from
     * each.
     */
    private void saveCallListPeople() {
        ArrayList<CallList> acceptedPeople = new ArrayList<>();
        for (CallList cl : familyPersons) {
            if (cl.ApproveProcess != null &&
                    cl.ApproveProcess.equals("1")) {
                acceptedPeople.add(cl);
            }
        }

        for (CallList cl : persons) {
            if (cl.ApproveProcess != null &&
                    cl.ApproveProcess.equals("1")) {
                acceptedPeople.add(cl);
            }
        }

        // Hands the combined list to BraleniaHelper.saveCallList with the hosting activity.
        BraleniaHelper.saveCallList(acceptedPeople, getActivity());
    }

    /**
     * contact type enum
     */
    public enum ContactType {
        /**
         * Of these values, only HOME (the initial value) and FAMILY (compared in failure handlers)
         * are referenced in this class.
         */
        NONE, FIRST, HOME, FAMILY, FOLLOW_ME
    }

}
