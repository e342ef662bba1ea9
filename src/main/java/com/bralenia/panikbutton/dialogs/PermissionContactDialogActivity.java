/*
 * Shows a contact-permission prompt at the top of the screen, where the current user accepts or
 * rejects a request from the user in the supplied CallList entry. onCreateView inflates the
 * layout, sets up the dialog window and then calls setUI. setUI fills in the requester's name and
 * a relative "how long ago" text, and connects the two buttons to confirmOrReject. confirmOrReject
 * sends the answer with the logged-in user's phone number and closes the dialog only when the
 * server reports SUCCESS.
 */
package com.bralenia.panikbutton.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.ContactPermissionRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PermissionContactDialogActivity extends BaseDialogActivity {

    /**
     * Set only by the constructor and read by setUI and confirmOrReject, which both dereference
     * it, so it must be non-null before the view is created.
     */
    private CallList callList;

    private TextView descTV;
    private TextView timeTV;

    private RelativeLayout acceptRL;
    private RelativeLayout rejectRL;

    /**
     * The request entry has to be passed in here; no other code path assigns callList.
     */
    public PermissionContactDialogActivity(CallList callList) {
        this.callList = callList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // innerView must exist before setUI runs, because every findViewById there goes through
        // it.
        innerView = inflater.inflate(R.layout.dialog_permission_contact, null);

        // Pins the dialog to the top centre and makes its own background transparent, so only the
        // inflated layout is visible.
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        getDialog().getWindow().setAttributes(wlp);

        setUI();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return innerView;
    }

    private void setUI() {

        descTV = (TextView)innerView.findViewById(R.id.descTV);
        timeTV = (TextView)innerView.findViewById(R.id.timeTV);
        acceptRL = (RelativeLayout)innerView.findViewById(R.id.acceptRL);
        rejectRL = (RelativeLayout)innerView.findViewById(R.id.rejectRL);

        String descStr = mContext.getString(R.string.contact_permission_for_add);
        // The string resource holds the placeholder "_-_", which is replaced by the requester's
        // ExtUserName.
        descStr = descStr.replace("_-_", callList.ExtUserName);
        descTV.setText(descStr);

        String timeStr = "";

        if(callList.RecordDate != null)
        {
            try {
                String dateStart = callList.RecordDate;
                Date dateNow = new Date();
                SimpleDateFormat formatter;
                formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                Date recordDate = formatter.parse(dateStart);
                // The gap is truncated to whole minutes, so anything under 60 000 ms becomes 0.
                long diff = dateNow.getTime() - recordDate.getTime();
                long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);

                // Breaks the minutes into days, hours and minutes and leaves out zero parts; for
                // example 1500 minutes gives 1 day (1440), then 60 leaves 1 hour and 0 minutes, so
                // the text is "1 gün 1 saat önce".
                if(diffMinutes > 0) {
                    long dayVal = diffMinutes / (24 * 60);
                    timeStr = timeStr + (dayVal > 0 ? dayVal + " gün " : "");
                    diffMinutes -= dayVal * (24 * 60);
                    long hourVal = diffMinutes / 60;
                    timeStr = timeStr + (hourVal > 0 ? hourVal + " saat " : "");
                    diffMinutes -= hourVal * 60;
                    timeStr = timeStr + (diffMinutes > 0 ? diffMinutes + " dk " : "");
                    timeStr = timeStr + "önce";
                }
                else
                {
                    // Reached for gaps under one minute and for record dates in the future, where
                    // the difference is negative.
                    timeStr = "az önce";
                }
            } catch (Exception e) {
                // an unparseable record date leaves the time text empty
            }


        }
        else
        {
            // Without a record date the request is treated as just made.
            timeStr = "az önce";
        }
        timeTV.setText(timeStr);

        acceptRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server protocol uses "1" for accept and "2" for reject, as the two listeners
                // show.
                confirmOrReject("1");
            }
        });
        rejectRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrReject("2");
            }
        });
    }

    private void confirmOrReject(String type) {
        ContactPermissionRequest cpr = new ContactPermissionRequest();
        cpr.ConfirmOrReject = type;
        cpr.ExtUserID = callList.getId();
        String phoneNumber = LoginUser.getInstance().user.getUserInfo().PhoneNumber;
        // Drops one leading zero, so "05xx..." is sent as "5xx..."; an empty number is sent as it
        // is.
        cpr.CallMobilePhone = (phoneNumber.length() > 0 && phoneNumber.charAt(0) == '0') ? phoneNumber.substring(1,phoneNumber.length()) : phoneNumber;

        if(AppController.getInstance().isDebugMode)
            System.out.println("setPanicButtonApproveForCallList start");

        AppController.getInstance().service.setPanicButtonApproveForCallList(cpr, new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse o, Response response) {
                if(AppController.getInstance().isDebugMode)
                    System.out.println("setPanicButtonApproveForCallList back");
                // Only SUCCESS closes the dialog; otherwise the server's text is shown and the
                // buttons stay usable for another try.
                if(o.Result.Status.equals("SUCCESS")) {
                    dismiss();
                }
                else {
                    showInfo(o.Result.ResponseText, "", BaseActivity.TYPE.ERROR);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport or HTTP errors show the Retrofit message and leave the dialog open.
                showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR);
            }
        });
    }

}
