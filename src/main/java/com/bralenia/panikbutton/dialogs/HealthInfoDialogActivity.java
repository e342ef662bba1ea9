/*
 * Loads the signed-in user's health record from the server, shows either an empty-state panel or
 * the edit form, and saves edits back. onCreate reads the intent flag, binds views and listeners,
 * then starts the fetch. Both the fetch and the save branch on LoginUser's isBraleniaUser(),
 * choosing the Oim or Ext service endpoints. Form state lives in the text fields, bloodGroupItem
 * and the date picker, and the picker is rebuilt when a stored birthday arrives. A successful save
 * fetches again, so the form and panels always reflect what the server returned last.
 */
package com.bralenia.panikbutton.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.BloodGroupListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.HealthInfo;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.HealthInfoRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.HealthInfoResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HealthInfoDialogActivity extends BaseActivity {

    private Button addHealthInfoBtn, addHealthInfoBoardBtn;
    /**
     * Weight and height text is parsed with Integer.parseInt on save, and an empty field is sent
     * as 0.
     */
    private TextInputEditText birthdayET, weightET, heightET, diseasesET, medicalNotesET, allergiesET, medicinesET;
    private TextView bloodGroupTV ,kvkkTermTV;
    private LinearLayout bloodGroupLL, skipLLHealthInfoBoard;
    private RelativeLayout noHealthInfoRL, contentRL;
    private ImageButton closeBtn;
    /**
     * The popup's item click treats position 0 as clearing the choice and maps any other position
     * p to bloodGroups.get(p - 1).
     */
    private ArrayList<String> bloodGroups;
    /**
     * Created in setUI with the current date, then replaced in getUserHealthInfoSuccess when a
     * stored birthday exists, so the picker opens on that date.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Kept as a field so the replacement picker built after loading reuses the same handler.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Read once when the activity is created, so the default picker date is the date the screen
     * was opened.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * bloodGroupItem is the value sent as UserBloodGroup; it stays null until a group is loaded or
     * picked, and is reset to null when the first popup row is chosen.
     */
    private String  bloodGroupItem, birthdayDate;
    /**
     * Set from the "isFromContactBoard" intent extra; when true, back navigation goes to the home
     * screen instead of finishing normally.
     */
    private Boolean isFromContactBoard = false;
    private CheckBox kvkkCB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_health_info);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initializeVariables();
        setUI();
        // Must run after setUI, because the response callbacks write into the views and the date
        // picker that setUI creates.
        getUserHealthInfo();

    }

    private void setUI() {
        closeBtn = (ImageButton) findViewById(R.id.closeBtnHealthInfo);
        addHealthInfoBtn = (Button) findViewById(R.id.addHealthInfoBtn);
        addHealthInfoBoardBtn = (Button) findViewById(R.id.addHealthInfoBoardBtn);
        birthdayET = (TextInputEditText) findViewById(R.id.birthdayET);
        bloodGroupLL = (LinearLayout) findViewById(R.id.bloodGroupLL);
        bloodGroupTV = (TextView) findViewById(R.id.bloodGroupTV);
        contentRL = (RelativeLayout) findViewById(R.id.contentRL);
        noHealthInfoRL = (RelativeLayout) findViewById(R.id.noHealthInfoRL);
        weightET = (TextInputEditText) findViewById(R.id.weightET);
        heightET = (TextInputEditText) findViewById(R.id.heightET);
        diseasesET = (TextInputEditText) findViewById(R.id.diseasesET);
        medicalNotesET = (TextInputEditText) findViewById(R.id.medicalNotesET);
        allergiesET = (TextInputEditText) findViewById(R.id.allergiesET);
        medicinesET = (TextInputEditText) findViewById(R.id.medicinesET);
        kvkkCB = (CheckBox) findViewById(R.id.kvkkCBHealtInfo);
        kvkkTermTV = (TextView) findViewById(R.id.kvkkTermTVHealtInfo);
        skipLLHealthInfoBoard = (LinearLayout) findViewById(R.id.skipLLHealthInfoBoard);


        addHealthInfoBtn.setOnClickListener(v -> saveHealthInfo());
        // This button only swaps the empty-state panel for the form; it makes no network call.
        addHealthInfoBoardBtn.setOnClickListener(v -> showHealthInfoContent());
        bloodGroupLL.setOnClickListener(v -> showBloodGroupPopup());
        // Close and skip both go through onBackPressed, so the contact-board redirect applies to
        // them as well.
        closeBtn.setOnClickListener(v -> onBackPressed());
        skipLLHealthInfoBoard.setOnClickListener(v -> onBackPressed());
        kvkkTermTV.setOnClickListener(v -> {
            goTermRead(TERMTYPE.HEALTH_INFO);
        });
        // The lambda reads datePickerDialog at click time, so it opens whichever picker is
        // current, including the one rebuilt after loading.
        birthdayET.setOnClickListener(v -> datePickerDialog.show());

        // Formats the chosen date as day.month.year, e.g. year 1990, month 0, day 5 gives
        // "05.01.1990", and shows it in the birthday field that the request builder reads.
        dateSetListener =  (view, year, month, dayOfMonth) -> {
            String dateString = getDateString(year, month, dayOfMonth);
            birthdayDate = dateString;
            birthdayET.setText(dateString);
        };

        // Built after dateSetListener is assigned, so the picker gets a non-null listener.
        datePickerDialog = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // Restores the consent checkbox from the value that saveHealthInfo stores on every save
        // attempt.
        kvkkCB.setChecked(BraleniaHelper.getHealthInfoKVKK(this));

        // Returning false from onCreateActionMode cancels the text-selection action mode, so no
        // copy, cut or paste toolbar appears on the weight field.
        weightET.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Same suppression of the selection toolbar for the height field.
        heightET.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });


    }

    /**
     * Treats the record as empty when it is null, or when both numbers are 0, the birthday is null
     * and every text field is null or empty. For example, weight 0, height 0, no birthday and
     * blood group "" gives the empty-state panel, while weight 70 alone is enough to show the
     * form.
     */
    private void checkHealthInfo(HealthInfo info) {
        if (info == null){
            showNoContent();
        }else if (info.UserHeight == 0 && info.UserWeight == 0 && info.UserBirthday == null
                && (info.UserBloodGroup == null || info.UserBloodGroup.isEmpty())
                && (info.UserDiseases == null || info.UserDiseases.isEmpty())
                && (info.UserAllergies == null || info.UserAllergies.isEmpty())
                && (info.UserMedicalNotes == null || info.UserMedicalNotes.isEmpty())
                && (info.UserMedicines == null || info.UserMedicines.isEmpty())){
            showNoContent();
        }
        else {
            //Show up content
            showHealthInfoContent();
        }
    }

    /**
     * Shows the empty-state panel and hides the form.
     */
    private void showNoContent(){
        noHealthInfoRL.setVisibility(View.VISIBLE);
        contentRL.setVisibility(View.GONE);
    }

    /**
     * Hides the empty-state panel and shows the form.
     */
    private void showHealthInfoContent(){
        noHealthInfoRL.setVisibility(View.GONE);
        contentRL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Opened from the contact board, back goes home rather than returning to the previous
        // screen.
        if (isFromContactBoard){
            goHomeMain();
        }else{
            super.onBackPressed();
        }
    }

    private void initializeVariables() {
        bloodGroups = new ArrayList<>(Arrays.asList("0−", "0+", "A-", "A+", "B-", "B+", "AB-", "AB+"));
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // changes the flag.
            isFromContactBoard = extras.getBoolean("isFromContactBoard");
        }
    }

    /**
     * The consent checkbox is the only check made. Its state is stored in either case before the
     * result decides whether a request is sent.
     */
    private void saveHealthInfo() {

        String errorMessage = "";
        // Called with an empty string before validation and again with the collected message if
        // validation fails.
        addErrorInfo("");

        if (!kvkkCB.isChecked()) {
            errorMessage += "\n• " + getResources().getString(R.string.kvkk_checkItFirst);
            BraleniaHelper.setHealthInfoKVKKIsChecked(false, this);
        }else{
            BraleniaHelper.setHealthInfoKVKKIsChecked(true, this); }

        if (errorMessage.length() > 0) {
            addErrorInfo(errorMessage);
            // Passes the collected bullet text together with a fixed hint asking the user to
            // review their input.
            showInfo(errorMessage,"Girdiğiniz bilgiler hatalı veya eksik olabilir, lütfen kontrol ederek tekrar deneyiniz" ,TYPE.ERROR,"");
        }
        else{
            // The progress dialog shown here is dismissed in the SUCCESS branch of the update
            // callback.
            showDialog();
            // Returns null when the form cannot be parsed, for example weight "72.5", and that
            // value is passed on to the update call as it is.
            HealthInfoRequest healthInfoRequest = getHealthInfoRequest();
            // Bralenia users and external users are stored through separate endpoints, and
            // getUserHealthInfo picks the read endpoint the same way.
            if (LoginUser.getInstance().user.isBraleniaUser()) {
                updateUserHealthInfoOim(healthInfoRequest);
            } else {
                updateUserHealthInfoExt(healthInfoRequest);
            }


        }
    }

    /**
     * Sends the form to the Ext endpoint. On status "SUCCESS" it dismisses the progress dialog,
     * shows the server's text in a toast and reloads through getUserHealthInfo. Any other status,
     * or a transport failure, is shown as an error tagged with this method's name.
     */
    private void updateUserHealthInfoExt(HealthInfoRequest request) {
        if (AppController.getInstance().isDebugMode){
            System.out.println("updateUserHealthInfoExt start");
        }

        AppController.getInstance().service.updateUserHealthInfoExt(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse result, Response response) {
                if (AppController.getInstance().isDebugMode){
                    System.out.println("updateUserHealthInfoExt back");
                }

                if (result.Result.Status.equals("SUCCESS")){
                    dismissDialog();
                    Toast.makeText(mContext, result.Result.ResponseText, Toast.LENGTH_LONG).show();
                    getUserHealthInfo();
                }else{
                    showInfo(result.Result.ResponseText,"",TYPE.ERROR,"updateUserHealthInfoExt");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(),"",TYPE.ERROR,"updateUserHealthInfoExt");
            }
        });
    }

    /**
     * Same flow as updateUserHealthInfoExt, but sent to the Oim endpoint used when
     * isBraleniaUser() is true.
     */
    private void updateUserHealthInfoOim(HealthInfoRequest request) {

        if (AppController.getInstance().isDebugMode){
            System.out.println("updateUserHealthInfoOim start");
        }

        AppController.getInstance().service.updateUserHealthInfoOim(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse result, Response response) {

                if (AppController.getInstance().isDebugMode){
                    System.out.println("updateUserHealthInfoOim back");
                }

                if (result.Result.Status.equals("SUCCESS")){
                    dismissDialog();
                    Toast.makeText(mContext, result.Result.ResponseText, Toast.LENGTH_LONG).show();
                    getUserHealthInfo();
                }else{
                    showInfo(result.Result.ResponseText,"",TYPE.ERROR,"updateUserHealthInfoOim");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(),"",TYPE.ERROR,"updateUserHealthInfoOim");
            }
        });

    }

    /**
     * Fills only the fields whose value is non-null or non-zero, so any field without a stored
     * value keeps the text it already had. For example, after a reload that returns weight 0, the
     * weight field still shows what the user typed.
     */
    private void getUserHealthInfoSuccess(HealthInfo healthInfo){
        dismissDialog();
        if (healthInfo != null){

            if (healthInfo.UserDiseases != null) {
                diseasesET.setText(healthInfo.UserDiseases);
            }
            if (healthInfo.UserMedicalNotes != null) {
                medicalNotesET.setText(healthInfo.UserMedicalNotes);
            }
            if (healthInfo.UserMedicines != null) {
                medicinesET.setText(healthInfo.UserMedicines);
            }
            if (healthInfo.UserWeight != 0) {
                weightET.setText(String.valueOf(healthInfo.UserWeight));
            }
            if (healthInfo.UserHeight != 0) {
                heightET.setText(String.valueOf(healthInfo.UserHeight));
            }
            if (healthInfo.UserAllergies != null) {
                allergiesET.setText(healthInfo.UserAllergies);
            }
            if (healthInfo.UserBirthday != null) {
                // The stored birthday is reformatted for display, so a later save sends it back
                // through formatBirthdayDateForRequest.
                birthdayET.setText(BraleniaHelper.formatBirthdayDateForUI(healthInfo.UserBirthday));

                // Rebuilds the picker so that it opens on the stored birthday rather than on
                // today's date.
                Calendar birthdayCalendar = BraleniaHelper.getBirthdayDateCalendar(healthInfo.UserBirthday);
                datePickerDialog = new DatePickerDialog(this, dateSetListener, birthdayCalendar.get(Calendar.YEAR),
                        birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));
            }
            if (healthInfo.UserBloodGroup != null) {
                bloodGroupTV.setText(healthInfo.UserBloodGroup);
                // Keeping bloodGroupItem in step means a save that never opens the popup resends
                // the stored group instead of null.
                bloodGroupItem = healthInfo.UserBloodGroup;
            }

        }
    }

    /**
     * Shows the progress dialog, then asks the endpoint that matches the login type for the health
     * record. On "SUCCESS" the panels are chosen first and the fields are filled afterwards.
     */
    private void getUserHealthInfo() {

        showDialog();
        UserRequest userRequest = new UserRequest(true);
        if (AppController.getInstance().isDebugMode){
            System.out.println("getUserHealthInfoOim start");
        }

        // The same check as in saveHealthInfo, so reads and writes always go to the same endpoint
        // pair.
        if (LoginUser.getInstance().user.isBraleniaUser()) {
            //Login from Bralenia
            AppController.getInstance().service.getUserHealthInfoOim(userRequest, new Callback<HealthInfoResponse>() {
                @Override
                public void success(HealthInfoResponse result, Response response) {

                    if (AppController.getInstance().isDebugMode){
                        System.out.println("getUserHealthInfoOim back");
                    }

                    // checkHealthInfo runs before the fields are filled. A non-SUCCESS status
                    // leaves both the panels and the fields as they are and shows the error.
                    if (result.Result.Response.Status.equals("SUCCESS")) {
                        HealthInfo healthInfo = result.Result.UserHealthInfo;
                        checkHealthInfo(healthInfo);
                        getUserHealthInfoSuccess(healthInfo);


                    }else{
                        showInfo(result.Result.Response.ResponseText,"",TYPE.ERROR,"getUserHealthInfoOim");
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(),"",TYPE.ERROR,"getUserHealthInfoOim");

                }
            });
        } else {
            //Login from External source
            AppController.getInstance().service.getUserHealthInfoExt(userRequest, new Callback<HealthInfoResponse>() {
                @Override
                public void success(HealthInfoResponse result, Response response) {

                    if (AppController.getInstance().isDebugMode){
                        System.out.println("getUserHealthInfoOim back");
                    }

                    // checkHealthInfo runs before the fields are filled. A non-SUCCESS status
                    // leaves both the panels and the fields as they are and shows the error.
                    if (result.Result.Response.Status.equals("SUCCESS")) {

                        HealthInfo healthInfo = result.Result.UserHealthInfo;
                        checkHealthInfo(healthInfo);
                        getUserHealthInfoSuccess(healthInfo);


                    }else{
                        showInfo(result.Result.Response.ResponseText,"",TYPE.ERROR,"getUserHealthInfoExt");
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(),"",TYPE.ERROR,"getUserHealthInfoExt");

                }
            });
        }

    }

    /**
     * Builds a new untitled dialog each time it is opened, lists bloodGroups through
     * BloodGroupListAdapter, and closes it on a pick or on the close text.
     */
    private void showBloodGroupPopup() {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.selecter_popup);
        ListView bloodGroupListView = mDialog.findViewById(R.id.cityListView);
        TextView closeTV = mDialog.findViewById(R.id.closeBtn);
        TextView titleTV = mDialog.findViewById(R.id.titleTV);
        titleTV.setText("Kan Grubu Seçiniz");
        BloodGroupListAdapter adapter = new BloodGroupListAdapter(HealthInfoDialogActivity.this, bloodGroups);
        bloodGroupListView.setAdapter(adapter);
        bloodGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                bloodGroupTV.setText("");
                // The first row clears the selection, which makes the request send a null blood
                // group.
                if (position == 0) {
                    bloodGroupTV.setText("");
                    bloodGroupItem = null;
                } else {
                    // Offset by one, e.g. row 1 gives bloodGroups.get(0) and row 8 gives "AB+".
                    bloodGroupTV.setText(bloodGroups.get(position - 1));
                    bloodGroupItem = bloodGroups.get(position - 1);
                }
                mDialog.dismiss();
            }
        });

        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    protected void goTermRead(TERMTYPE termtype){
        // Opens the terms screen and passes the requested term type as the "termType" extra.
        Intent intent = new Intent(this, TermReadDialogActivity.class);
        intent.putExtra("termType",termtype);
        startActivity(intent);
    }

    /**
     * Converts the zero-based month from the picker and pads month and day to two digits, e.g.
     * (2005, 10, 3) gives "03.11.2005".
     */
    private String getDateString(int year, int monthOfYear, int dayOfMonth){
        int month = monthOfYear + 1;
        String monthText = String.valueOf(month);
        String dayText = String.valueOf(dayOfMonth);
        if (month < 10)
            monthText = "0" + month;
        if (dayOfMonth < 10)
            dayText = "0" + dayOfMonth;
        return dayText + "." + monthText + "." + year;
    }

    /**
     * Reads every field into a new request. Blood group comes from bloodGroupItem rather than from
     * the label, and the birthday from the displayed text.
     */
    private HealthInfoRequest getHealthInfoRequest() {
        try {
            String birthDateString = birthdayET.getText().toString();
            String weightString = weightET.getText().toString();
            String heightString = heightET.getText().toString();
            String diseasesString = diseasesET.getText().toString();
            String noteString = medicalNotesET.getText().toString();
            String allergiesString = allergiesET.getText().toString();
            String medicinesString = medicinesET.getText().toString();
            String bloodGroupString = bloodGroupItem;

            HealthInfoRequest healthInfoRequest = new HealthInfoRequest();
            healthInfoRequest.UserDiseases = diseasesString;
            healthInfoRequest.UserMedicalNotes = noteString;
            healthInfoRequest.UserAllergies = allergiesString;
            healthInfoRequest.UserMedicines = medicinesString;
            healthInfoRequest.UserBloodGroup = bloodGroupString;

            // An empty field becomes 0, the same value checkHealthInfo and
            // getUserHealthInfoSuccess treat as not set.
            if (weightString != null && !weightString.isEmpty()) {
                healthInfoRequest.UserWeight = Integer.parseInt(weightString);
            } else {
                healthInfoRequest.UserWeight = 0;
            }

            if (heightString != null && !heightString.isEmpty()) {
                healthInfoRequest.UserHeight = Integer.parseInt(heightString);
            } else {
                healthInfoRequest.UserHeight = 0;
            }

            // With no birthday text, UserBirthday is left at whatever HealthInfoRequest's
            // constructor gives it.
            if (birthDateString != null && !birthDateString.isEmpty()) {
                healthInfoRequest.UserBirthday = BraleniaHelper.formatBirthdayDateForRequest(birthDateString);
            }

            return healthInfoRequest;
        }catch (Exception e){
         e.printStackTrace();
         return null;
        }
    }
}
