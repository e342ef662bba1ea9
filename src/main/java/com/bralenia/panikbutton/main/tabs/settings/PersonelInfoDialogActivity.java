/*
 * Shows and edits the signed-in user's personal details in a full-window activity. Each onResume
 * runs getInfos, which either renders the cached LoginUser data or also fetches fresh details
 * through extGetUserInformation; the success callback stores the result in LoginUser and calls
 * setUI, which binds the views, fills the fields and wires the listeners. The save button goes to
 * save when isExOrStd is set, which validates every field and posts an ExtUserInformationRequest,
 * and otherwise to saveOimUser, which checks only the phone. A changed phone number is never
 * posted here but handed to InfoDialogActivity, and the intent flag isOimUserPhoneNumberEmpty
 * keeps the user from leaving with the back key.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.CityListAdapter;
import com.bralenia.panikbutton.adapter.StringListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.network.model.CityTownItem;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.ExtUserInformationRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.UserDetailResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Relies on BaseActivity for mActivity, mContext, showDialog, dismissDialog, showInfo,
 * addErrorInfo, setError and logFirebase, which every flow below calls.
 */
public class PersonelInfoDialogActivity extends BaseActivity {

    private TextInputEditText nameET;
    private TextInputEditText surnameET;
    private TextInputEditText phoneET;
    private TextInputEditText tcET;
    private TextInputEditText emailET;

    private ToggleButton rightTB;
    private ToggleButton leftTB;
    private LinearLayout rightLL;
    private LinearLayout leftLL;

    private TextView cityTV;
    private TextView townTV;

    private RelativeLayout saveRL;
    private LinearLayout mainLL;

    private EditText addressTV;

    /**
     * Set to true only in getInfos, and only when the cached user has a non-null Email.
     */
    private Boolean isCachedInfoShown = false;
    /**
     * Holds "KADIN" or "ERKEK" once setWoman or setMan has run; it stays null otherwise, and save
     * then passes null through as request.Gender.
     */
    private String gender;
    /**
     * The stored number with one leading '0' removed by setUI, e.g. "05001112233" becomes
     * "5001112233"; save and saveOimUser compare the field text against it to detect a phone
     * change.
     */
    private String phone;

    private RelativeLayout emailRL,nameRL,surnameRL,phoneRL;
    private RelativeLayout emailErrorRL,nameErrorRL,surnameErrorRL,phoneErrorRL;

    private LinearLayout cancelMembershipLL;
    /**
     * The city picked in the popup, and null until one is picked; setUI shows the stored city name
     * but never sets this, so the town popup needs a fresh city pick after each load.
     */
    private CityTownItem cityItem;
    /**
     * Reloaded from AppController on every onResume; the popup handlers treat row 0 as the
     * placeholder and row n as cities.get(n-1).
     */
    private List<CityTownItem> cities;
    /**
     * Read once from the intent and defaulting to false; nothing here resets it, so while it is
     * true the back key and the city popup's close button stay blocked.
     */
    private Boolean isOimUserPhoneNumberEmpty;
    /**
     * Loading is left to onResume so the data is fetched again whenever the activity returns to
     * the front, for example after InfoDialogActivity closes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_personal_info);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        isLL = false;
        isOimUserPhoneNumberEmpty=getIntent().getBooleanExtra("isOimUserPhoneNumberEmpty",false);
        checkOimUserPhoneNumber();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed before getInfos so the popups built later in setUI's listeners see the current
        // list.
        cities = AppController.getInstance().allCity;
        getInfos();
    }

    /**
     * For isExOrStd users, the cached data is drawn first only if an Email is cached, and the
     * server is always asked again; other users get the cached data only, with no network call.
     */
    private void getInfos() {
        if(LoginUser.getInstance().isExOrStd){
            if(LoginUser.getInstance().user != null && LoginUser.getInstance().user.getUserInfo() != null && LoginUser.getInstance().user.getUserInfo().Email != null) {
                setUI();
                isCachedInfoShown = true;
            }
            getUserDetails();
        }else{
            setUI();
        }

    }

    private void getUserDetails() {
        UserRequest request = new UserRequest();
        request.UserID = LoginUser.getInstance().userID;
        // isCachedInfoShown is never cleared, so once cached info has been shown, later loads skip the
        // progress dialog. Success and failure both call dismissDialog.
        if(!isCachedInfoShown)
            showDialog();
        if(AppController.getInstance().isDebugMode) System.out.println("extGetUserInformation start");
        // The callbacks run on the main thread, so they touch the views directly; a failure leaves
        // LoginUser unchanged and, when nothing was cached, the fields keep their layout defaults
        // because setUI is not called.
        AppController.getInstance().service.extGetUserInformation(request, new Callback<UserDetailResponse>() {
            @Override
            public void success(UserDetailResponse getUserResponse, retrofit.client.Response response) {
                if(AppController.getInstance().isDebugMode) System.out.println("extGetUserInformation back");
                dismissDialog();
                // A new User is built field by field; Name carries the full name that setUI later
                // splits into the name and surname fields.
                User userInfo = new User();
                userInfo.Name = getUserResponse.Result.Name;
                userInfo.UserID = getUserResponse.Result.UserID;
                LoginUser.getInstance().wantsBraleniaInformation = getUserResponse.Result.WantsBraleniaInformation;
                LoginUser.getInstance().userID = getUserResponse.Result.UserID;
                userInfo.PhoneNumber = getUserResponse.Result.MobilePhone;
                userInfo.TCKN = getUserResponse.Result.TCKN;
                userInfo.City = getUserResponse.Result.City;
                userInfo.Town = getUserResponse.Result.Town;
                userInfo.Email = getUserResponse.Result.Email;
                userInfo.Address = getUserResponse.Result.Address;
                userInfo.Gender = getUserResponse.Result.Gender;

                // The cache is replaced before setUI runs, because setUI reads every value from
                // LoginUser and not from the response.
                LoginUser.getInstance().user.setUserInfo(userInfo);
                LoginUser.getInstance().setNotUserInfo();

                setUI();
            }
            @Override public void failure(RetrofitError error) {
                Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        });
    }

    /**
     * Finds every view and registers every listener on each call, so running it twice (cached
     * data, then fresh data) overwrites the earlier binding; it expects Name, PhoneNumber and TCKN
     * in the cached user info to be non-null.
     */
    private void setUI(){
        mainLL = (LinearLayout)findViewById(R.id.mainLL);
        rightTB = (ToggleButton)findViewById(R.id.rightTB);
        leftTB = (ToggleButton)findViewById(R.id.leftTB);
        rightLL = (LinearLayout)findViewById(R.id.rightLL);
        leftLL = (LinearLayout)findViewById(R.id.leftLL);

        nameET = (TextInputEditText)findViewById(R.id.nameET);
        surnameET = (TextInputEditText)findViewById(R.id.surnameET);
        phoneET = (TextInputEditText)findViewById(R.id.phoneET);
        tcET = (TextInputEditText)findViewById(R.id.tcET);
        emailET = (TextInputEditText)findViewById(R.id.emailET);

        cityTV = (TextView)findViewById(R.id.cityTV);
        townTV = (TextView)findViewById(R.id.townTV);

        addressTV = (EditText)findViewById(R.id.addressTV);

        saveRL = (RelativeLayout)findViewById(R.id.saveRL);

        nameRL = (RelativeLayout)mActivity.findViewById(R.id.nameRL);
        surnameRL = (RelativeLayout)mActivity.findViewById(R.id.surnameRL);
        phoneRL = (RelativeLayout)mActivity.findViewById(R.id.phoneRL);
        emailRL = (RelativeLayout)mActivity.findViewById(R.id.emailRL);

        nameErrorRL = (RelativeLayout)mActivity.findViewById(R.id.nameErrorLL);
        surnameErrorRL = (RelativeLayout)mActivity.findViewById(R.id.surnameErrorLL);
        phoneErrorRL = (RelativeLayout)mActivity.findViewById(R.id.phoneErrorLL);
        emailErrorRL = (RelativeLayout)mActivity.findViewById(R.id.emailErrorRL);

        cancelMembershipLL = (LinearLayout)mActivity.findViewById(R.id.cancelMembershipLL);

        LinearLayout extLL = (LinearLayout)findViewById(R.id.extLL);

        // Name, surname and email are read-only here, the phone is always editable, and TC is
        // locked further down only when a value is already stored.
        nameET.setEnabled(false);
        surnameET.setEnabled(false);
        emailET.setEnabled(false);
        phoneET.setEnabled(true);

        // The extended block and the cancel-membership link are shown only to isExOrStd users.
        if(!LoginUser.getInstance().isExOrStd){
            extLL.setVisibility(View.GONE);
            cancelMembershipLL.setVisibility(View.GONE);
        }else{
            extLL.setVisibility(View.VISIBLE);
            cancelMembershipLL.setVisibility(View.VISIBLE);
        }

        String name = "";
        String surname = "";

        // The last word becomes the surname and the words before it are joined with a trailing
        // space, e.g. "One Two Three" gives name "One Two " and surname "Three"; a single word
        // leaves both fields empty.
        String[] splitNames = LoginUser.getInstance().user.getUserInfo().Name.split(" ");

        if(splitNames.length > 1) {

            surname = splitNames[splitNames.length-1];

            for (int i = 0; i < splitNames.length - 1; i++) {
                name += splitNames[i] + " ";
            }
        }

        nameET.setText(name);
        surnameET.setText(surname);

        phone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;
        // Only one leading zero is removed, and an empty number is left as it is.
        if(phone.length() > 0 && phone.charAt(0) == '0') {
            phone = phone.substring(1, phone.length());
        }

        phoneET.setText(phone);

        phoneET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // Swallows the back key's ACTION_DOWN while the phone field has key focus, so the back key
        // does not reach the activity from this field.
        phoneET.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                }
                return false;
            }

        });

        // This registration replaces the one above, since a TextView keeps a single editor action
        // listener.
        phoneET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // && binds tighter than ||, so the Enter check applies only to a non-null event;
                // search and done actions match whatever the event is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Consumes the action unless Shift is held, so the keyboard's done, search or
                    // Enter does not move past the phone field.
                    if (event == null || !event.isShiftPressed()) {
                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });

        tcET.setText(LoginUser.getInstance().user.getUserInfo().TCKN);

        // A stored TC value locks the field; an empty one keeps it editable so the user can fill
        // it in.
        if(LoginUser.getInstance().user.getUserInfo().TCKN.length() > 0){ tcET.setEnabled(false); }

        // A null or empty city shows the placeholder, which save later maps back to an empty
        // string.
        String cityText = (LoginUser.getInstance().user.getUserInfo().City == null ||
                LoginUser.getInstance().user.getUserInfo().City.equals("")) ? "Seçiniz" : LoginUser.getInstance().user.getUserInfo().City;

        cityTV.setText(cityText);

        cityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPopup();
            }
        });

        String townText = (LoginUser.getInstance().user.getUserInfo().Town == null || LoginUser.getInstance().user.getUserInfo().Town.equals(""))
                ? "Seçiniz" : LoginUser.getInstance().user.getUserInfo().Town;

        townTV.setText(townText);

        townTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTownPopup();
            }
        });

        addressTV.setText(LoginUser.getInstance().user.getUserInfo().Address);

        emailET.setText(LoginUser.getInstance().user.getUserInfo().Email);

        // Both toggles are cleared first so an unknown or missing gender leaves neither selected;
        // the stored value is lower-cased before it is compared.
        rightTB.setChecked(false);
        leftTB.setChecked(false);

        String gender = LoginUser.getInstance().user.getUserInfo().Gender != null ? LoginUser.getInstance().user.getUserInfo().Gender.toLowerCase() : "";

        if(gender.equals("kadın")) setWoman();
        else if(gender.equals("erkek")) setMan();


        // Only the checked transition is handled: setWoman and setMan uncheck the other toggle,
        // whose listener then gets false and does nothing, so the calls don't loop.
        rightTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) setWoman();
            }
        });

        leftTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) setMan();
            }
        });

        // Treats a difference of more than 100 pixels between the root view and mainLL as the soft
        // keyboard being open.
        mainLL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = mainLL.getRootView().getHeight() - mainLL.getHeight();
                if (heightDiff <= 100) { // keyboard is not shown
                    String newPhoneStr = phoneET.getText().toString();

                    if(newPhoneStr.length() == 10)
                        newPhoneStr.equals(phone);
                }
            }
        });

        // The branch mirrors getInfos: isExOrStd users go through full validation and a server
        // update, and the others go through the phone-only path.
        saveRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginUser.getInstance().isExOrStd){
                    save();
                }else{
                   saveOimUser();
                }
            }
        });

        cancelMembershipLL.setOnClickListener(view -> showCancelMembershipConfirmationDialog());
    }

    /**
     * While the phone-number flag is set, the back key only shows a toast and the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if(!isOimUserPhoneNumberEmpty) {
            logFirebase("kisisel_bilgilerim_kapat");
            super.onBackPressed();
        }else{
            Toast.makeText(mContext, "Lütfen bir telefon numarası tanımlayınız.", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * The right toggle and panel stand for the value stored as "KADIN"; gender is kept upper-case
     * for the request even though the stored value is compared lower-case.
     */
    private void setWoman(){
        rightTB.setChecked(true); rightLL.setVisibility(View.VISIBLE);
        leftTB.setChecked(false); leftLL.setVisibility(View.GONE);
        gender = "KADIN";
    }

    private void setMan(){
        rightTB.setChecked(false); rightLL.setVisibility(View.GONE);
        leftTB.setChecked(true); leftLL.setVisibility(View.VISIBLE);
        gender = "ERKEK";
    }

    /**
     * Any pick clears the town and the address, since both depend on the city; row 0 resets the
     * city to the placeholder and clears cityItem.
     */
    private  void showCityPopup(){
        final Dialog mDialog= new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.selecter_popup);

        ListView listView = (ListView)mDialog.findViewById(R.id.cityListView);
        TextView closeButton = (TextView)mDialog.findViewById(R.id.closeBtn);
        TextView titleTV = (TextView)mDialog.findViewById(R.id.titleTV);

        titleTV.setText("İl Seçiniz");
        listView.setAdapter(new CityListAdapter(mContext, cities));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                townTV.setText("Seçiniz");
                addressTV.setText("");

                if(position == 0){
                    cityTV.setText("Seçiniz");
                    cityItem = null;
                }
                else{
                    cityTV.setText(cities.get(position-1).getItemText());
                    cityItem = cities.get(position-1);
                }

                mDialog.dismiss();
            }
        });

        // Only this close button honours the phone-number flag; picking a row still closes the
        // popup.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(!isOimUserPhoneNumberEmpty)
                        mDialog.dismiss();
                    else{
                        Toast.makeText(mContext, "Lütfen bir telefon numarası tanımlayınız.", Toast.LENGTH_SHORT).show();
                        return;
                    }
            }
        });

        mDialog.show();
    }

    /**
     * Towns come from the selected cityItem, so the popup is refused with a toast until a city has
     * been picked in this session.
     */
    private  void showTownPopup(){

        if(cityItem == null){
            Toast.makeText(mActivity, getString(R.string.enter_city),Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog mDialog= new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.selecter_popup);

        ListView listView = (ListView)mDialog.findViewById(R.id.cityListView);
        TextView closeButton = (TextView)mDialog.findViewById(R.id.closeBtn);
        TextView titleTV = (TextView)mDialog.findViewById(R.id.titleTV);

        titleTV.setText("İlçe Seçiniz");
        listView.setAdapter(new StringListAdapter(mContext, cityItem.getTowns()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Clears the address on any town pick, including the placeholder row 0, which
                // resets the town text.
                addressTV.setText("");
                mDialog.dismiss();

                if(position == 0)
                    townTV.setText("Seçiniz");
                else
                    townTV.setText(cityItem.getTowns().get(position-1));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Order matters: old errors are cleared, the cached placeholder values are normalized, every
     * check adds a bullet line to errorString, and the request is sent only when no check failed.
     */
    private void save(){

        addErrorInfo("");

        logFirebase("kisisel_bilgilerim_tamam");

        String errorString = "";

        // Turns a cached placeholder into "" so the checks below treat it as an empty stored
        // value.
        if(LoginUser.getInstance().user.getUserInfo().City != null && LoginUser.getInstance().user.getUserInfo().City.equals("Seçiniz")){
            LoginUser.getInstance().user.getUserInfo().City = "";
        }

        if(LoginUser.getInstance().user.getUserInfo().Town != null && LoginUser.getInstance().user.getUserInfo().Town.equals("Seçiniz")){
            LoginUser.getInstance().user.getUserInfo().Town = "";
        }

        String address = addressTV.getText().toString();
        String city = cityTV.getText().equals("Seçiniz") ? "" : cityTV.getText().toString();
        String town = townTV.getText().equals("Seçiniz") ? "" : townTV.getText().toString();
        String TC = tcET.getText().toString();

        String phoneNumber = phoneET.getText().toString();

        // A field is required only if a value was stored before: a filled address cannot be
        // cleared, but an address that was always empty can stay empty.
        if(address.isEmpty() && LoginUser.getInstance().user.getUserInfo().Address != null && LoginUser.getInstance().user.getUserInfo().Address.length() > 0){
            errorString += "\n• Adres boş bırakılamaz";
        }

        if((city.isEmpty() || city.equals("Seçiniz")) && LoginUser.getInstance().user.getUserInfo().City != null && LoginUser.getInstance().user.getUserInfo().City.length() > 0){
            errorString += "\n• Şehir boş bırakılamaz";
        }

        if((town.isEmpty() || town.equals("Seçiniz")) && LoginUser.getInstance().user.getUserInfo().Town != null && LoginUser.getInstance().user.getUserInfo().Town.length() > 0){
            errorString += "\n• İlçe boş bırakılamaz";
        }

        // An empty TC passes only while the stored TCKN is empty; a non-empty TC must pass
        // BraleniaHelper.isValidTC.
        if((TC.isEmpty() && LoginUser.getInstance().user.getUserInfo().TCKN.length() > 0) || (!TC.isEmpty() && !BraleniaHelper.isValidTC(TC))){
            errorString += "\n• TC alanını doğru formatta doldurunuz";
        }

        // Each failed phone check marks the phone field through setError and adds a line from
        // text_EnterValidPhone.
        if(phoneNumber.isEmpty()){
            setError(phoneET,phoneErrorRL,phoneRL,true);
            errorString += "\n• "+getResources().getString(R.string.text_EnterValidPhone);
        }

        if(!BraleniaHelper.isValidPhone(phoneNumber)){
            setError(phoneET,phoneErrorRL,phoneRL,true);
            errorString += "\n• "+getResources().getString(R.string.text_EnterValidPhone);
        }


        // With any error, all collected lines go to addErrorInfo at once and no request is sent.
        if(errorString.length() > 0){
            addErrorInfo(errorString);
        }else{

            // The phone number is not part of this request; a change to it goes through the
            // confirmation dialog after the server accepts the other fields.
            ExtUserInformationRequest request = new ExtUserInformationRequest();
            request.UserID = LoginUser.getInstance().userID;
            request.Address = address.length() <= 0 ? "" : address;
            request.City = city != null && city.length() <= 0 ? "" : city; ;
            request.Gender = gender != null && gender.length() <= 0 ? "" : gender;
            request.TC = TC != null && TC.length() <= 0 ? "" : TC;
            request.Town = town != null && town.length() <= 0 ? "" : town;

            showDialog();

            if(AppController.getInstance().isDebugMode) System.out.println("extSetUserInformation start");
            AppController.getInstance().service.extSetUserInformation(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("extSetUserInformation back");
                    // Only the Status string "SUCCESS" counts as success; any other status shows
                    // the server's ResponseText as an error.
                    if(baseResponse.Result.Status.equals("SUCCESS")){

                        String newPhoneStr = phoneET.getText().toString();

                        // The field text is compared with the stripped stored number, so typing
                        // the number again without its leading zero counts as unchanged.
                        if(!newPhoneStr.equals(phone)){
                            showChangePhoneNumberDialog(false);
                        }else{
                            // With the phone unchanged, the screen reloads from the server and the
                            // server's message is shown in a toast.
                            getInfos();
                            Toast.makeText(mContext, baseResponse.Result.ResponseText, Toast.LENGTH_LONG).show();
                        }
                    }

                    else {
                        showInfo(baseResponse.Result.ResponseText,"", TYPE.ERROR, "extSetUserInformation");
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(),"", TYPE.ERROR, "extSetUserInformation");
                    String newPhoneStr = phoneET.getText().toString();
                    newPhoneStr.equals(phone);
                }
            });
        }
    }

    /**
     * Validates only the phone and makes no server call; a valid changed number opens the
     * change-number dialog, and a valid unchanged number only clears the earlier errors.
     */
    private void saveOimUser(){

        addErrorInfo("");

        logFirebase("kisisel_bilgilerim_tamam");

        String errorString = "";

        // The same placeholder normalization as in save, applied to the cached city and town.
        if(LoginUser.getInstance().user.getUserInfo().City != null && LoginUser.getInstance().user.getUserInfo().City.equals("Seçiniz")){
            LoginUser.getInstance().user.getUserInfo().City = "";
        }

        if(LoginUser.getInstance().user.getUserInfo().Town != null && LoginUser.getInstance().user.getUserInfo().Town.equals("Seçiniz")){
            LoginUser.getInstance().user.getUserInfo().Town = "";
        }


        String phoneNumber = phoneET.getText().toString();


        if(phoneNumber.isEmpty()){
            setError(phoneET,phoneErrorRL,phoneRL,true);
            errorString += "\n• "+getResources().getString(R.string.text_EnterValidPhone);
        }

        if(!BraleniaHelper.isValidPhone(phoneNumber)){
            setError(phoneET,phoneErrorRL,phoneRL,true);
            errorString += "\n• "+getResources().getString(R.string.text_EnterValidPhone);
        }

        if(errorString.length() > 0){
            addErrorInfo(errorString);
        }else{

            String newPhoneStr = phoneET.getText().toString();
            if(!newPhoneStr.equals(phone)){
                showChangePhoneNumberDialog(true);
            }

        }
    }

    /**
     * Cancelling the membership is left to InfoDialogActivity, which gets TYPE.CANCELACCOUNT
     * together with the message and title.
     */
    private void showCancelMembershipConfirmationDialog(){

        Intent dialogIntent = new Intent(mActivity, InfoDialogActivity.class);

        dialogIntent.putExtra("MESSAGE",  getResources().getString(R.string.cancel_membership));
        dialogIntent.putExtra("TITLE", "Uyarı");
        dialogIntent.putExtra("TYPE", TYPE.CANCELACCOUNT);
        mActivity.startActivity(dialogIntent);
    }


    /**
     * Passes the user type as USERTYPE and the phone field's current text as NEWNUMBER, so
     * InfoDialogActivity acts on the number as typed, without the stored zero stripping.
     */
    private void showChangePhoneNumberDialog(Boolean isOimUser){

        Intent dialogIntent = new Intent(mActivity, InfoDialogActivity.class);

        dialogIntent.putExtra("MESSAGE",  getResources().getString(R.string.changeNumber));
        dialogIntent.putExtra("TITLE", "Uyarı");
        dialogIntent.putExtra("USERTYPE", isOimUser);
        dialogIntent.putExtra("NEWNUMBER", phoneET.getText().toString());
        dialogIntent.putExtra("TYPE", TYPE.CHANGENUMBER);
        mActivity.startActivity(dialogIntent);
    }

    /**
     * Only warns; the blocking itself happens in onBackPressed and in the city popup's close
     * handler.
     */
    private void checkOimUserPhoneNumber(){
        if(isOimUserPhoneNumberEmpty)
            Toast.makeText(mContext, "Lütfen bir telefon numarası tanımlayınız.", Toast.LENGTH_SHORT).show();
    }
}
