/*
 * Full-screen identity and address form that cannot be dismissed with Back. The user must tick
 * both agreement boxes, then enter a TC number, city, town and address. City and town come from
 * pop-up lists built from AppController.allCity. A town can only be picked after a city has been
 * chosen in the pop-up, and each new choice clears the fields that depend on it. confirmPPAndSub
 * gates setTCKN, which validates every field together, sends an ExtUserInformationRequest and, on
 * SUCCESS, logs analytics events, stores the TC number on the logged-in user and calls goContact.
 */
package com.bralenia.panikbutton.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.CityListAdapter;
import com.bralenia.panikbutton.adapter.StringListAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.network.model.CityTownItem;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.ExtUserInformationRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TCKNControlDialogActivity extends BaseActivity {
    private TextInputEditText tcET;

    private RelativeLayout goRL;

    private TextView ppTV;
    private TextView subsTV;

    private CheckBox ppCB;
    private CheckBox subsCB;

    private RelativeLayout tcErrorRL;
    private RelativeLayout tcRL;
    private RelativeLayout swipeRL;

    private TextView cityTV;
    private TextView townTV;
    private EditText addressTV;

    /**
     * The city chosen in the pop-up, or null; showTownPopup reads its town list from this field. A
     * city name filled in from the profile does not set it.
     */
    private CityTownItem cityItem;

    /**
     * Read again on every resume, so the city pop-up uses whatever AppController.allCity holds at
     * that moment.
     */
    private List<CityTownItem> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_tckn);

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isLL = false;

        setUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cities = AppController.getInstance().allCity;
    }

    private void setUI() {
        tcET = (TextInputEditText)findViewById(R.id.tcET);
        goRL = (RelativeLayout)findViewById(R.id.goRL);
        ppTV = (TextView)findViewById(R.id.ppTV);
        subsTV = (TextView)findViewById(R.id.subsTV);
        ppCB = (CheckBox)findViewById(R.id.ppCB);
        subsCB = (CheckBox)findViewById(R.id.subsCB);
        tcRL = (RelativeLayout)findViewById(R.id.tcRL);
        tcErrorRL = (RelativeLayout)findViewById(R.id.tcErrorRL);
        cityTV = (TextView)findViewById(R.id.cityTV);
        townTV = (TextView)findViewById(R.id.townTV);
        addressTV = (EditText)findViewById(R.id.addressTV);

        goRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPPAndSub();
            }
        });
        ppTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.PRIVACYPOLICY);
            }
        });
        subsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTermRead(TERMTYPE.SUBS);
            }
        });

        // "Seçiniz" is the text used for "no selection"; setTCKN turns it back into an empty
        // string.
        cityTV.setText((LoginUser.getInstance().user.getUserInfo().City == null || LoginUser.getInstance().user.getUserInfo().City.equals("")) ? "Seçiniz" : LoginUser.getInstance().user.getUserInfo().City);
        cityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPopup();
            }
        });
        townTV.setText((LoginUser.getInstance().user.getUserInfo().Town == null || LoginUser.getInstance().user.getUserInfo().Town.equals("")) ? "Seçiniz" : LoginUser.getInstance().user.getUserInfo().Town);
        townTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTownPopup();
            }
        });
    }

    /**
     * Collects every validation failure into one bullet list before showing it, so empty address
     * and city together give two lines in a single message.
     */
    private void setTCKN() {
        String errMessage = "";
        addErrorInfo("");
        logFirebase("tc_enter_external");
        final String tcStr = tcET.getText().toString();
        final String address = addressTV.getText().toString();
        // The placeholder counts as empty, so a city or town that was never chosen fails
        // validation below.
        String city = cityTV.getText().equals("Seçiniz") ? "" : cityTV.getText().toString();
        String town = townTV.getText().equals("Seçiniz") ? "" : townTV.getText().toString();
        if(address.equals("") || address.length() < 1)
        {
            errMessage = errMessage + "\n• Adres boş bırakılamaz";
        }
        if(city.isEmpty() || city.equals(""))
        {
            errMessage = errMessage + "\n• Şehir boş bırakılamaz";
        }
        if(town.isEmpty() || town.equals(""))
        {
            errMessage = errMessage + "\n• İlçe boş bırakılamaz";
        }
        // Only the TC field gets the inline error marking; the other failures appear only in the
        // combined message.
        if(tcStr.isEmpty() || !BraleniaHelper.isValidTC(tcStr))
        {
            errMessage = errMessage + "\n• TC alanını doğru formatta giriniz";
            setError(tcET, tcErrorRL, tcRL, true);
        }
        if(errMessage.length() > 0) {
            addErrorInfo(errMessage);
        }
        else {
            ExtUserInformationRequest extUserInformationRequest = new ExtUserInformationRequest();
            extUserInformationRequest.UserID = LoginUser.getInstance().userID;
            // The validation above already guarantees that these values are non-empty, so each
            // ternary passes the value through unchanged.
            extUserInformationRequest.Address = address.length() > 0 ? address : "";
            extUserInformationRequest.City = city != null && city.length() > 0 ? city : "";
            // Gender comes from the cached profile, lowercased, and an absent value is sent as an
            // empty string.
            extUserInformationRequest.Gender = LoginUser.getInstance().user.getUserInfo().Gender != null ? LoginUser.getInstance().user.getUserInfo().Gender.toLowerCase() : "";
            extUserInformationRequest.TC = tcStr != null && tcStr.length() > 0 ? tcStr : "";
            extUserInformationRequest.Town = town != null && town.length() > 0 ? town : "";

            showDialog();

            AppController.getInstance().service.extSetUserInformation(extUserInformationRequest, new Callback<BaseResponse>() {

                @Override
                public void success(BaseResponse o, Response response) {
                    if(o.Result.Status.equals("SUCCESS")) {
                        logFirebase("tc_modal_basarili");
                        sendAdjustEvent("a5e5bd", "", "", 0.0);
                        Insider.Instance.tagEvent("tc_kimlik_basarili").build();
                        // Updates the in-memory profile only after the server accepts, so the rest
                        // of the app sees the new TC number without a reload.
                        LoginUser.getInstance().user.getUserInfo().TCKN = tcStr;
                        goContact();
                    }
                    else {
                        showInfo(o.Result.ResponseText, "", TYPE.ERROR, "extSetUserInformation");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "extSetUserInformation");
                }
            });
        }
    }

    /**
     * Both agreement boxes must be ticked before any field validation or network call happens;
     * otherwise one message lists whichever boxes are missing.
     */
    public void confirmPPAndSub() {

        String errorCheckbutton = "";

        if(!ppCB.isChecked())
            errorCheckbutton += "\n•  Lütfen Gizlilik Sözleşmesini onaylayın";
        if(!subsCB.isChecked())
            errorCheckbutton += "\n• Lütfen Abonelik Sözleşmesini onaylayınız";

        if(errorCheckbutton.length() > 0) {
            showInfo(errorCheckbutton, "", TYPE.ERROR, "");
        }
        else
        {
            setTCKN();
        }

    }

    /**
     * Left empty so Back does nothing and the form cannot be skipped.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Starts MainActivity as the only activity of a fresh task, clearing everything under it.
     */
    private void goHomeMainFromTCKN() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Row 0 is handled as the "Seçiniz" reset, and row p maps to cities.get(p - 1).
     */
    private void showCityPopup() {
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.selecter_popup);
        ListView cityListView = (ListView) mDialog.findViewById(R.id.cityListView);
        TextView closeBtn = (TextView) mDialog.findViewById(R.id.closeBtn);
        TextView titleTV = (TextView) mDialog.findViewById(R.id.titleTV);
        titleTV.setText("İl Seçiniz");
        cityListView.setAdapter(new CityListAdapter(mContext, cities));
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing the city clears town and address, because they belonged to the old
                // city.
                townTV.setText("Seçiniz");
                addressTV.setText("");
                if(position == 0) {
                    cityTV.setText("Seçiniz");
                    cityItem = null;
                }
                else {
                    cityTV.setText(cities.get(position-1).getItemText());
                    cityItem = cities.get(position-1);
                }
                mDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void showTownPopup() {
        // Shows a toast instead of a list until a city has been picked in the city pop-up.
        if(cityItem == null) {
            Toast.makeText(mActivity, getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
        }
        else {
            final Dialog mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.selecter_popup);
            ListView cityListView = (ListView) mDialog.findViewById(R.id.cityListView);
            TextView closeBtn = (TextView) mDialog.findViewById(R.id.closeBtn);
            TextView titleTV = (TextView) mDialog.findViewById(R.id.titleTV);
            titleTV.setText("İlçe Seçiniz");
            // Uses the same row layout as the city list, but takes its rows from the selected
            // city's town names.
            cityListView.setAdapter(new StringListAdapter(mContext, cityItem.getTowns()));
            cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    addressTV.setText("");
                    mDialog.dismiss();
                    // Same offset as the city list: row 0 resets to "Seçiniz" and row p is
                    // getTowns().get(p - 1).
                    if(position == 0)
                        townTV.setText("Seçiniz");
                    else
                        townTV.setText(cityItem.getTowns().get(position-1));
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }
}
