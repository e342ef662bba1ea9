/*
 * Backs a RecyclerView of call-list contacts for one of three hosts: a ContactsFragment, a
 * ContactsDialogActivity or a FamilyMembersDialogActivity, and each constructor sets exactly one
 * of them. The list is sorted once at construction and shown as contact rows followed by an
 * add-new row. An empty list gets an empty-state layout instead, and a HOME list longer than five
 * in show mode collapses its tail into a summary 'more' row. Row buttons open
 * AddCallListDialogActivity or send save, delete or add requests through AppController's Retrofit
 * service, picking the endpoint from LoginUser flags. Each request shows the host's progress
 * dialog, and on a SUCCESS status asks the host to reload its contacts rather than changing the
 * adapter's own list.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.AddCallListDialogActivity;
import com.bralenia.panikbutton.dialogs.ContactsDialogActivity;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.main.tabs.ContactsFragment.ContactType;
import com.bralenia.panikbutton.main.tabs.settings.FamilyMembersDialogActivity;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.FamilyRequest;
import com.bralenia.panikbutton.network.request.SetAlarmCallRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.SetAlarmCallListResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ViewHolder> {
    private static final String TAG = "RecyclerAdapter";
    /**
     * The caller's list is stored by reference: setDatas sorts it in place, save sets IsDeleted on
     * its entries, and the add-new position is compared against its size.
     */
    private ArrayList<CallList> contacts;
    /**
     * HOME or FAMILY as chosen by the constructor, switched to NONE when there is nothing to show;
     * NONE makes the adapter render exactly two rows, the empty-state cell and the add-new cell.
     */
    private ContactsFragment.ContactType type;
    private LayoutInflater inflater;
    /**
     * Taken from the host's mContext and used to build the AddCallListDialogActivity intent and
     * read string resources, while onCreateViewHolder inflates from the parent's context instead.
     */
    private Context context;
    /**
     * Keeps no view references, so getContactView and getMoreView look up each child with
     * findViewById on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * True means edit mode: every contact is listed with delete and order controls. False means
     * show mode, where HOME lists longer than five collapse behind the 'more' row. Tapping that
     * row flips it.
     */
    private Boolean editOrShow;

    /**
     * Only one of these three host fields is non-null; the private helpers below test them in a
     * fixed order and forward to the first one that is set.
     */
    private ContactsDialogActivity contactsDialogActivity;
    private FamilyMembersDialogActivity familyMembersDialogActivity;
    private ContactsFragment contactsFragment;

    /**
     * The fragment and contacts-dialog constructors fix the type to HOME and the family-dialog one
     * to FAMILY; the overloads without isEdit start in show mode.
     */
    public ContactsRecyclerAdapter(ArrayList<CallList> callList, ContactsFragment contactsFragment, Boolean isEdit) {
        this.contactsFragment = contactsFragment;
        setDatas(contactsFragment.mContext, callList, ContactType.HOME, isEdit);
    }
    public ContactsRecyclerAdapter(ArrayList<CallList> callList, ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
        setDatas(contactsFragment.mContext, callList, ContactType.HOME, false);
    }

    public ContactsRecyclerAdapter(ArrayList<CallList> callList, FamilyMembersDialogActivity familyMembersDialogActivity, Boolean isEdit) {
        this.familyMembersDialogActivity = familyMembersDialogActivity;
        setDatas(familyMembersDialogActivity.mContext, callList, ContactType.FAMILY, isEdit);
    }

    public ContactsRecyclerAdapter(ArrayList<CallList> callList, ContactsDialogActivity contactsDialogActivity, Boolean isEdit) {
        this.contactsDialogActivity = contactsDialogActivity;
        setDatas(contactsDialogActivity.mContext, callList, ContactType.HOME, isEdit);
    }
    public ContactsRecyclerAdapter(ArrayList<CallList> callList, ContactsDialogActivity contactsDialogActivity) {
        this.contactsDialogActivity = contactsDialogActivity;
        setDatas(contactsDialogActivity.mContext, callList, ContactType.HOME, false);
    }
    /**
     * Shared by all constructors. A null or empty list turns type into NONE so the empty-state
     * layout is used; otherwise the list is sorted by CallList's natural ordering, which decides
     * the '1.', '2.' row labels later.
     */
    private void setDatas(Context context, ArrayList<CallList> callList, ContactType type, Boolean isEdit) {
        this.context = context;
        this.type = type;
        this.contacts = callList;
        this.editOrShow = isEdit;
        if (this.contacts == null || this.contacts.size() <= 0) {
            this.type = ContactType.NONE;
        } else {
            Collections.sort(this.contacts);
        }
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Picks the layout from getItemViewType's result: 0 is the empty-state cell (only returned
     * while type is NONE), 1 the add-new cell, 3 the 'more' summary, and anything else a single
     * contact row.
     */
    @Override
    public ContactsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View v;
        if (type == ContactType.NONE && viewType == 0) {
            v = inflater.inflate(R.layout.cell_contact_not_found, null);
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.cell_contact_add_new, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null person makes the dialog add a new contact instead of editing one.
                    showAddCallDialog(null);
                }
            });
            // Add-new is hidden for FAMILY lists that already hold three or more members, and, as
            // a separate check, for any SMS user; the row keeps its position but is GONE.
            if (type == ContactType.FAMILY && contacts.size() >= 3) {
                v.setVisibility(View.GONE);
            } if (LoginUser.getInstance().user.isSms()) {
                v.setVisibility(View.GONE);
            }
        } else if(viewType == 3){
            v = inflater.inflate(R.layout.cell_contact_more, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to edit mode stops getItemCount capping the HOME list at six, and
                    // notifyDataSetChanged rebinds every contact with its edit controls. The host
                    // is told so it can match its own state; the family dialog has no branch
                    // because the more row only exists for HOME lists.
                    editOrShow = !editOrShow;
                    notifyDataSetChanged();
                    if(contactsFragment != null)
                        contactsFragment.setEditAndShow();
                    else if(contactsDialogActivity != null)
                        contactsDialogActivity.setEditAndShow();
                }
            });
        } else {
            v = inflater.inflate(R.layout.cell_contact_one, null);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactsRecyclerAdapter.ViewHolder holder, int position) {
        // Mirrors getItemViewType: position 5 binds the "more" cell, and the add-new rows
        // (position 6 of a collapsed HOME list, or position == size) are left unbound.
        if(position == 5 && contacts.size() > 5 && !editOrShow && type == ContactType.HOME)
            getMoreView(holder.itemView);
        else if(type == ContactType.NONE || (position == 6 && contacts.size() > 5 && !editOrShow && type == ContactType.HOME) || position == contacts.size()){
            // empty-state and "add new" cells need no binding
        } else if(type != ContactType.NONE)
            getContactView(position, holder.itemView);
    }
    /**
     * Worked example, HOME list of 8 in show mode: getItemCount gives 7, positions 0 to 4 are
     * contacts (2), position 5 is the more row (3) and position 6 is add-new (1). In edit mode the
     * count is 9, and only position 8, equal to the size, is add-new. NONE gives 0 and then 1 for
     * its two rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (type == ContactType.NONE) {
            if (position == 0)
                return 0;
            else
                return 1;
        } else {
            if(position == 5 && contacts.size() > 5 && !editOrShow && type == ContactType.HOME)
                return 3;
            else if((position == 6 && contacts.size() > 5 && !editOrShow && type == ContactType.HOME) || position == contacts.size())
                return 1;
            else
                return 2;
        }
    }

    /**
     * Fills the summary row for contacts from index 5 on, with moreCount = size - 5, at least 1
     * because it is bound only for lists over five. Each threshold makes one more person slot
     * visible and the next one invisible, so slots 2 up to moreCount (at most person6) show. Past
     * six, the text view shows the count beyond. Example: 8 contacts give 3, so person2 and
     * person3 are visible and person4 invisible; 13 give 8, so all slots show and the text count
     * is 2. Slot 1 keeps its layout default.
     */
    public View getMoreView(View itemView){
        int moreCount  =  contacts.size() - 5 ;
        if(moreCount > 1){
            ((LinearLayout)itemView.findViewById(R.id.person2LL)).setVisibility(View.VISIBLE);
            ((LinearLayout)itemView.findViewById(R.id.person3LL)).setVisibility(View.INVISIBLE);
        }
        if(moreCount > 2){
            ((LinearLayout)itemView.findViewById(R.id.person3LL)).setVisibility(View.VISIBLE);
            ((LinearLayout)itemView.findViewById(R.id.person4LL)).setVisibility(View.INVISIBLE);
        }
        if(moreCount > 3){
            ((LinearLayout)itemView.findViewById(R.id.person4LL)).setVisibility(View.VISIBLE);
            ((LinearLayout)itemView.findViewById(R.id.person5LL)).setVisibility(View.INVISIBLE);
        }
        if(moreCount > 4){
            ((LinearLayout)itemView.findViewById(R.id.person5LL)).setVisibility(View.VISIBLE);
            ((LinearLayout)itemView.findViewById(R.id.person6LL)).setVisibility(View.INVISIBLE);
        }
        if(moreCount > 5){
            ((LinearLayout)itemView.findViewById(R.id.person6LL)).setVisibility(View.VISIBLE);
            ((TextView)itemView.findViewById(R.id.moreTV)).setVisibility(View.INVISIBLE);
        }
        if(moreCount > 6) {
            TextView moreTV = itemView.findViewById(R.id.moreTV);
            moreTV.setVisibility(View.VISIBLE);
            moreTV.setText("ve " + (moreCount - 6) + " kişi daha" );
        }
        return itemView;
    }
    /**
     * Binds one contact row. Holders are recycled, so every view whose visibility or listener
     * depends on the contact or the mode is set again on each bind. Order matters for addLL: the
     * family rule sets it first, then a pending resend and then edit mode can hide it again.
     */
    public View getContactView(final int position, View itemView){
        LinearLayout orderLL = (LinearLayout) itemView.findViewById(R.id.orderLL);
        final LinearLayout deleteLL = (LinearLayout) itemView.findViewById(R.id.deleteLL);
        final LinearLayout addLL = (LinearLayout) itemView.findViewById(R.id.addLL);
        // In a FAMILY list the add control appears only for members whose flags hold neither
        // 'KİŞİ' nor 'ONAY'; in other lists it ends up GONE whichever branch runs.
        if(type == ContactType.FAMILY) {
            if ((!contacts.get(position).flags.contains("KİŞİ") && !contacts.get(position).flags.contains("ONAY")))
                addLL.setVisibility(View.VISIBLE);
            else
                addLL.setVisibility(View.GONE);
        } else {
            if(!contacts.get(position).flags.contains("AİLE") && LoginUser.getInstance().isFamily && LoginUser.getInstance().parentId <= 0)
                addLL.setVisibility(View.GONE);
            else
                addLL.setVisibility(View.GONE);
        }
        final CallList person = contacts.get(position);
        TextView nameTV = (TextView) itemView.findViewById(R.id.nameTV);
        // The colour is reset to the default first because a recycled row may still be greyed from
        // an ONAY contact.
        nameTV.setTextColor(itemView.getResources().getColor(R.color.light_navy));
        final TextView rowTV = (TextView) itemView.findViewById(R.id.rowTV);
        RelativeLayout familyFlagRL = (RelativeLayout) itemView.findViewById(R.id.familyFlagRL);
        RelativeLayout callListFlagRL = (RelativeLayout) itemView.findViewById(R.id.callListFlagRL);
        RelativeLayout processRL = (RelativeLayout) itemView.findViewById(R.id.processFlagRL);
        nameTV.setText(person.Name);
        // The label is the 1-based position, so the sort done in setDatas decides the numbering.
        rowTV.setText((position + 1 ) + ". Kişi");
        // All three badges start hidden for the same recycling reason. Then ONAY greys the name
        // and shows processRL outside FAMILY lists, KİŞİ without ONAY shows callListFlagRL in
        // FAMILY lists, and AİLE shows familyFlagRL outside them.
        processRL.setVisibility(View.GONE);
        callListFlagRL.setVisibility(View.GONE);
        familyFlagRL.setVisibility(View.GONE);
        if (person.flags.contains("ONAY")) {
            if (type != ContactType.FAMILY)
                processRL.setVisibility(View.VISIBLE);
            nameTV.setTextColor(itemView.getResources().getColor(R.color.cool_grey_three));
        } else if (person.flags.contains("KİŞİ") && type == ContactType.FAMILY) {
            callListFlagRL.setVisibility(View.VISIBLE);
        }
        if (person.flags.contains("AİLE") && type != ContactType.FAMILY)
            familyFlagRL.setVisibility(View.VISIBLE);

        LinearLayout sendLL = (LinearLayout) itemView.findViewById(R.id.reSendSmsLL);
        // A pending SMS resend swaps the add control for a resend button, which sends the same
        // entry through save with isDelete false.
        if (person.IsReSendSms) {
            addLL.setVisibility(View.GONE);
            sendLL.setVisibility(View.VISIBLE);
            sendLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save(person, false);
                }
            });
        }else{
            sendLL.setVisibility(View.GONE);
        }
        // The tap is always logged for the host, but SMS users get no edit dialog.
        Button editButton = (Button) itemView.findViewById(R.id.editBtn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactsDialogActivity != null)
                    contactsDialogActivity.logFirebase("ilk_kayıt_kisiler_kisi_duzenle");
                else if (contactsFragment != null)
                    contactsFragment.logFirebase("kisiler_kisi_duzenle");
                else if (familyMembersDialogActivity != null)
                    familyMembersDialogActivity.logFirebase("aile_uyelerim_kisi_duzenle");

                if (!LoginUser.getInstance().user.isSms())
                    showAddCallDialog(person);
            }
        });
        // Edit mode overrides the resend state: sendLL is hidden again and the delete and order
        // controls appear, with order shown only outside FAMILY lists.
        if (editOrShow) {
            addLL.setVisibility(View.GONE);
            deleteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactsFragment != null)
                        contactsFragment.logFirebase("kisiler_sil");
                    else if (contactsDialogActivity != null)
                        contactsDialogActivity.logFirebase("ilk_kayıt_kisiler_sil");
                    else if (familyMembersDialogActivity != null)
                        familyMembersDialogActivity.logFirebase("aile_uyelerim_sil");
                    // Reads the entry at the bound position when tapped. For a family host, save
                    // detaches the member through sendFamilyRequest rather than setting IsDeleted.
                    save(contacts.get(position), true);
                }
            });
            orderLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            sendLL.setVisibility(View.GONE);
            if(type != ContactType.FAMILY)
                orderLL.setVisibility(View.VISIBLE);
            deleteLL.setVisibility(View.VISIBLE);
        } else {
            // Show mode hides the order and delete controls and makes sure the edit button is
            // visible.
            editButton.setVisibility(View.VISIBLE);
            orderLL.setVisibility(View.GONE);
            deleteLL.setVisibility(View.GONE);
        }

        // A FAMILY entry is saved with both RowOrder and Index set to ContactsFragment.COUNT.
        // Outside FAMILY lists the contact is instead recorded as a new external user through
        // addExt, whose success path then links it as a family member.
        addLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == ContactType.FAMILY) {
                    if (familyMembersDialogActivity != null)
                        familyMembersDialogActivity.logFirebase("aile_uyelerim_ekle");
                    contacts.get(position).RowOrder = ContactsFragment.COUNT;
                    contacts.get(position).Index = ContactsFragment.COUNT;
                    save(contacts.get(position), false);
                } else if (type == ContactType.NONE) {
                    if (familyMembersDialogActivity != null) {
                        familyMembersDialogActivity.logFirebase("aile_uyelerim_ekle");
                        contacts.get(position).RowOrder = ContactsFragment.COUNT;
                        contacts.get(position).Index = ContactsFragment.COUNT;
                        save(contacts.get(position), false);
                    } else {
                        if (contactsFragment != null)
                            contactsFragment.logFirebase("yeni_kisi_ekle_contact_list");
                        else if (contactsDialogActivity != null)
                            contactsDialogActivity.logFirebase("ilk_kayıt_kisiler_kisi_ekle_contact_list");
                        addExt(contacts.get(position));
                    }
                } else {
                    if (contactsFragment != null)
                        contactsFragment.logFirebase("yeni_kisi_ekle_contact_list");
                    else if (contactsDialogActivity != null)
                        contactsDialogActivity.logFirebase("ilk_kayıt_kisiler_kisi_ekle_contact_list");
                    addExt(contacts.get(position));
                }
            }
        });
        return itemView;
    }


    /**
     * Row count that matches getItemViewType: the contacts plus one add-new row. For collapsed
     * non-family lists the contacts are capped at six, five rows plus the more row; NONE, or a
     * null list, always gives 2. Example: a HOME list of 3 gives 4 rows, one of 8 in show mode
     * gives 7.
     */
    @Override
    public int getItemCount() {
        if (contacts == null) {
            this.type = ContactType.NONE;
            return 2;
        } else {
            int size = contacts.size();
            if (size > 5 && !editOrShow && type != ContactType.FAMILY)
                size = 6;
            if (this.type == ContactType.NONE)
                return 2;
            return size + 1;
        }
    }
    /**
     * Error popups go to whichever host is set; the activities get an empty title and the fragment
     * variant takes none. Callers pass a label for the failed request as helpText.
     */
    private void showInfo(String text, String helpText){
        if(contactsDialogActivity != null)
            contactsDialogActivity.showInfo(text, "", BaseActivity.TYPE.ERROR, helpText);
        else if (contactsFragment != null)
            contactsFragment.showInfo(text, BaseActivity.TYPE.ERROR, helpText);
        else if (familyMembersDialogActivity != null)
            familyMembersDialogActivity.showInfo(text, "", BaseActivity.TYPE.ERROR, helpText);
    }
    private void dissmisDialog(){
        if(contactsDialogActivity != null)
            contactsDialogActivity.dismissDialog();
        else if(contactsFragment != null)
            contactsFragment.dismissDialog();
        else if(familyMembersDialogActivity != null)
            familyMembersDialogActivity.dismissDialog();
    }
    /**
     * How every successful request refreshes the screen: the host reloads its contacts, since the
     * adapter never edits its rows after a save.
     */
    private void getContacts(){
        if(contactsDialogActivity != null)
            contactsDialogActivity.getContacts();
        else if(contactsFragment != null)
            contactsFragment.getContacts();
        else if(familyMembersDialogActivity != null)
            familyMembersDialogActivity.getContacts();
    }
    private void showDialog(){
        if(contactsDialogActivity != null)
            contactsDialogActivity.showDialog();
        else if(contactsFragment != null)
            contactsFragment.showDialog();
        else if(familyMembersDialogActivity != null)
            familyMembersDialogActivity.showDialog();
    }
    /**
     * Logs the tap for the host, then opens AddCallListDialogActivity, passing the contact under
     * 'person' when editing. For an empty list (NONE) the contactType extra comes from the host:
     * FAMILY for the family dialog, FIRST for the contacts dialog, HOME for the fragment.
     * Otherwise the adapter's own type is sent.
     */
    private void showAddCallDialog(CallList person){
        if (contactsDialogActivity != null)
            contactsDialogActivity.logFirebase("ilk_kayıt_kisiler_yeni_kisi_ekle");
        else if(contactsFragment != null)
            contactsFragment.logFirebase("kisiler_yeni_kisi_ekle");
        else if (familyMembersDialogActivity != null) {
            familyMembersDialogActivity.logFirebase("aile_uyelerim_yeni_kisi_ekle");
        }
        Intent intent = new Intent(context, AddCallListDialogActivity.class);
        if (person != null) {
            intent.putExtra("person", person);
        }
        if (type == ContactType.NONE && familyMembersDialogActivity != null)
            intent.putExtra("contactType", ContactType.FAMILY);
        else if (type == ContactType.NONE && contactsDialogActivity != null)
            intent.putExtra("contactType", ContactType.FIRST);
        else if (type == ContactType.NONE && contactsFragment != null)
            intent.putExtra("contactType", ContactType.HOME);
        else
            intent.putExtra("contactType", type);

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, which the host's mContext may be.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Two paths. Deleting from the family dialog sends a FamilyRequest that clears the link
     * (IsFamilyPackage 0, ParentId 0) with IsSendSms 1. Every other save or delete sends the whole
     * CallList as JsonCallData under the logged-in user's ID.
     */
    private void save(CallList person, Boolean isDelete){
        if(familyMembersDialogActivity != null && isDelete){
            FamilyRequest request = new FamilyRequest();
            request.IsFamilyPackage = 0;
            request.IsSendSms = 1;
            request.UserID = person.getId();
            // 1 when isExOrStd is false, 0 when it is true.
            request.IsPanicButtonUser = LoginUser.getInstance().isExOrStd ? 0 : 1;
            request.ParentId = 0;
            sendFamilyRequest(request);
        }else {
            // Set on the list entry itself before the request, so it stays set on that object
            // whatever the server answers.
            person.IsDeleted = isDelete;
            int pid = person.getId();
            SetAlarmCallRequest request = new SetAlarmCallRequest();
            request.JsonCallData = person;
            request.UserID = LoginUser.getInstance().userID;

            // isExOrStd true selects the EX endpoint, false the OIM one; both handle the response
            // the same way.
            if (!LoginUser.getInstance().isExOrStd)
                saveForOIM(request);
            else
                saveForEX(request);
        }
    }
    /**
     * The progress dialog is shown before the call and dismissed in success. A SUCCESS status
     * reloads contacts through the host and any other status shows the server's ResponseText; a
     * failure shows only the error message.
     */
    private void saveForEX(SetAlarmCallRequest request){
        showDialog();
        if (AppController.getInstance().isDebugMode)
            System.out.println("extSetAlarmCallUserForCallList start");
        AppController.getInstance().service.extSetAlarmCallUserForCallList(request, new Callback<SetAlarmCallListResponse>() {
            @Override
            public void success(SetAlarmCallListResponse setAlarmCallPersonCallListResponse, Response response) {
                dissmisDialog();
                if (AppController.getInstance().isDebugMode)
                    System.out.println("extSetAlarmCallUserForCallList back");
                if (setAlarmCallPersonCallListResponse.Result.Status.equals("SUCCESS"))
                    getContacts();
                else
                    showInfo(setAlarmCallPersonCallListResponse.Result.ResponseText, "ExtSetAlarmCallUserForCallListByNewJwt");
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "ExtSetAlarmCallUserForCallListByNewJwt");
            }
        });
    }
    /**
     * Same flow as saveForEX against the non-EX endpoint, with its own help label.
     */
    private void saveForOIM(SetAlarmCallRequest request) {
        showDialog();
        if (AppController.getInstance().isDebugMode)
            System.out.println("setAlarmCallForCallList start");
        AppController.getInstance().service.setAlarmCallForCallList(request, new Callback<SetAlarmCallListResponse>() {
            @Override
            public void success(SetAlarmCallListResponse setAlarmCallPersonCallListResponse, Response response) {
                dissmisDialog();
                if (AppController.getInstance().isDebugMode)
                    System.out.println("setAlarmCallForCallList back");
                if (setAlarmCallPersonCallListResponse.Result.Status.equals("SUCCESS"))
                    getContacts();
                else
                    showInfo(setAlarmCallPersonCallListResponse.Result.ResponseText,"SetAlarmCallForCallListByNewJwt");
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "SetAlarmCallForCallListByNewJwt");
            }
        });
    }
    /**
     * Shows progress, then calls the ByJwt endpoint when isExOrStd is true and the plain one
     * otherwise. Both reload contacts on SUCCESS and show the server text or the error message
     * otherwise. save uses it to remove a family member and addExtSuccess to link a newly recorded
     * user.
     */
    private void sendFamilyRequest(FamilyRequest request) {
        showDialog();
        if (AppController.getInstance().isDebugMode)
            System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt start");
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    dissmisDialog();
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if (baseResponse.Result.Status.equals("SUCCESS"))
                        getContacts();
                    else
                        showInfo(baseResponse.Result.ResponseText, "SetPncOimAndExternalUserForFamilyPackageByNewJwt");
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "SetPncOimAndExternalUserForFamilyPackageByNewJwt");
                }
            });
        } else {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    dissmisDialog();
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if (baseResponse.Result.Status.equals("SUCCESS"))
                        getContacts();
                    else
                        showInfo(baseResponse.Result.ResponseText, "SetPncOimAndExternalUserForFamilyPackage");
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "SetPncOimAndExternalUserForFamilyPackage");
                }
            });
        }
    }

    /**
     * A null Response is handled like a failed status and shows the server text. On SUCCESS the
     * newly recorded user is linked to the logged-in user as a family member. That second request
     * goes through sendFamilyRequest with IsFamilyPackage 1 and ParentId set to the current user.
     */
    private void addExtSuccess(ExtRecordNewUserResponse newUserResponse, Response response, String helpText){
        dissmisDialog();
        if (AppController.getInstance().isDebugMode)
            System.out.println("extRecordNewUserWithAddressesByJwt back");
        if (response != null) {
            // EXISTSUSER shows the app's own string resource rather than the server's text.
            if (newUserResponse.Result.Response.Status.equals("EXISTSUSER"))
                showInfo(context.getString(R.string.existsuser_text), "");
            else if (newUserResponse.Result.Response.Status.equals("SUCCESS")) {
                FamilyRequest request = new FamilyRequest();
                request.IsFamilyPackage = 1;
                request.IsSendSms = 0;
                request.UserID = newUserResponse.Result.UserID;
                request.ParentId = LoginUser.getInstance().userID;
                sendFamilyRequest(request);
            } else
                showInfo(newUserResponse.Result.Response.ResponseText, helpText);
        } else
            showInfo(newUserResponse.Result.Response.ResponseText, helpText);
    }

    /**
     * Records a contact as a new external user from its name, mobile phone and email. Without a
     * connection nothing is sent and the no-internet message is shown. Both endpoints pass success
     * to addExtSuccess and differ only in the isExOrStd choice and the help label.
     */
    private void addExt(CallList callList) {
        if (BraleniaHelper.isConnected(context)) {
            ExtRecordNewUserWithAddressesRequest request = new ExtRecordNewUserWithAddressesRequest();
            request.Name = callList.Name;
            request.MobilePhone = callList.getMobilePhone();
            request.Email = callList.Email;

            showDialog();
            if (AppController.getInstance().isDebugMode)
                System.out.println("extRecordNewUserWithAddressesByJwt start");
            if (LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(request, new Callback<ExtRecordNewUserResponse>() {
                    @Override
                    public void success(ExtRecordNewUserResponse newUserResponse, Response response) {
                        addExtSuccess(newUserResponse, response, "ExtNewUserNewByJwt");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(error.getLocalizedMessage(), "ExtNewUserNewByJwt");
                    }
                });
            } else {
                AppController.getInstance().service.extRecordNewUserWithAddresses(request, new Callback<ExtRecordNewUserResponse>() {
                    @Override
                    public void success(ExtRecordNewUserResponse newUserResponse, Response response) {
                        addExtSuccess(newUserResponse, response, "ExtNewUserNew");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(error.getLocalizedMessage(), "ExtNewUserNew");
                    }
                });
            }
        } else
            showInfo(context.getString(R.string.text_No_Internet), "");
    }
}
