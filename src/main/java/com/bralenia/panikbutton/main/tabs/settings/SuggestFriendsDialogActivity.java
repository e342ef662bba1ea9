/*
 * Lets the user pick phone contacts for a recommendation. onCreate asks for READ_CONTACTS and
 * requests a stored text by key from the backend; when that call returns, the device contacts are
 * loaded and shown. The contacts are sorted with Turkish collation and handed to an adapter
 * together with that text. Contacts are also loaded from the permission result, so either path can
 * fill the list. Typing in the search field filters the full sorted copy kept in contacts and
 * rebuilds the adapter on each keystroke.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.ContactListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.ContactModel;
import com.bralenia.panikbutton.network.request.KeyRequest;
import com.bralenia.panikbutton.network.response.KeyResponse;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestFriendsDialogActivity extends BaseActivity {

    Cursor cursor;
    /**
     * Full sorted contact list that serves as the unfiltered source for the search box. It is
     * replaced on every setContacts call.
     */
    ArrayList<ContactModel> contacts;
    ListView listView;
    /**
     * Request code passed with the READ_CONTACTS request and matched in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    TextInputEditText searchET;
    Button button;
    /**
     * smsText starts as an empty string. It is replaced only by the NameValue of a "SUCCESS"
     * reply, so in every other case the adapters receive "".
     */
    String name, phonenumber , smsText = "";

    @Override
    public void onBackPressed() {
        // Logs the close event through the base-class helper before the normal back handling
        // finishes the activity.
        logFirebase("arkadas_tavsiye_et_kapat");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contacts_list);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        isLL = false;

        searchET = findViewById(R.id.searchET);
        listView = findViewById(R.id.contacts_list_view);

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke builds a new match list. An empty query restores every loaded
                // contact, for example after the user clears the field.
                List<ContactModel> matches = new ArrayList<>();

                if(s.length()>0){
                    for (ContactModel contact : contacts) {
                        // Case-insensitive substring match on the display name: the query "al"
                        // matches both "Ali" and "Sally". Both sides are lowercased with the
                        // default locale.
                        if(contact.name.toLowerCase().contains(s.toString().toLowerCase())){
                            matches.add(contact);
                        }
                    }
                }else{
                    matches.addAll(contacts);
                }

                setListView(matches);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The permission request starts before the server call. Contacts only appear once
        // READ_CONTACTS is held, because getContacts returns an empty list without it.
        EnableRuntimePermission();

        // Asks the backend for a stored value by key. The NameValue it returns becomes the text
        // given to every contact adapter built afterwards.
        KeyRequest request = new KeyRequest();
        request.Key = "PANIC_BUTTON_RECOMMEND_TO_A_FRIEND";

        showDialog();

        if(AppController.getInstance().isDebugMode)
            System.out.println("getDefaultItemByName start");

        AppController.getInstance().service.getDefaultItemByName(request, new Callback<KeyResponse>() {
            @Override
            public void success(KeyResponse result, Response response) {

                if(AppController.getInstance().isDebugMode)
                    System.out.println("getDefaultItemByName back");

                // Both branches dismiss the progress dialog and load the contacts. Only the
                // "SUCCESS" branch replaces smsText, so after a failed lookup the contacts still
                // appear, with the empty text.
                if(result.Result.Response.Status.equals("SUCCESS")){

                    dismissDialog();

                    smsText = result.Result.NameValue;

                    setContacts();

                }else{

                    dismissDialog();
                    setContacts();
                }

            }

            @Override
            public void failure(RetrofitError error) {

                // After a transport failure the contact list is still loaded; the error text is
                // read but not displayed.
                dismissDialog();
                error.getLocalizedMessage();
                setContacts();
            }
        });
    }

    public void setContacts(){

        // Returns an empty list while READ_CONTACTS is not granted, which leaves both contacts and
        // the list view empty.
        List<ContactModel> list = getContacts(mContext);

        contacts = new ArrayList<>();

        // Sorts by display name with Turkish collation, so names starting with Ç, Ş or Ö sort next
        // to C, S and O rather than after Z. A Collator instance is obtained on every comparison.
        Collections.sort(list, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel lhs, ContactModel rhs) {
                Collator collator = Collator.getInstance(new Locale("tr", "TR"));
                return collator.compare(lhs.name, rhs.name);
            }
        });

        // Keeps a separate copy of the sorted list so that search filtering always starts from the
        // complete set.
        contacts.addAll(list);

        setListView(list);
    }

    public void setListView(List<ContactModel> list){

        // A new adapter is built on every call and receives the smsText current at that moment.
        // Text that arrives later only reaches adapters created after it.
        ContactListAdapter adapter = new ContactListAdapter(mContext,list,smsText);
        listView.setAdapter(adapter);
    }

    public void EnableRuntimePermission(){
        // On API 23 and above, a missing permission is requested directly. Otherwise, when it is
        // already held or the device is older, a rationale check may show a toast instead. If no
        // rationale is needed, the request goes through ActivityCompat and its outcome reaches
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);

        }else if (ActivityCompat.shouldShowRequestPermissionRationale(SuggestFriendsDialogActivity.this, Manifest.permission.READ_CONTACTS)) {

            Toast.makeText(SuggestFriendsDialogActivity.this, "Rehbere erişim izni gerekmektedir", Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(SuggestFriendsDialogActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String PermissionsList[], int[] GrantResults) {
        super.onRequestPermissionsResult(requestCode, PermissionsList, GrantResults);

        switch (requestCode) {

            case RequestPermissionCode:

                // Only the first result is checked, since the request asks for a single
                // permission. An empty results array, as when the request is interrupted, counts
                // as a denial and shows the toast.
                if (GrantResults.length > 0 && GrantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setContacts();
                } else {

                    Toast.makeText(SuggestFriendsDialogActivity.this,"İzin verilene kadar rehber erişimi yapılamaz", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    /**
     * Builds one ContactModel for each phone row of each contact that has a number, then keeps
     * only numbers starting with "05" or "5" once spaces are removed. For example, "0532 123 45
     * 67" becomes "05321234567" and is kept. "+90 532 ..." keeps its "+90" prefix and is dropped.
     * The contains check skips any entry that ContactModel.equals treats as equal to one already
     * kept.
     */
    public List<ContactModel> getContacts(Context ctx)
    {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
            return new ArrayList<>();
        }

        List<ContactModel> list = new ArrayList<ContactModel>();
        ContentResolver contentResolver = ctx.getContentResolver();
        // Queries every contact with no projection, selection or sort order; the ordering is
        // applied later by setContacts.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {

                String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Contacts without a phone number are skipped before the per-contact phone query
                // runs.
                if (hasPhoneNumber > 0)
                {

                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                    // The photo is decoded once per contact and shared by all of that contact's
                    // number rows. It stays null when the contact has no photo stream.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contact_id).longValue()));
                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contact_id));
                    Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                    Bitmap photo = null;
                    if (inputStream != null) {
                        photo = BitmapFactory.decodeStream(inputStream);
                    }

                    while (phoneCursor.moveToNext())
                    {

                        ContactModel contact = new ContactModel();
                        contact.id = contact_id;
                        contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // Spaces are stripped so the prefix test below sees the digits directly.
                        // Other separators, such as dashes or parentheses, are kept.
                        contact.mobileNumber=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ","");
                        contact.photo=photo;
                        contact.photoURI=photoUri;

                        list.add(contact);
                    }
                    phoneCursor.close();
                }
            }
            cursor.close();
        }
        List<ContactModel> mobileContacts = new ArrayList<>();
        for(int i=0;i<list.size();i++)
        {
            // Keeps numbers written as "05..." or "5..."; any other prefix, including a country
            // code, is filtered out.
            if(list.get(i).mobileNumber.startsWith("05") || list.get(i).mobileNumber.startsWith("5"))
            {
                if(!mobileContacts.contains(list.get(i)))
                {
                    mobileContacts.add(list.get(i));
                }
            }
        }

        return mobileContacts;
    }
}
