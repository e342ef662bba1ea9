/*
 * Shows a full-screen form to add or edit one person in the user's contact lists, prefilled from a
 * CallList passed in the intent or from a phone contact picked in the address book. Tapping the
 * confirm row validates the fields, writes them into the shared callList field and sends it to the
 * server. Family entries first register a new external user, then link that user to the logged-in
 * user as a family member, and only then, if the call toggle is on, save the call list. Each
 * successful chain closes the screen through onBackPressed.
 */
package com.bralenia.panikbutton.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.FamilyRequest;
import com.bralenia.panikbutton.network.request.SetAlarmCallRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.SetAlarmCallListResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddCallListDialogActivity extends BaseActivity {
    private TextInputEditText nameET;
    private TextInputEditText surnameET;
    private TextInputEditText phoneET, mailET;

    private RelativeLayout addFromAddressBookRL;
    private RelativeLayout loginRL;
    private RelativeLayout addFamilyRL;
    private RelativeLayout addCallRL;

    private ToggleButton addToCallTB;
    private ToggleButton addToFamilyTB;

    /**
     * Entry being edited, taken from the "person" extra; null means a new contact, in which case
     * save creates it. save writes the form into this object before any request, so every request
     * reads the same instance.
     */
    private CallList callList;
    /**
     * FAMILY hides both toggle rows and always takes the family-registration path in save; any
     * other value lets the toggles decide.
     */
    private ContactsFragment.ContactType contactType;
    private RelativeLayout nameRL;
    private RelativeLayout surnameRL;
    private RelativeLayout phoneRL;
    private RelativeLayout emailRL;
    private RelativeLayout nameErrorRL;
    private RelativeLayout surnameErrorRL;
    private RelativeLayout phoneErrorRL;
    private RelativeLayout emailErrorRL;

    /**
     * Used both as the permission request code and as the picker's request code; onActivityResult
     * does not check which one came back.
     */
    private int PERMISSIONS_REQUEST_READ_CONTACTS = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_add_edit_contact);
        // Widens the window to fill the screen, since the layout is shown as a modal.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Both extras are read before setUI, because fillInfo (called at the end of setUI) reads
        // callList and contactType.
        callList = (CallList)getIntent().getSerializableExtra("person");
        contactType = (ContactsFragment.ContactType) getIntent().getSerializableExtra("contactType");

        setUI();
        isLL = false;
        showNotification();
    }

    private void setUI() {
        nameET = (TextInputEditText) findViewById(R.id.nameET);
        surnameET = (TextInputEditText) findViewById(R.id.surnameET);
        phoneET = (TextInputEditText) findViewById(R.id.phoneET);
        mailET = (TextInputEditText) findViewById(R.id.emailET);

        addFamilyRL = (RelativeLayout) findViewById(R.id.addFamilyRL);
        addCallRL = (RelativeLayout) findViewById(R.id.addCallRL);
        loginRL = (RelativeLayout) findViewById(R.id.loginRL);

        addToCallTB = (ToggleButton) findViewById(R.id.addToCallTB);
        addToFamilyTB = (ToggleButton) findViewById(R.id.addToFamilyTB);

        // The row and error containers here are looked up through mActivity; they are later passed
        // with their text field to setError when validation fails.
        nameRL = (RelativeLayout) mActivity.findViewById(R.id.nameRL);
        surnameRL = (RelativeLayout) mActivity.findViewById(R.id.surnameRL);
        phoneRL = (RelativeLayout) mActivity.findViewById(R.id.phoneRL);
        emailRL = (RelativeLayout) mActivity.findViewById(R.id.emailRL);

        nameErrorRL = (RelativeLayout) mActivity.findViewById(R.id.nameErrorLL);
        surnameErrorRL = (RelativeLayout) mActivity.findViewById(R.id.surnameErrorLL);
        phoneErrorRL = (RelativeLayout) mActivity.findViewById(R.id.phoneErrorLL);
        emailErrorRL = (RelativeLayout) mActivity.findViewById(R.id.emailErrorRL);


        addFromAddressBookRL = (RelativeLayout) findViewById(R.id.addFromAddressBookRL);
        addFromAddressBookRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReferenceFromAddressBook();
            }
        });

        loginRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Runs last so every view and toggle it fills is already bound.
        fillInfo();
    }

    /**
     * Copies an existing entry into the form and sets toggle visibility. The contactType block
     * runs after the flag block, so it overrides addToCallTB: always unchecked for FAMILY and
     * always checked otherwise.
     */
    private void fillInfo() {
        if(callList != null) {
            if(callList.Name != null && callList.Name.length() > 0){
                // The stored Name is split on single spaces: the first word goes to the name field
                // and the rest are rejoined with a trailing space, so "First Middle Last" gives
                // name "First" and surname "Middle Last ".
                String[] fullName = callList.Name.split(" ");
                if(fullName.length > 0)
                    nameET.setText(fullName[0]);
                if(fullName.length > 1){
                    String soyad = "";
                    for(int a = 1 ; a < fullName.length ; a++){
                        soyad += fullName[a] + " ";
                    }
                    surnameET.setText(soyad);
                }
            }
            if(callList.getMobilePhone() != null && callList.getMobilePhone().length() > 0)
                phoneET.setText(callList.getMobilePhone());
            if(callList.Email != null && callList.Email.length() > 0)
                mailET.setText(callList.Email);


            // flags is read without a null check, so any CallList passed in must carry a non-null
            // flags value.
            if(callList.flags.contains("KİŞİ")){
                addToCallTB.setChecked(true);
            }else{
                addToCallTB.setChecked(false);
            }
            if(callList.flags.contains("AİLE")){
                addToFamilyTB.setChecked(true);
            }else{
                addToFamilyTB.setChecked(false);
            }

        }


        if(contactType == ContactsFragment.ContactType.FAMILY){
            addCallRL.setVisibility(View.GONE);
            addFamilyRL.setVisibility(View.GONE);
            addToCallTB.setChecked(false);
        }else{
            addCallRL.setVisibility(View.VISIBLE);
            addToCallTB.setChecked(true);
            // The family row is offered only when the logged-in user has the family package and no
            // parent (parentId 0 or less); otherwise both toggle rows are hidden, although
            // addToCallTB stays checked, so save still takes the call path.
            if(LoginUser.getInstance().isFamily && LoginUser.getInstance().parentId <= 0){
                addFamilyRL.setVisibility(View.VISIBLE);
            }else{
                addCallRL.setVisibility(View.GONE);
                addFamilyRL.setVisibility(View.GONE);
            }
            // Re-applies the family toggle from the flags; with no callList it is unchecked.
            if(callList != null && callList.flags.contains("AİLE")){
                addToFamilyTB.setChecked(true);
            }else{
                addToFamilyTB.setChecked(false);
            }
        }

    }


    /**
     * Opens the contact picker only when READ_CONTACTS is already granted. If not granted, this
     * tap either shows a toast (when the system says a rationale should be shown) or asks for the
     * permission and shows a toast. In neither case does it open the picker.
     */
    private void addReferenceFromAddressBook() {
        if (ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.mActivity, Manifest.permission.READ_CONTACTS)) {
                // We've been denied once before. Explain why we need the permission, then ask again.
                Toast.makeText(this.mContext, "Ayarlardan kişilere erişim izin vermeniz gerekmektedir.", Toast.LENGTH_LONG).show();

            } else {
                // We've never asked. Just do it.
                ActivityCompat.requestPermissions(this.mActivity, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                Toast.makeText(this.mContext, "Kişilere erişim için izin vermeniz gerekmektedir.", Toast.LENGTH_LONG).show();

            }
        } else {
            // Setting the type to phone content makes the picker return a phone data row, whose
            // last path segment getContacts later uses as Phone._ID.
            Intent intentReference = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intentReference.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            this.startActivityForResult(intentReference, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reaches getContacts whatever the request code. A canceled pick changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // getContacts sets the text fields only at its end, so an exception thrown
                // anywhere before that (a null cursor or an unparsable phone flag, say) leaves the
                // form unchanged and is only logged to Crashlytics.
                getContacts(data, requestCode);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("WARN : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Matches the picked contact to its email by display name, not by id. Other contacts with the
     * same name can therefore supply the email. The phone is the row that was picked.
     */
    public void getContacts(Intent data, int requestCode) {
        String name = "", phoneNumber = "", mail="";
        Uri contactData = data.getData();
        // Reads only the display name of the picked row; the email and phone are then found by
        // matching this name.
        Cursor c = mActivity.getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst())
            name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        c.close();

        ContentResolver cr = mActivity.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        Cursor cursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,null,null, null);

        // Scans every email row on the device. Each match overwrites mail, so when several rows
        // share the name, the last one the cursor returns wins.
        while (cursor.moveToNext()) {
            String emailDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
            if(emailDisplayName.equals(name)) {
                mail = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
        }
        // Covers an email row whose DATA column is null, so that mail is never null when it
        // reaches setText.
        if(mail == null){
            mail = "";
        }
        cursor.close();

        // Walks all contacts and checks each one whose display name equals the picked name and
        // which has a phone number. Only the contact that owns the picked phone row returns a
        // result, so phoneNumber comes from that contact alone.
        if (cur.moveToFirst()) {
            do {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String displayName = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                if (name.equals(displayName)) {

                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = mActivity.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone._ID + " = ?",
                                new String[]{id, contactData.getLastPathSegment()}, null);

                        // Takes the picked phone row, which only the picked contact holds.
                        if (pCur.moveToNext()) {
                            phoneNumber = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // Strips at most one leading "+", then one "9", then one "0", then
                            // removes all spaces, in that order. For example "+90 555 123 45 67"
                            // becomes "90 555…", then "0 555…", then " 555…", and finally
                            // "5551234567".
                            if(phoneNumber.startsWith("+") && phoneNumber.length() > 0){
                                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                            }
                            if(phoneNumber.startsWith("9") && phoneNumber.length() > 0){
                                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                            }
                            if(phoneNumber.startsWith("0") && phoneNumber.length() > 0){
                                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                            }
                            if(phoneNumber.contains(" ") && phoneNumber.length() > 0){
                                phoneNumber = phoneNumber.replace(" ", "");
                            }

                        }
                        pCur.close();
                    }
                }
            } while (cur.moveToNext());
        }

        cur.close();

        // Same first-word and rest split as fillInfo. An empty name splits to a single empty
        // token, so both fields become empty.
        String nameNew = "";
        String surname = "";
        if(name != null){
            String[] fullName = name.split(" ");
            if(fullName.length > 0)
                nameNew = fullName[0];
            for(int a = 1 ; a < fullName.length ; a++){
                surname += fullName[a] + " ";
            }
        }

        // All four fields are overwritten together, so any text typed earlier, such as an email
        // when no email matched, is replaced with an empty value.
        nameET.setText(nameNew);
        surnameET.setText(surname);
        phoneET.setText(phoneNumber);
        mailET.setText(mail);

    }

    /**
     * Validates the form, then routes the save. Every failed check appends one "\n• " line and
     * flags its field through setError. Phone, name and surname are required; email is checked
     * only when it is not empty. No request is sent while any message has been collected.
     */
    private void save(){
        String errorMessage = "";
        // Called with an empty message before validation, so a message from an earlier tap is not
        // kept alongside this one.
        addErrorInfo("");

        // Analytics events for the toggle states and the confirm tap are logged before validation,
        // so they are logged even when validation then fails.
        if(addToFamilyTB.isChecked()){
            logFirebase("yeni_kisi_ekle_aile_switch_on");
        }
        if(addToCallTB.isChecked()){
            logFirebase("yeni_kisi_ekle_acil_switch_on");
        }
        logFirebase("yeni_kisi_ekle_tamam");

        String nameStr = nameET.getText().toString();
        String surnameStr = surnameET.getText().toString();
        String phoneStr = phoneET.getText().toString();
        String mailStr = mailET.getText().toString();

        if(phoneStr.isEmpty() || !BraleniaHelper.isValidPhone(phoneStr)){
            errorMessage += "\n• "+getResources().getString(R.string.text_EnterValidPhone);
            setError(phoneET, phoneErrorRL, phoneRL, true);
        }
        if(!mailStr.isEmpty() && !BraleniaHelper.isValidEmail(mailStr)){
            errorMessage += "\n• Email alanını doğru formatta doldurunuz";
            setError(mailET, emailErrorRL, emailRL, true);
        }
        if(nameStr.isEmpty() || !BraleniaHelper.isValidName(nameStr)){
            errorMessage += "\n• İsim alanını doğru formatta doldurunuz";
            setError(nameET, nameErrorRL, nameRL, true);
        }
        if(surnameStr.isEmpty() || !BraleniaHelper.isValidName(surnameStr)){
            errorMessage += "\n• Soyisim alanını doğru formatta doldurunuz";
            setError(surnameET, surnameErrorRL, surnameRL, true);
        }

        if(errorMessage.length() > 0){
            addErrorInfo(errorMessage);
        }else{
            String fullName = nameStr + " " + surnameStr;

            // A new entry takes ContactsFragment.COUNT as both its Index and RowOrder.
            if(callList == null) {
                callList = new CallList();
                callList.Index = ContactsFragment.COUNT;
                callList.RowOrder = ContactsFragment.COUNT;
            }
            // Name is stored as name, a space, then surname, which is the format fillInfo splits
            // again when the entry is reopened.
            callList.Name = fullName;
            callList.setMobilePhone(phoneStr);
            callList.Email = mailStr;


            // For FAMILY and for the family toggle, addExt runs first; the call-list save, if any,
            // happens only after the family link succeeds (see addFamilyMember). With both toggles
            // off outside FAMILY, nothing is sent and the screen stays open.
            if (contactType == ContactsFragment.ContactType.FAMILY) {
                addExt(callList);
            } else {
                if (addToFamilyTB.isChecked()) {
                    addExt(callList);
                } else if(addToCallTB.isChecked()){
                    saveCall();
                }
            }

        }
    }

    /**
     * Bralenia users are saved through setAlarmCallForCallList and everyone else through the ext
     * endpoint. Both send the whole callList with the logged-in user's id.
     */
    private void saveCall(){
        callList.getId();
        if(LoginUser.getInstance().user.isBraleniaUser()){
            saveForOIM();
        }else{
            saveForEX();
        }
    }
    /**
     * Sends the whole callList with the logged-in user's id to the external endpoint. On a
     * "SUCCESS" status it closes the screen; on any other status it shows the server's
     * ResponseText.
     */
    private void saveForEX(){
        SetAlarmCallRequest request = new SetAlarmCallRequest();
        request.JsonCallData = callList;
        request.UserID = LoginUser.getInstance().userID;
        showDialog();
        if(AppController.getInstance().isDebugMode)
            System.out.println("extSetAlarmCallUserForCallList start");
        AppController.getInstance().service.extSetAlarmCallUserForCallList(request, new Callback<SetAlarmCallListResponse>() {
            @Override
            public void success(SetAlarmCallListResponse baseResponse, Response response) {
                dismissDialog();
                if(AppController.getInstance().isDebugMode)
                    System.out.println("extSetAlarmCallUserForCallList back");
                // Status is compared to the exact string "SUCCESS"; any other value, including a
                // different case, counts as an error.
                if(baseResponse.Result.Status.equals("SUCCESS")){
                    onBackPressed();
                }else{
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "extSetAlarmCallUserForCallList");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extSetAlarmCallUserForCallList");
            }
        });
    }
    /**
     * Same request and result handling as saveForEX, but sent to setAlarmCallForCallList; saveCall
     * picks between the two.
     */
    private void saveForOIM(){
        SetAlarmCallRequest request = new SetAlarmCallRequest();
        request.JsonCallData = callList;
        request.UserID = LoginUser.getInstance().userID;
        showDialog();
        if(AppController.getInstance().isDebugMode)
            System.out.println("setAlarmCallForCallList start");
        AppController.getInstance().service.setAlarmCallForCallList(request, new Callback<SetAlarmCallListResponse>() {
            @Override
            public void success(SetAlarmCallListResponse baseResponse, Response response) {
                if(AppController.getInstance().isDebugMode)
                    System.out.println("setAlarmCallForCallList back");
                dismissDialog();
                if(baseResponse.Result.Status.equals("SUCCESS")){
                    onBackPressed();
                }else{
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "setAlarmCallForCallList");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setAlarmCallForCallList");
            }
        });
    }

    /**
     * Shared success handler for both registration endpoints; logURL only names the endpoint for
     * showInfo. "EXISTSUSER" shows the localized already-exists text, "SUCCESS" goes on to link
     * the new user as a family member, and any other status shows the server text.
     */
    private void addExtSuccess(ExtRecordNewUserResponse baseResponse, Response response,  String logURL){
        if(AppController.getInstance().isDebugMode)
            System.out.println("extRecordNewUserWithAddressesByJwt back");
        mActivity.dismissDialog();
        if (response != null) {
            if(baseResponse.Result.Response.Status.equals("EXISTSUSER")){
                mActivity.showInfo(mActivity.getString(R.string.existsuser_text), "", TYPE.ERROR, logURL);
            }else {
                if (baseResponse.Result.Response.Status.equals("SUCCESS")) {

                    FamilyRequest familyRequest = new FamilyRequest();
                    familyRequest.IsFamilyPackage = 1;
                    familyRequest.IsSendSms = 0;
                    // Links the user id returned by the registration to the logged-in user as
                    // parent. SMS sending is off and the phone is left empty.
                    familyRequest.UserID = baseResponse.Result.UserID;
                    familyRequest.ParentId = LoginUser.getInstance().userID;
                    familyRequest.MobilePhone = "";
                    // isExOrStd maps to 0 and anything else to 1; the same flag also chooses the
                    // Jwt or non-Jwt endpoint in addExt and addFamilyMember.
                    familyRequest.IsPanicButtonUser = LoginUser.getInstance().isExOrStd ? 0: 1;

                    addFamilyMember(familyRequest);

                } else {
                    mActivity.showInfo(baseResponse.Result.Response.ResponseText, "", TYPE.ERROR, logURL);
                }
            }
        } else {
            mActivity.showInfo(baseResponse.Result.Response.ResponseText, "", TYPE.ERROR, logURL);
        }
    }

    /**
     * Registers the contact as a new user in the family package. It checks connectivity first and
     * shows the no-internet message instead of sending when offline. Success on either endpoint is
     * handled by addExtSuccess.
     */
    private void addExt(CallList callList){
        if (BraleniaHelper.isConnected(mActivity)) {
            ExtRecordNewUserWithAddressesRequest request = new ExtRecordNewUserWithAddressesRequest();
            request.Name = callList.Name;
            request.MobilePhone = callList.getMobilePhone();
            request.Email = callList.Email;
            request.IsFamilyPackage = 1;

            mActivity.showDialog();
            if (AppController.getInstance().isDebugMode)
                System.out.println("extRecordNewUserWithAddressesByJwt start");
            // Users with isExOrStd call the ByJwt variant; everyone else calls the plain one. Both
            // send the same request.
            if(LoginUser.getInstance().isExOrStd){
                AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(request, new Callback<ExtRecordNewUserResponse>() {
                    @Override
                    public void success(ExtRecordNewUserResponse baseResponse, Response response) {
                        addExtSuccess(baseResponse, response, "extRecordNewUserWithAddressesByJwt");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mActivity.showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extRecordNewUserWithAddressesByJwt");
                    }
                });
            }else {
                AppController.getInstance().service.extRecordNewUserWithAddresses(request, new Callback<ExtRecordNewUserResponse>() {
                    @Override
                    public void success(ExtRecordNewUserResponse baseResponse, Response response) {
                        addExtSuccess(baseResponse, response, "extRecordNewUserWithAddresses");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mActivity.showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extRecordNewUserWithAddresses");
                    }
                });
            }
        }else {
            mActivity.showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }
    /**
     * Second step of the family chain. After a "SUCCESS" status, addToCallTB decides whether to go
     * on to saveCall or close at once. In FAMILY mode fillInfo has already unchecked that toggle,
     * so the chain ends here.
     */
    private void addFamilyMember(FamilyRequest request){
        mActivity.showDialog();
        if(AppController.getInstance().isDebugMode)
            System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt start");

        if(LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode)
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if(mActivity != null)
                        mActivity.dismissDialog();
                    if(baseResponse.Result.Status.equals("SUCCESS")){

                        // The toggle is read when the response arrives, not when save ran, so a
                        // change made while the request is pending affects which path is taken.
                        if(addToCallTB.isChecked()){
                            saveCall();
                        }else{
                            onBackPressed();
                        }

                    }else{
                        mActivity.showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mActivity.showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackageByJwt");
                }
            });
        }else {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode)
                        System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt back");
                    if(mActivity != null)
                        mActivity.dismissDialog();
                    if(baseResponse.Result.Status.equals("SUCCESS")){

                        if(addToCallTB.isChecked()){
                            saveCall();
                        }else{
                            onBackPressed();
                        }

                    }else{
                        mActivity.showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackage");

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mActivity.showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setPncOimAndExternalUserForFamilyPackage");
                }
            });
        }
    }

    /**
     * Also used as the exit after each successful save, so the close event below is logged both
     * for a manual back press and for a completed save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logFirebase("yeni_kisi_ekle_kapat");
    }
}
