/*
 * Runs the screen that asks whether the user is safe and then carries out the answer. Reporting
 * safe posts a safe status and, once the server answers, turns the screen green and shows the
 * contact list. Asking for help, optionally through a note page with up to three preset comments,
 * posts an unsafe status and then calls callEmer. callEmer gathers a location and an address,
 * sends either an alarm call or a signal request depending on the user type, and falls back to an
 * SMS composer for the stored call list. While the alarm shows, a looping whistle and a blinking
 * torch can be toggled through flags kept on the shared AppController instance, and the swipe
 * button cancels the alarm event whose id was stored when it was raised.
 */
package com.bralenia.panikbutton.main.tabs.home.areyousafe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ebanx.swipebtn.OnStateChangeListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.ContantsForAreYouSafeRecyclerAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.CustomSwipeButton;
import com.bralenia.panikbutton.common.RipplePulseLayout;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.UsersForFollow;
import com.bralenia.panikbutton.network.request.ActAlarmRequest;
import com.bralenia.panikbutton.network.request.AlarmCancelRequest;
import com.bralenia.panikbutton.network.request.AreYouSafeInfoRequest;
import com.bralenia.panikbutton.network.request.SignalRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.AlarmResponse;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.DefaultCommentAreYouSafe;
import com.bralenia.panikbutton.network.response.UserForFollowResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AreYouSafeMainActivity extends BaseActivity {

    /**
     * Chooses what the help button does: true opens the note page first, false raises the alarm at
     * once. It starts as true and nothing in this class changes it.
     */
    private boolean skipNotePage =true;
    private LocationManager mLocationManager;
    private LinearLayout mainLL ,callListLL,safeOrHelpLL;
    private RelativeLayout alertRL,finishCDRL,safeRL,helpMeRL;
    private RelativeLayout startAlarmCDRL;
    private RipplePulseLayout mRipplepulseAYSMango,mRipplepulseAYSMango2,
            mRipplepulseSafeGreen,mRipplepulseSafeGreen2,
            mRipplepulseSafeRed,mRipplepulseSafeRed2;
    private ImageView imgPanikButonu, safeTicIV;
    private CardView callListCV;
    private TextView topTV,bottomTV;
    private ScrollView callListSV;
    private ImageButton closeButton;
    private RelativeLayout alarmHornBackRL,alarmFlashRL;
    private ImageView alarmHornIconIV,alarmFlashIV;
    private LinearLayout alarmStateLL,alarmFlashLL,alarmHornLL,helpMeNoteLL;
    private EditText areYouSafeNoteET;
    private TextView alarmFlashTV;
    private CheckBox help1CB,help2CB,help3CB;
    private ContantsForAreYouSafeRecyclerAdapter contactsForAreYouSafeRecyclerAdapter;
    /**
     * Follow candidates from the last successful follow request, handed to the contact list
     * adapter by fillLV.
     */
    private ArrayList<UsersForFollow> persons;
    /**
     * At most one player is kept: setSoundOn releases the previous one before creating a new one,
     * and onDestroy releases the last.
     */
    private MediaPlayer mp;
    /**
     * Legacy camera used for the torch only below API 23; it is opened once by setFlashOn and
     * reused until onDestroy.
     */
    private Camera mCamera;
    private Camera.Parameters parameters;
    /**
     * Blink timer for the torch; it is cancelled before a new one starts and in onDestroy, so only
     * one blinks at a time.
     */
    private CountDownTimer flashTimer;
    private RecyclerView listView ;
    /**
     * Reference to this activity, passed to the contact list adapter.
     */
    AreYouSafeMainActivity areYouSafeMainActivity ;
    /**
     * Fetched lazily on API 23 and above by setFlashOn or closeFlash, then reused for every tick.
     */
    private CameraManager camManager;
    /**
     * Any change of the swipe state, in either direction, cancels the alarm.
     */
    private CustomSwipeButton enableButton;
    /**
     * Current fix, taken from GPS, then network, then myLocation; null means no fix. The alarm,
     * signal and SMS paths each read it to decide whether they have coordinates.
     */
    public Location mLocation ;
    /**
     * Starts false and is set true only by sendSMSOrSignal when both a fix and an address exist;
     * doPanicButtonCallService reads it to choose where the geocode comes from.
     */
    private boolean hasLocation;
    /**
     * Copied from the chosen fix by getUserLocation; getAddress geocodes these fields rather than
     * mLocation, and they stay 0.0 until a fix is found.
     */
    double latitude;
    double longitude;
    /**
     * Geocoded text from getAddress, which gives an empty string when the lookup fails.
     */
    public String userAddress;
    /**
     * Fallback fix that getUserLocation uses when neither provider has one.
     */
    Location myLocation;

    /**
     * Binds the views, starts the amber ripple, fires the two requests that fill the contact list
     * and the preset comments, and wires the controls. The listeners only route to the state
     * methods below, which do the work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_are_you_safe_main);
        areYouSafeMainActivity = this ;
        mRipplepulseAYSMango =  findViewById(R.id.layout_ripplepulseAYSMango);
        mRipplepulseAYSMango2 =  findViewById(R.id.layout_ripplepulseAYSMango2);
        mRipplepulseSafeGreen =  findViewById(R.id.layout_ripplepulseSafeGreen);
        mRipplepulseSafeGreen2 =  findViewById(R.id.layout_ripplepulseSafeGreen2);
        mRipplepulseSafeRed =  findViewById(R.id.layout_ripplepulseRed);
        mRipplepulseSafeRed2 =  findViewById(R.id.layout_ripplepulseRed2);

        safeOrHelpLL=findViewById(R.id.safeOrHelpLL);
        alarmHornIconIV = findViewById(R.id.alarmHornIconIV);
        alarmStateLL= findViewById(R.id.alarmStateLL);
        alarmFlashLL= findViewById(R.id.alarmFlashLL);
        alarmHornLL= findViewById(R.id.alarmHornLL);
        alarmFlashRL=findViewById(R.id.alarmFlashRL);
        alarmHornBackRL=findViewById(R.id.alarmHornBackRL);
        alarmFlashIV= findViewById(R.id.alarmFlashIV);
        mainLL= findViewById(R.id.mainLL);
        safeTicIV= findViewById(R.id.safeTicIV);
        alarmFlashTV= findViewById(R.id.alarmFlashTV);
        imgPanikButonu =  findViewById(R.id.imgPanikButonu);
        callListLL = findViewById(R.id.callListLL);
        helpMeNoteLL = findViewById(R.id.helpMeNoteLL);
        listView = findViewById(R.id.contacts_list_view);
        closeButton = findViewById(R.id.closeBtn2);
        safeRL = findViewById(R.id.safeRL);
        helpMeRL= findViewById(R.id.helpMeRL);
        finishCDRL= findViewById(R.id.finishCDRL);
        alertRL= findViewById(R.id.alertRL);
        startAlarmCDRL= findViewById(R.id.startAlarmCDRL);
        topTV= findViewById(R.id.topTV);
        bottomTV= findViewById(R.id.bottomTV);
        help1CB = findViewById(R.id.help1CB);
        help2CB = findViewById(R.id.help2CB);
        help3CB = findViewById(R.id.help3CB);
        areYouSafeNoteET = findViewById(R.id.areYouSafeNoteET);
        enableButton = findViewById(R.id.swipeAYS_btn);


        // The amber ripple stays on while the question is open; setIAmSafe and setHelpMeAlert each
        // stop it before starting their own colour.
        mRipplepulseAYSMango.startRippleAnimation();
        mRipplepulseAYSMango2.startRippleAnimation();

        // Both requests run asynchronously, so their callbacks fill the list and the check boxes
        // whenever they arrive. A failure leaves the list empty and the boxes as the layout
        // defines them.
        getFollowUserExist();
        getDefaultComments();

        // The active flag is ignored, so swiping back and forth sends one cancel request per
        // change.
        enableButton.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                cancelAlarm();
            }

        });

        // finishCDRL and closeButton lead to the same exit, without touching the alarm.
        finishCDRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHomeMainAndFinish();
            }
        });

        // The toggle reads the shared AppController flag rather than a field of this screen, so a
        // flag left set by earlier code decides which way the first tap goes.
        alarmFlashLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().flashOn) {
                    setFlashOff();

                } else {
                    setFlashOn();

                }
            }
        });
        // Same pattern as the flash toggle, driven by the shared soundOn flag.
        alarmHornLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().soundOn) {
                    setSoundOff();
                } else {
                    setSoundOn();
                }
            }
        });


        safeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSafeStatus(true, "");
            }
        });

        // With skipNotePage true, the first tap only opens the note page; the alarm is then sent
        // from startAlarmCDRL.
        helpMeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(skipNotePage){
                    setHelpMeNote();
                }else{
                    setHelpMeAlert();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHomeMainAndFinish();
            }
        });

        // A checked box switches to the medium weight and an unchecked one to the book weight.
        // Font loading errors are printed and ignored, so the check state still changes and is
        // still read by setSafeStatus.
        help1CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        Typeface face = ResourcesCompat.getFont(mContext, R.font.gotham_medium);
                        help1CB.setTypeface(face);
                    } else {
                        Typeface face = ResourcesCompat.getFont(mContext, R.font.gotham_book);
                        help1CB.setTypeface(face);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
        help2CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        Typeface face = ResourcesCompat.getFont(mContext, R.font.gotham_medium);
                        help2CB.setTypeface(face);
                    } else {
                        Typeface face = ResourcesCompat.getFont(mContext, R.font.gotham_book);
                        help2CB.setTypeface(face);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
        help3CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        Typeface face = ResourcesCompat.getFont(mContext, R.font.gotham_medium);
                        help3CB.setTypeface(face);
                    } else {
                        Typeface face = ResourcesCompat.getFont(mContext, R.font.gotham_book);
                        help3CB.setTypeface(face);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });


        // Sends the alarm from the note page, taking the note text and the checked boxes as they
        // are at the moment of the tap.
        startAlarmCDRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHelpMeAlert();
            }
        });
    }

    /**
     * Runs only after the server accepts a safe status. It replaces the amber ripple with the
     * green one, shows the tick and the contact list instead of the two choices, and closes any
     * progress dialog.
     */
    public void setIAmSafe(){
        alertRL.setBackgroundResource(R.drawable.neon_green_circle_background);
        topTV.setText("Güvende olduğuna sevindik.");
        bottomTV.setText("Yakınlarına da bilgi vermek ister misin?");
        bottomTV.setVisibility(View.VISIBLE);
        mRipplepulseAYSMango.stopRippleAnimation();
        mRipplepulseAYSMango2.stopRippleAnimation();
        mRipplepulseSafeGreen.startRippleAnimation();
        mRipplepulseSafeGreen2.startRippleAnimation();
        imgPanikButonu.setImageResource(R.mipmap.defaulticon);
        safeTicIV.setVisibility(View.VISIBLE);
        safeOrHelpLL.setVisibility(View.GONE);
        callListLL.setVisibility(View.VISIBLE);
        dismissDialog();



    }

    /**
     * Shows the note field and the three preset boxes in place of the two choices. No request goes
     * out until startAlarmCDRL is tapped.
     */
    public void setHelpMeNote(){

        topTV.setText("Güvende değil misin?");
        bottomTV.setText("Sana daha hızlı yardım edebilmemiz için bize durumunu belirtir misin?");
        bottomTV.setTextSize(15);
        bottomTV.setVisibility(View.VISIBLE);
        imgPanikButonu.setImageResource(R.mipmap.warning);
        safeOrHelpLL.setVisibility(View.GONE);
        helpMeNoteLL.setVisibility(View.VISIBLE);

    }

    /**
     * Switches to the red alarm layout with its horn and flash controls, then sends the unsafe
     * status with the note text. An empty note is handled in setSafeStatus.
     */
    public void setHelpMeAlert(){
        closeButton.setVisibility(View.GONE);
        topTV.setText("Alarm Verildi");
        topTV.setTextSize(17);
        topTV.setTextColor(getResources().getColor(R.color.white));
        bottomTV.setVisibility(View.INVISIBLE);
        mRipplepulseAYSMango.stopRippleAnimation();
        mRipplepulseAYSMango2.stopRippleAnimation();
        mRipplepulseSafeRed.startRippleAnimation();
        mRipplepulseSafeRed2.startRippleAnimation();
        imgPanikButonu.setImageResource(R.mipmap.group_5_copy);
        mainLL.setBackgroundResource(R.color.cherry);
        alertRL.setBackgroundResource(R.drawable.neon_red_circle_background);
        helpMeNoteLL.setVisibility(View.GONE);
        safeOrHelpLL.setVisibility(View.GONE);
        alarmStateLL.setVisibility(View.VISIBLE);
        // The note is read after the note page has been hidden; hiding it does not clear the
        // field, so its text still goes out.
        setSafeStatus(false, areYouSafeNoteET.getText().toString());
    }

    /**
     * For an unsafe status, appends the text of each checked box, each preceded by a space, to the
     * message. For example, an empty note with the first and third boxes checked and labelled A
     * and C gives " A C". A safe status sends the message unchanged, which is empty when it comes
     * from safeRL.
     */
    public void setSafeStatus(boolean safeStatus, String message) {
        if(!safeStatus) {
            if (help1CB.isChecked()) {
                message += " " + help1CB.getText();
            }
            if (help2CB.isChecked()) {
                message += " " + help2CB.getText();
            }
            if (help3CB.isChecked()) {
                message += " " + help3CB.getText();
            }
            // Only an exactly empty string is replaced by the fixed placeholder text; a note of
            // spaces alone is sent as typed.
            if (message.equals("") || message == null) {
                message = "Mesaj Alanı Boş Bırakıldı";
            }
        }
        AreYouSafeInfoRequest request = new AreYouSafeInfoRequest();
        request.Message = message;
        request.SafeStatus = safeStatus;
        // Requires a logged-in user whose user info is loaded, as do the other request builders in
        // this class.
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        // Bralenia users and other users go to different endpoints with the same handling. For an
        // unsafe status callEmer runs also when the status request fails, so the alarm (or its SMS
        // fallback) is not lost.
        if(LoginUser.getInstance().user.isBraleniaUser()){
                // Success means any HTTP success; the body's status is not checked before the
                // screen turns green or the alarm starts.
                AppController.getInstance().service.SetPncOimSafeInfo(request,new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse model, retrofit.client.Response response) {
                        if(safeStatus){
                            setIAmSafe();
                        }else{
                        callEmer();
                        }
                    }
                    // A failed safe status leaves the question screen as it is, so the user can
                    // tap again.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if(!safeStatus){
                            callEmer();
                        }
                    }
                });
        }
        else{
            AppController.getInstance().service.SetPncExtSafeInfo(request,new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(safeStatus){
                        setIAmSafe();
                    }else{
                        callEmer();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("hello");
                    if(!safeStatus){
                        callEmer();
                    }
                }
            });
        }

    }





    /**
     * CLEAR_TOP brings an existing MainActivity to the front and removes the activities above it.
     * finish then closes this screen, and the transition override, called right after finish,
     * gives the exit its slide animation.
     */
    public void goHomeMainAndFinish(){
        Intent intent = new Intent(AreYouSafeMainActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Every way out (goHomeMainAndFinish's finish, the back key) ends here, so the whistle, the blinking and
     * the legacy camera are let go with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) mp.release();
        if (flashTimer != null) {
            flashTimer.cancel();
            // closeFlash runs after the timer is cancelled, so no later tick can turn the torch
            // back on, and it turns the torch off whichever phase the blink was in.
            closeFlash();
        }
        if (mCamera != null) mCamera.release();
    }

    /**
     * Builds a new adapter over the current persons list on every call, so each call fully rebinds
     * the list rather than updating it.
     */
    private void fillLV() {
        contactsForAreYouSafeRecyclerAdapter = new ContantsForAreYouSafeRecyclerAdapter(persons, areYouSafeMainActivity);
        listView.setAdapter(contactsForAreYouSafeRecyclerAdapter);

    }

    /**
     * isExOrStd selects the JWT endpoint. Both endpoints feed getFollowUserExistSuccess, and a
     * failure of either does nothing, leaving the list unbound.
     */
    public void getFollowUserExist() {
        UserRequest request = new UserRequest();

        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        if(LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.getUsersForFollowingByJwt(request, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse userForFollowResponse, retrofit.client.Response response) {
                    getFollowUserExistSuccess(userForFollowResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }else
        AppController.getInstance().service.getUsersForFollowing(request, new Callback<UserForFollowResponse>() {
            @Override
            public void success(final UserForFollowResponse userForFollowResponse, retrofit.client.Response response) {
                getFollowUserExistSuccess(userForFollowResponse);

            }

            @Override
            public void failure(RetrofitError error) {


            }
        });
    }

    /**
     * Fills the three preset boxes in order from the first three default comments and hides each
     * box that has no comment. With two comments, for example, the third box is hidden, and
     * comments beyond the third are ignored. A failure leaves the boxes as the layout defines
     * them.
     */
    public void getDefaultComments() {
        UserRequest request = new UserRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        AppController.getInstance().service.GetDefaultCommentsForAreYouSafe(request, new Callback<DefaultCommentAreYouSafe>() {
            @Override
            public void success(DefaultCommentAreYouSafe model, Response response) {
                if (model.Result.DefaultCommentList.size() > 0) {
                    help1CB.setText(model.Result.DefaultCommentList.get(0).Comment);
                }else{
                    help1CB.setVisibility(View.GONE);
                }
                if (model.Result.DefaultCommentList.size() > 1) {
                    help2CB.setText(model.Result.DefaultCommentList.get(1).Comment);
                }else{
                    help2CB.setVisibility(View.GONE);
                }
                if (model.Result.DefaultCommentList.size() > 2) {
                    help3CB.setText(model.Result.DefaultCommentList.get(2).Comment);
                }else{
                    help3CB.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Takes the data only when Result is present and its status is SUCCESS. followMeOn becomes
     * true if any user has IsFollow set; for flags false, true, false the loop stops at the second
     * user. The shared flag is written only on this path.
     */
    private void getFollowUserExistSuccess(UserForFollowResponse userForFollowResponse) {
        if (userForFollowResponse.Result != null && userForFollowResponse.Result.Response.Status.equals("SUCCESS")) {
            boolean followStatus = false;
            for (UsersForFollow user : userForFollowResponse.Result.Data) {
                if (user.IsFollow) {
                    followStatus = true;
                    break;
                }
            }
            persons = userForFollowResponse.Result.Data;
            AppController.getInstance().followMeOn = followStatus;
            fillLV();
        }
        fillLV();
    }




    /**
     * The flag is cleared before the player stops, so the completion listener cannot restart the
     * whistle. The flash control is hidden, so it is visible only while the whistle is on.
     */
    private void setSoundOff() {
        AppController.getInstance().soundOn = false;
        alarmHornBackRL.setBackground(getResources().getDrawable(R.drawable.white_circle_background));
        if (mp != null) {
            mp.stop();
        }
        alarmFlashLL.setVisibility(View.GONE);
        alarmHornIconIV.setImageResource(R.mipmap.duduk_pasif);
    }

    private void setSoundOn() {
        // A player left over from an earlier call is released first, so two whistles never play at
        // once.
        if (mp != null) {
            mp.release();
        }
        // MediaPlayer.create returns null when the sound cannot be prepared. In that case a toast
        // is shown, Crashlytics logs the event, and soundOn keeps its previous value.
        mp = MediaPlayer.create(mContext, R.raw.whistle);
        if (mp == null) {
            Toast.makeText(mContext, "Ses oynatılamıyor!", Toast.LENGTH_SHORT).show();

            FirebaseCrashlytics.getInstance().log("Ses oynatılamıyor!");

        } else {
            alarmFlashLL.setVisibility(View.VISIBLE);
            alarmHornBackRL.setBackground(getResources().getDrawable(R.drawable.deprem_basili_red));
            alarmHornIconIV.setImageResource(R.mipmap.duduk);
            AppController.getInstance().soundOn = true;
            mp.start();
            // loop the whistle while sound is on
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (AppController.getInstance().soundOn) {
                        mp.start();
                    }
                }
            });
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            // Warns when the music stream is at or below half of its maximum, using integer
            // division. With a maximum of 15 the limit is 7, so a volume of 7 warns and 8 does
            // not.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2)) {
                Toast.makeText(mContext, "Lütfen sesi yükseltin!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only the flag and the UI change here; the running timer keeps ticking. Its lit ticks then
     * skip the torch and its dark ticks turn it off, so the torch goes dark within about one
     * second.
     */
    private void setFlashOff() {
        AppController.getInstance().flashOn = false;
        alarmFlashRL.setBackground(getResources().getDrawable(R.drawable.silver_circle_background));
        alarmFlashIV.setImageResource(R.mipmap.flas_kapali);
        alarmFlashTV.setText("Flaşı Aç");
    }
    /**
     * Cancelling the old timer keeps a single blink running. Setting flashTickOn true makes the
     * first tick a lit one.
     */
    private void setFlashOn() {
        if (flashTimer != null) flashTimer.cancel();
        AppController.getInstance().flashOn = true;
        AppController.getInstance().flashTickOn = true;

        alarmFlashRL.setBackground(getResources().getDrawable(R.drawable.sandy_circle_background));
        alarmFlashIV.setImageResource(R.mipmap.flas_acik);
        alarmFlashTV.setText("Flaşı Kapat");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (camManager == null) {
                camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            }

            // blink the torch every 500 ms
            flashTimer = new CountDownTimer(1000000000, 500) {

                public void onTick(long millisUntilFinished) {

                    if (AppController.getInstance().flashTickOn) {
                        if (AppController.getInstance().flashOn) {
                            try {
                                // Uses the first camera id. Any exception, including an empty id
                                // list, shows a toast and runs setFlashOff, which leaves the timer
                                // running with the flag off.
                                String cameraId = camManager.getCameraIdList()[0];

                                camManager.setTorchMode(cameraId, true);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Flaş açılamıyor", Toast.LENGTH_SHORT).show();
                                setFlashOff();
                            }
                        }
                        AppController.getInstance().flashTickOn = false;
                    } else {
                        AppController.getInstance().flashTickOn = true;
                        closeFlash();
                    }
                }

                public void onFinish() {
                }
            };
            flashTimer.start();
        } else {
            try {
                // An exception from Camera.open, for example when the camera is in use, lands in
                // the catch below, which puts the UI back to off.
                if (mCamera == null) {
                    mCamera = Camera.open();
                }
                flashTimer = new CountDownTimer(1000000000, 500) {

                    public void onTick(long millisUntilFinished) {

                        if (AppController.getInstance().flashTickOn) {
                            if (AppController.getInstance().flashOn) {
                                // On the legacy API the LED lights only with torch mode set and
                                // the preview started; closeFlash undoes both with FLASH_MODE_OFF
                                // and stopPreview.
                                parameters = mCamera.getParameters();
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                mCamera.setParameters(parameters);
                                mCamera.startPreview();
                            }
                            AppController.getInstance().flashTickOn = false;
                        } else {
                            AppController.getInstance().flashTickOn = true;
                            closeFlash();
                        }
                    }

                    public void onFinish() {

                    }
                };
                flashTimer.start();

            } catch (Exception e) {
                Toast.makeText(mContext, "Flaş açılamıyor", Toast.LENGTH_SHORT).show();
                setFlashOff();
            }
        }

    }
    //flaşı kapatan fonksiyon
    private void closeFlash() {
        // Errors are ignored in both branches so that a failed dark tick does not break the timer
        // or onDestroy. On the legacy path nothing happens until a camera has been opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (camManager == null) {
                camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false);
            } catch (Exception e) {

            }
        } else {
            try {
                if (mCamera != null) {
                    parameters = mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                    mCamera.stopPreview();
                }
            } catch (Exception e) {

            }
        }

    }


    /**
     * Logs the activation event, then builds an alarm request with the battery level rounded to a
     * whole number, a geocode and an address. On server success it stores the event id for
     * cancelAlarm; any other outcome opens the SMS composer.
     */
    private void doPanicButtonCallService() {


        AppEventsLogger logger = AppEventsLogger.newLogger(this.mContext);
        logger.logEvent("Panik Aktivasyon");

        ActAlarmRequest request = new ActAlarmRequest();

        request.BatteryLevel = String.valueOf(Math.round(BraleniaHelper.getBatteryLevel(mActivity)));
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        // With hasLocation set, the coordinates come straight from mLocation; otherwise they come
        // from the latitude and longitude fields, which getUserLocation copies from the same fix.
        if(hasLocation)
        {
            if(mLocation == null) {

                request.Geocode = "";

                if (this.userAddress != null && !this.userAddress.equals("")) {
                    request.Address = this.userAddress;
                } else {
                    request.Address = "Konum alınamadı";
                }
            }
            else {
                String latitude = mLocation.getLatitude() + "";
                // Each coordinate is cut to its first 9 characters. For example, 28.9783589
                // becomes 28.978358 and -73.9851305 becomes -73.98513.
                latitude = latitude.substring(0, Math.min(latitude.length(), 9));

                String longitude = mLocation.getLongitude() + "";
                longitude = longitude.substring(0, Math.min(longitude.length(), 9));

                request.Geocode = latitude + "," + longitude;
                request.Address = this.userAddress;
            }
        }
        else {

            if(mLocation != null) {

                String latitude = this.latitude + "";
                latitude = latitude.substring(0, Math.min(latitude.length(), 9));

                String longitude = this.longitude + "";
                longitude = longitude.substring(0, Math.min(longitude.length(), 9));

                request.Geocode = latitude + "," + longitude;

            }
            else {
                request.Geocode = "";
            }

            // An empty or missing address is replaced by the fixed no-location text, so the server
            // always receives some address text on this branch.
            if (this.userAddress != null && !this.userAddress.equals("")) {
                request.Address = this.userAddress;
            } else {
                request.Address = "Konum alınamadı";
            }
        }

        AppController.getInstance().service.actAlarmCall(request, new Callback<AlarmResponse>() {
            @Override
            public void success(AlarmResponse alarmResponse, Response response) {
                if (alarmResponse.Result.Response.Status.equals("SUCCESS")) {
                    // A countdown of zero or below is reset to 120 before it is stored with the
                    // event id.
                    if (AppController.getInstance().alertCountDown <= 0) {
                        AppController.getInstance().alertCountDown = 120;
                    }

                    // The stored id is what cancelAlarm later reads to cancel this event.
                    BraleniaHelper.setAlarmEventId(alarmResponse.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                } else {
                    // fall back to an SMS to the call list
                    if (alarmResponse.Result.Response.ResponseCode.equals("ERR#004")) {
                        sendSmsWithoutInternet();
                    } else {
                        sendSmsWithoutInternet();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                sendSmsWithoutInternet();
            }
        });
    }

    /**
     * Sends "0,0" unless both a fix and a non-empty address exist. For example, a fix without a
     * geocoded address still sends 0,0, and the address passed on may be null or empty.
     */
    private void sendSMSOrSignal() {
        String latitude = "0";
        String longitude = "0";
        if(mLocation != null && this.userAddress != null && !this.userAddress.equals("")) {

            hasLocation = true;
            latitude = this.latitude + "";
            latitude = latitude.substring(0, Math.min(latitude.length(), 9));

            longitude = this.longitude + "";
            longitude = longitude.substring(0, Math.min(longitude.length(), 9));
        }

        sendSignal(latitude + "," + longitude, this.userAddress);
    }

    /**
     * Opens the SMS app, without sending, on a composer that already has the recipients and the
     * message filled in. Each number gets the +90 prefix, and a semicolon follows each number only
     * when the list holds more than one. Two contacts give smsto:+90A;+90B;, and one contact gives
     * smsto:+90A. A null list leaves the recipients empty.
     */
    private void sendSmsWithoutInternet() {


        String userName = BraleniaHelper.getUserName(mActivity);

        ArrayList<CallList> callList = BraleniaHelper.getCallList(mActivity);
        String recipients = "smsto:";
        if (callList != null) {
            for (CallList contact : callList) {
                recipients += "+90" + contact.getMobilePhone();
                if (callList.size() > 1) {
                    recipients += ";";
                }
            }
        }
        String location = "";
        if (mLocation != null) {
            // The maps link uses the full precision of the fix, unlike the 9-character geocode
            // sent to the server.
            location = "https://www.google.com/maps/search/?api=1&query=" + mLocation.getLatitude() + "," + mLocation.getLongitude();
        } else {
            location = "Konum alınamadı.";
        }
        Uri uri = Uri.parse(recipients);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", userName + " panik butonuna bastı. Adres: " + location);
        startActivity(intent);
    }

    /**
     * The countdown is defaulted to 120 before the status is checked. A null response or a FAIL
     * status opens the SMS composer; any other status counts as success and stores the event id.
     */
    public void sendSignal(String locString, String address) {

        int userID = LoginUser.getInstance().user.getUserInfo().UserID;

        SignalRequest signalRequest = new SignalRequest();
        signalRequest.UserID = userID;
        signalRequest.Geocode = locString;
        signalRequest.Address = address;
        signalRequest.BatteryLevel = String.valueOf(Math.round(BraleniaHelper.getBatteryLevel(mActivity)));

        AppController.getInstance().service.createPanicButtonSignal(signalRequest, new Callback<AlarmResponse>() {

            @Override
            public void success(AlarmResponse storeResponse, Response response) {
                if (AppController.getInstance().alertCountDown <= 0) {
                    AppController.getInstance().alertCountDown = 120;
                }
                if (response == null || storeResponse.Result.Response.Status.equals("FAIL")) {
                    sendSmsWithoutInternet();
                } else {
                    BraleniaHelper.setAlarmEventId(storeResponse.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                sendSmsWithoutInternet();
            }
        });
    }

    /**
     * Entry point of the alarm once the unsafe status has been sent. It shows a warning
     * when foreground location is granted but background location is not, and it does not block on
     * that.
     */
    public void callEmer() {

        int coarseLocationPermissionCheck = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionCheck = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                (fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED || coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(mContext, "Arka planda konum alma kapalı, takip için izniniz gerekmektedir.", Toast.LENGTH_LONG).show();
        }

        // getUserLocation fills mLocation, the coordinates and userAddress before the requests
        // below are built, so a missing fix or address gets one refresh attempt first.
        if (mLocation == null || this.userAddress == null || this.userAddress.equals("")) {
            requestLocationUpdates();
            getLastKnownLocation();
            getUserLocation();
        }

        // When offline, the SMS composer opens at once. When online, Bralenia users go to the alarm
        // service and all other users go to the signal service, and both fall back to SMS on
        // failure.
        if (BraleniaHelper.isConnected(mActivity)) {
            requestLocationUpdates();
            if (LoginUser.getInstance().user.isBraleniaUser()) {
                doPanicButtonCallService();
            } else {
                sendSMSOrSignal();
            }

        } else {
            sendSmsWithoutInternet();
        }
    }

    /**
     * Returns the most accurate last-known fix across the enabled providers, where a smaller
     * accuracy radius counts as better; a 30 m GPS fix beats a 500 m network fix. It returns null
     * unless fine, coarse and background location are all granted.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * GPS is preferred over network whatever their accuracy, then myLocation is used. With no fix,
     * latitude and longitude keep their previous values, which are 0.0 at first, and those are
     * what getAddress geocodes.
     */
    public void getUserLocation() {
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        if (gpsLocation != null) {
            mLocation = gpsLocation;
            this.latitude = gpsLocation.getLatitude();
            this.longitude = gpsLocation.getLongitude();
            Log.d("gpsLocationLatitude", String.valueOf(gpsLocation.getLatitude()));
            Log.d("gpsLocationLongitude", String.valueOf(gpsLocation.getLongitude()));
        } else if (networkLocation != null) {
            mLocation = networkLocation;
            this.latitude = networkLocation.getLatitude();
            this.longitude = networkLocation.getLongitude();
        } else {
            mLocation = null;
        }

        if (mLocation == null) {
            mLocation = myLocation;
        }

        String address = getAddress();

        this.userAddress = address;


    }

    /**
     * Returns the provider's last-known fix only when the provider is enabled and fine location is
     * granted; otherwise it returns null. An unknown provider name throws
     * IllegalArgumentException, which is caught and also gives null.
     */
    private Location getLocationByProvider(String provider) {
        LocationManager locationManager = (LocationManager) mActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(provider)) {

                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        location = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        e.getLocalizedMessage();
                    }
                }
                locationManager.removeUpdates(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.removeUpdates(this);
                        }

                        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
                        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);

                        if (gpsLocation != null) {
                            mLocation = gpsLocation;
                            latitude = gpsLocation.getLatitude();
                            longitude = gpsLocation.getLongitude();
                            Log.d("gpsLocationLatitude", String.valueOf(gpsLocation.getLatitude()));
                            Log.d("gpsLocationLongitude", String.valueOf(gpsLocation.getLongitude()));
                        } else if (networkLocation != null) {
                            mLocation = networkLocation;
                            latitude = networkLocation.getLatitude();
                            longitude = networkLocation.getLongitude();
                        } else {
                            mLocation = null;
                        }
                        getAddress();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });

            }

        } catch (IllegalArgumentException e) {

        }
        return location;
    }

    /**
     * Asks the English geocoder for at most one result and joins its address lines, each followed
     * by a space, so lines L1 and L2 give "L1 L2 ". A null result returns an empty string. An
     * empty result list throws at get(0) and, like a geocoder I/O error, ends in the catch with an
     * empty string.
     */
    public String getAddress() {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(mActivity, Locale.ENGLISH);
        String address = "";
        try {
            addresses = geocoder.getFromLocation(this.latitude, this.longitude, 1); // 1 is the maximum number of results
            Log.w("latitude", String.valueOf(this.latitude));
            Log.w("longitude", String.valueOf(this.longitude));
            if (addresses == null) {
                return address;
            }

            Address returnedAddress = addresses.get(0);
            StringBuilder addressTemp = new StringBuilder("");

            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                addressTemp.append(returnedAddress.getAddressLine(i)).append(" ");
            }

            address = addressTemp.toString();
            // no address lines: build the address from its parts
            if (address.length() <= 0) {
                String adminArea = returnedAddress.getAdminArea() != null ? returnedAddress.getAdminArea() : "";
                String countryName = returnedAddress.getCountryName() != null ? returnedAddress.getCountryName() : "";

                address += returnedAddress.getLocality() != null ? returnedAddress.getLocality() : "";
                address += " ";
                address += returnedAddress.getSubLocality() != null ? returnedAddress.getSubLocality() : "";
                address += " ";
                address += returnedAddress.getThoroughfare() != null ? returnedAddress.getThoroughfare() : "";
                address += " ";
                address += returnedAddress.getSubThoroughfare() != null ? returnedAddress.getSubThoroughfare() : "";
                address += " ";
                address += returnedAddress.getPostalCode() != null ? returnedAddress.getPostalCode() : "";
                address += " ";
                address += returnedAddress.getSubAdminArea() != null ? returnedAddress.getSubAdminArea() : "";
                address += " ";
                address += adminArea;
                address += " ";
                address += countryName;
                address += " ";
            }
            Log.w("Adress", String.valueOf(addressTemp));
            Log.w("Adressmulaa", String.valueOf(address));
            Log.w("AdressKoordinat", String.valueOf(addresses));

        } catch (Exception e) {
        }

        return address;
    }

    /**
     * Reads the stored event id and shows a progress dialog, then uses the JWT endpoint when
     * isExOrStd is set and the plain endpoint otherwise. Only a SUCCESS status clears the stored
     * id and leaves the screen. Any other status or a failure just closes the dialog, so the alarm
     * screen stays and the swipe can be tried again.
     */
    public void cancelAlarm() {
        int alarmEventId = BraleniaHelper.getAlarmEventId(mContext);
        showDialog();

        AlarmCancelRequest request = new AlarmCancelRequest();
        request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        request.AlarmEventID = alarmEventId;

        Gson gson = new Gson();
        String json = gson.toJson(request);
        System.out.println(json);

        if(LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.setPncAlarmEventForCancelByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    dismissDialog();
                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        // Stores -1 as the event id and -10 as the countdown, so the next alarm's
                        // countdown falls into the reset-to-120 case.
                        BraleniaHelper.setAlarmEventId(-1, -10, mContext);
                        goHomeMainAndFinish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                }
            });
        }else
        AppController.getInstance().service.setPncAlarmEventForCancel(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                if (baseResponse.Result.Status.equals("SUCCESS")) {
                    BraleniaHelper.setAlarmEventId(-1, -10, mContext);
                    goHomeMainAndFinish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
            }
        });
    }

}
