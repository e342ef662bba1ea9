/*
 * Lets the user choose which listed users follow their countdown, then set a four-character code
 * for it. On creation it loads the user list from one of two service calls, chosen by LoginUser's
 * isExOrStd flag, and binds it to a RecyclerView adapter that is given this activity;
 * setFollowUsers posts a selection and reloads the list on success. The save button swaps the list
 * for four one-character code fields, whose listeners move focus forward as characters arrive and
 * back on delete. The finish button builds the code with getCode, stores it through BraleniaHelper
 * when complete, and closes the screen.
 */
package com.bralenia.panikbutton.main.tabs.home.countdown;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.ContantsForCountDownRecyclerAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.UsersForFollow;
import com.bralenia.panikbutton.network.request.FollowUserRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.UserForFollowResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountDownShareDialogActivity extends BaseActivity{

    private TextView detailInfoTop, detailInfoBottom, finishText,infoPasswordTopCD, infoPasswordBottomCD;
    private RelativeLayout saveRL, finishRL;
    private LinearLayout passwordCDLL, passwordTextLL;
    private RecyclerView listView;
    private ContantsForCountDownRecyclerAdapter contactsForCountDownRecyclerAdapter;
    /**
     * Set to this in onCreate so fillLV can pass the activity to each new adapter it builds.
     */
    CountDownShareDialogActivity countDownShareDialogActivity;
    private TextInputEditText code1ET, code2ET, code3ET, code4ET;

    /**
     * Data from the last SUCCESS reply; it stays null until one arrives, and fillLV binds whatever
     * it holds at that moment.
     */
    private ArrayList<UsersForFollow> persons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down_share_dialog);
        countDownShareDialogActivity = this;

        listView = (RecyclerView) findViewById(R.id.contacts_list_view);
        saveRL = (RelativeLayout) findViewById(R.id.saveRL);
        finishRL = (RelativeLayout) findViewById(R.id.finishRL);
        finishText = (TextView) findViewById(R.id.finishText);
        infoPasswordBottomCD = (TextView) findViewById(R.id.infoPasswordBottomCD);
        infoPasswordTopCD = (TextView) findViewById(R.id.infoPasswordTopCD);

        detailInfoTop = (TextView) findViewById(R.id.detailInfoTop);
        detailInfoBottom = (TextView) findViewById(R.id.detailInfoBottom);
        passwordCDLL = (LinearLayout) findViewById(R.id.passwordCDLL);
        passwordTextLL = (LinearLayout) findViewById(R.id.passwordTextLL);
        code1ET = (TextInputEditText) mActivity.findViewById(R.id.code1ET);
        code2ET = (TextInputEditText) mActivity.findViewById(R.id.code2ET);
        code3ET = (TextInputEditText) mActivity.findViewById(R.id.code3ET);
        code4ET = (TextInputEditText) mActivity.findViewById(R.id.code4ET);

        // The list load starts at once, before any button is used, so the progress dialog is up
        // while the first screen shows.
        getFollowUserExist();

        saveRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDialog comes first, but createPasswordCD dismisses the dialog within the
                // same click, so it only covers the view swap.
                showDialog();
                createPasswordCD();
            }
        });

        finishRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCode gives three outcomes: "warning" for partly filled fields, which keeps
                // the screen open with a toast; an empty string when all four are blank, which
                // closes without saving; or the four characters, e.g. fields 1, 2, 3, 4 give
                // "1234", which is saved and then closes.
                String resultPass = getCode(code1ET, code2ET, code3ET, code4ET);
                if (resultPass.equals("warning"))
                    Toast.makeText(mContext, "4 Haneli şifre giriniz", Toast.LENGTH_LONG).show();
                else if (resultPass.length() != 4)
                    onBackPressed();
                else {
                    // Reached only with a full four-character code, because getCode returns either
                    // "", "warning" or four single characters joined.
                    BraleniaHelper.createCountDownKey(resultPass, mContext);
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Asks the service for the current user's list; both success callbacks route to
     * getFollowUserExistSuccess. On failure it shows the error through showInfo.
     */
    public void getFollowUserExist(){
        showDialog();

        final UserRequest request = new UserRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getUsersForFollowingByJwt start");

        // isExOrStd selects the ByJwt variant of the call; both variants take the same request and
        // return the same response type.
        if (LoginUser.getInstance().isExOrStd)
            AppController.getInstance().service.getUsersForFollowingByJwt(request, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse result, Response response) {
                    getFollowUserExistSuccess(result);

                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "getUsersForFollowingByJwt");
                }
            });
        else
            AppController.getInstance().service.getUsersForFollowing(request, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse result, Response response) {
                    getFollowUserExistSuccess(result);

                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "getUsersForFollowing");
                }
            });
    }

    /**
     * Closes the progress dialog, records in AppController whether any listed user has IsFollow
     * set, and rebuilds the list.
     */
    private void getFollowUserExistSuccess(UserForFollowResponse response){
        if (AppController.getInstance().isDebugMode)
            System.out.println("getUsersForFollowingByJwt back");

        dismissDialog();

        boolean followMeOn = false;
        // A null Result or any status other than SUCCESS skips the update, leaving persons and
        // AppController.followMeOn unchanged.
        if (response.Result != null && response.Result.Response.Status.equals("SUCCESS")) {
            // Stops at the first user with IsFollow true; with an empty Data list followMeOn stays
            // false.
            for (UsersForFollow mem : response.Result.Data) {
                if (mem.IsFollow) {
                    followMeOn = true;
                    break;
                }
            }

            // The response list is stored as is, so the adapter works on the same list the service
            // returned.
            persons = response.Result.Data;
            AppController.getInstance().followMeOn = followMeOn;

            if (AppController.getInstance().followMeOn)
                fillLV();
            else
                fillLV();
        }
        // Runs on every reply, including failed ones, so the list is rebuilt with the previous
        // data (null before any success).
        fillLV();

    }

    /**
     * Builds a new adapter on each call rather than updating the old one, so every reload resets
     * the list view's adapter state.
     */
    private void fillLV() {
        contactsForCountDownRecyclerAdapter = new ContantsForCountDownRecyclerAdapter(persons, countDownShareDialogActivity);
        listView.setAdapter(contactsForCountDownRecyclerAdapter);
    }

    /**
     * Sends the chosen participants for the current user and, when the reply status is SUCCESS,
     * calls getFollowUserExist again so the list and followMeOn reflect the saved state.
     */
    public void setFollowUsers(ArrayList<FollowUser> participants){
        showDialog();

        final FollowUserRequest request = new FollowUserRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.JsonFollowData = participants;
        // Time is always sent as the fixed string "30"; no caller can change it.
        request.Time = "30";

        if (AppController.getInstance().isDebugMode)
            System.out.println("setPncFollowerUsersByJwt start");

        if (LoginUser.getInstance().isExOrStd)
            AppController.getInstance().service.setPncFollowerUsersByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncFollowerUsersByJwt back");

                    dismissDialog();

                    // A non-SUCCESS reply ends here without a message, leaving the list as it was.
                    if (result.Result != null && result.Result.Status.equals("SUCCESS")) {
                        getFollowUserExist();
                    }

                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "setPncFollowerUsersByJwt");
                }
            });
        else
            AppController.getInstance().service.setPncFollowerUsers(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncFollowerUsersByJwt back");

                    dismissDialog();

                    if (result.Result != null && result.Result.Status.equals("SUCCESS")) {
                        getFollowUserExist();
                    }

                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "setPncFollowerUsers");
                }
            });
    }

    /**
     * Turns the screen into code entry: hides the save button and the list, restyles the finish
     * button, shows the code fields and info texts, then wires the field listeners.
     */
    private void createPasswordCD() {
        saveRL.setVisibility(View.GONE);
        finishRL.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_twilightblue));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) finishRL.getLayoutParams();
        // Zeroing the margins lets the finish button fill the space the hidden save button's row
        // used.
        layoutParams.setMargins(0, 0, 0, 0);
        finishRL.setLayoutParams(layoutParams);
        finishText.setTextColor(Color.WHITE);
        dismissDialog();
        infoPasswordBottomCD.setText(R.string.bottomInfoCD);
        infoPasswordTopCD.setText(R.string.topInfoCD);
        infoPasswordBottomCD.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        detailInfoBottom.setVisibility(View.GONE);
        detailInfoTop.setVisibility(View.GONE);
        passwordCDLL.setVisibility(View.VISIBLE);
        passwordTextLL.setVisibility(View.VISIBLE);
        focusPass(code1ET, code2ET, code3ET, code4ET);
    }

    /**
     * Wires four single-character fields so typing moves focus forward and delete moves it back.
     * It must run once after the fields are shown; each call adds another set of text watchers.
     */
    public void focusPass(final EditText code1ET, final EditText code2ET, final EditText code3ET, final EditText code4ET) {
        code1ET.requestFocus();

        // A one-element array lets the anonymous key listeners of fields 2 and 3 share and change
        // one flag; it counts delete key events on a field, so the first keeps focus and the
        // second moves back.
        final int[] eventValue = {0};

        code2ET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key on this field while field 1 is empty sends focus to field 2; a delete
                // key then overrides that below.
                if (code1ET.getText().toString().length() <= 0)
                    code2ET.requestFocus();

                // The listener does not check the event action, so the key-down and key-up of one
                // delete press are both counted: down sets the flag to 1 and keeps focus here, up
                // resets it to 0 and moves to field 1.
                if (keyCode == KeyEvent.KEYCODE_DEL)
                    if (eventValue[0] != 0) {
                        code1ET.requestFocus();
                        eventValue[0] = 0;
                    }
                    else{
                        code2ET.requestFocus();
                        eventValue[0] = 1;
                    }
                return false;
            }
        });

        code3ET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (code1ET.getText().toString().length() <= 0)
                    code2ET.requestFocus();

                if ((keyCode == KeyEvent.KEYCODE_DEL) )
                    if (eventValue[0] != 0) {
                        code2ET.requestFocus();
                        eventValue[0] = 0;
                    }
                    else{
                        code3ET.requestFocus();
                        eventValue[0] = 1;
                    }
                return false;
            }
        });
        code4ET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (code1ET.getText().toString().length() <= 0)
                    code2ET.requestFocus();

                if ((keyCode == KeyEvent.KEYCODE_DEL) )
                    code3ET.requestFocus();
                return false;
            }
        });

        code1ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps only the last typed character: if the field holds "3" and "7" is typed, s
                // is "37" and the field is set to "7". That setText fires the watcher again, and
                // now the last character equals the text, so it stops there.
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code1ET.getText().toString()))
                        code1ET.setText(lastChar);
                }
                // Once the field holds exactly one character focus moves to field 2; clearing it
                // to empty leaves focus in place.
                if (code1ET.getText().toString().length() == 1)
                    code2ET.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        code2ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code2ET.getText().toString()))
                        code2ET.setText(lastChar);
                }
                if (code2ET.getText().toString().length() == 1)
                    code3ET.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        code3ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code3ET.getText().toString()))
                        code3ET.setText(lastChar);
                }
                if (code3ET.getText().toString().length() == 1)
                    code4ET.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        code4ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Field 4 is the last one, so its watcher only trims to one character and moves focus
            // nowhere.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String lastChar = s.charAt(s.length() - 1) + "";
                    if (!lastChar.equals(code4ET.getText().toString()))
                        code4ET.setText(lastChar);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Returns "" when all four fields are empty, the four characters joined when each holds
     * exactly one, and "warning" for any other mix, e.g. fields "1", "", "3", "4".
     */
    public String getCode(EditText code1ET, EditText code2ET, EditText code3ET, EditText code4ET) {
        String result = "";
        if (code1ET.getText().length() <= 0 && code2ET.getText().length() <= 0 && code3ET.getText().length() <= 0 && code4ET.getText().length() <= 0)
            result = "";
        else if(code1ET.getText().length() == 1 && code2ET.getText().length() == 1 && code3ET.getText().length() == 1 && code4ET.getText().length() == 1)
            result = code1ET.getText().toString() + code2ET.getText().toString() + code3ET.getText().toString() + code4ET.getText().toString();
        else
            result = "warning";
        return result;
    }
}
