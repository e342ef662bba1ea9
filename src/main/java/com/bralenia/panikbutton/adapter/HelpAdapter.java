/*
 * Builds a fixed help menu of eight rows by position. Rows 0–5 open a web page or a term-reading
 * screen, and row 6 opens SSSDialogActivity. Row 7 is a toggle bound to LoginUser's
 * wantsBraleniaInformation flag. Changing the toggle shows baseActivity's progress dialog and
 * sends a NonUserDisclaimerRequest to one of two service calls, chosen by LoginUser.isExOrStd. The
 * local flag changes only when the server answers SUCCESS. Otherwise baseActivity shows the error.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.TermReadDialogActivity;
import com.bralenia.panikbutton.main.tabs.settings.SSSDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.NonUserDisclaimerRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fixed menu of eight help and agreement rows. The titles list given to super does not affect
 * the row count or items.
 */
public class HelpAdapter extends ArrayAdapter<String> {

	/**
	 * Stored and given to super, but getView sets its own fixed texts instead of reading these.
	 */
	private final ArrayList<String> titles;

    private final Context context;
	private final BaseActivity baseActivity;
	private final LayoutInflater inflater;


	public HelpAdapter(
        Context context,
        final BaseActivity baseActivity,
        final ArrayList<String> titles
	) {
		super(context, 0, titles);

        this.context = context;
		this.baseActivity = baseActivity;
		this.titles = titles;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// Must match the positions 0–7 handled in getView; adding a row means changing both.
		return 8;
	}

	@Override
	public String getItem(int i) {
		// Every row reports the same empty item and id 0, so rows can be told apart only by
		// position.
		return "";
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// A fresh cell is inflated on every call and v is not reused, so each listener set below
		// belongs to this cell alone.
		View cell = inflater.inflate(R.layout.cell_help, null);

        ImageView iconIV = (ImageView) cell.findViewById(R.id.iconIV);
        TextView titleTV = (TextView) cell.findViewById(R.id.titleTV);
		Button backBtn = (Button) cell.findViewById(R.id.backBtn);
		ToggleButton toggleButton = (ToggleButton) cell.findViewById(R.id.toggleButton1);

		// Defaults for rows 0–5; rows 6 and 7 change the icon, and row 7 swaps the icon for the
		// toggle.
		toggleButton.setVisibility(View.GONE);
        iconIV.setVisibility(View.VISIBLE);
        iconIV.setImageResource(R.mipmap.expand);

        if (position == 0) {
            titleTV.setText("Hakkımızda");
        } else if (position == 1) {
			titleTV.setText("Kişisel Verilerin Korunması Kanunu");
        } else if (position == 2) {
            titleTV.setText("Kullanıcı Sözleşmesi");
        } else if (position == 3) {
            titleTV.setText("Açık Rıza Metni");
        } else if (position == 4) {
            titleTV.setText("Gizlilik Sözleşmesi");
        } else if (position == 5) {
            titleTV.setText("Abonelik Sözleşmesi");
        } else if (position == 6) {
            iconIV.setImageResource(R.mipmap.next);
            titleTV.setText("SSS");
        } else if (position==7) {
            iconIV.setImageResource(R.mipmap.yardim_copy);
            titleTV.setText("Ticari ileti için bildirim izni veriyorum.");
            toggleButton.setVisibility(View.VISIBLE);
            iconIV.setVisibility(View.GONE);
            // The saved state is applied before the listener is attached, so showing the row does
            // not fire a request.
            toggleButton.setChecked(LoginUser.getInstance().wantsBraleniaInformation);
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Progress dialog is closed in the success callbacks of the two request
                    // methods.
                    baseActivity.showDialog();
                    if(isChecked) {
                        baseActivity.logFirebase("izin_disclaimer_tamam");
                    } else {
                        baseActivity.logFirebase("izin_disclaimer_vazgec");
                    }
                    NonUserDisclaimerRequest request = new NonUserDisclaimerRequest();
                    // Both ID fields carry the same logged-in UserID.
                    request.OIMUserID =
                        LoginUser.getInstance().user.getUserInfo().UserID;
                    request.UserID =
                        LoginUser.getInstance().user.getUserInfo().UserID;
                    // The requested value is kept in the request so the success callback can copy
                    // it into LoginUser.
                    request.WantsBraleniaInformation = isChecked;

                    // isExOrStd true goes to the ext service call, false to the other one; both
                    // share the same handling.
                    if(LoginUser.getInstance().isExOrStd) {
                        extWantBraleniaInfo(request);
                    } else {
                        oimWantBraleniaInfo(request);
                    }
                }
            });
        }

        // Picks the action by position; position 7 has no branch, so its button does nothing.
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 0) {
                    baseActivity.logFirebase("yardim_hakkimizda");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.alarmco.example/hakkimizda"));
					// NEW_TASK lets startActivity run from a context that is not an Activity;
					// showSSS and goTermRead set it for the same reason.
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
				} else if (position == 1) {
                    baseActivity.logFirebase("yardim_kvkk");
					goTermRead(BaseActivity.TERMTYPE.KVKK);
				} else if (position == 2) {
                    baseActivity.logFirebase("yardim_sozlesme");
					goTermRead(BaseActivity.TERMTYPE.USING );
				} else if (position == 3) {
                    baseActivity.logFirebase("yardim_acikrizametni");
					goTermRead(BaseActivity.TERMTYPE.ADINFO);
				} else if (position == 4) {
                    baseActivity.logFirebase("yardim_gizlilik");
					goTermRead(BaseActivity.TERMTYPE.PRIVACYPOLICY);
				}
                else if (position == 5) {
                    baseActivity.logFirebase("yardim_abonelik");
                    goTermRead(BaseActivity.TERMTYPE.SUBS);
                } else if (position == 6) {
					showSSS();
				}
			}
		});

        // A row-body listener is set only for positions 0–4, and only position 4 acts on it,
        // opening the privacy policy as its button does.
        if(position < 5) {
            cell.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (position == 4) {
                                                goTermRead(BaseActivity.TERMTYPE.PRIVACYPOLICY);
                                            }
                                        }
                                    }
            );
        }

		return cell;
	}

    private void showSSS() {
        Intent SSSIntent = new Intent(context, SSSDialogActivity.class);
        SSSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(SSSIntent);
    }

    protected void goTermRead(BaseActivity.TERMTYPE TermType) {
        Intent TermsOfUseIntent = new Intent(context, TermReadDialogActivity.class);
        // TERMTYPE is an enum, so it travels as a Serializable extra under "termType".
        TermsOfUseIntent.putExtra("termType", TermType);
        TermsOfUseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(TermsOfUseIntent);
    }

    private void oimWantBraleniaInfo(final NonUserDisclaimerRequest disclaimerRequest) {
        // Trace output appears only in debug mode, marking the start and the answer of the call.
        if(AppController.getInstance().isDebugMode) {
            System.out.println("setUserWantsBraleniaInformation start");
        }
        AppController.getInstance().service.setUserWantsBraleniaInformation(
            disclaimerRequest,
            new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response arg1) {
                    baseActivity.dismissDialog();
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setUserWantsBraleniaInformation back");
                    }
                    // Status must be exactly "SUCCESS" to store the new choice; any other status
                    // shows ResponseText as an error and keeps the old flag.
                    if (result.Result.Status.equals("SUCCESS")) {
                        LoginUser.getInstance().wantsBraleniaInformation =
                            disclaimerRequest.WantsBraleniaInformation;
                    } else {
                        baseActivity.showInfo(result.Result.ResponseText, "", BaseActivity.TYPE.ERROR,
                            "setUserWantsBraleniaInformation");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network or conversion failures show the error's localized message, tagged
                    // with this call's name.
                    baseActivity.showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR,
                        "setUserWantsBraleniaInformation");
                }
            });
    }

    /**
     * Same handling as oimWantBraleniaInfo, but it calls extSetUserWantsBraleniaInformation and
     * tags errors with that name.
     */
    private void extWantBraleniaInfo(final NonUserDisclaimerRequest disclaimerRequest) {
        if (AppController.getInstance().isDebugMode) {
            System.out.println("extSetUserWantsBraleniaInformation start");
        }
        AppController.getInstance().service.extSetUserWantsBraleniaInformation(
            disclaimerRequest,
            new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response arg1) {
                    baseActivity.dismissDialog();
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("extSetUserWantsBraleniaInformation back");
                    }
                    // Only a SUCCESS status copies the requested value into LoginUser; on any
                    // other status the toggle keeps the user's new state while the stored flag
                    // stays unchanged.
                    if (result.Result.Status.equals("SUCCESS")) {
                        LoginUser.getInstance().wantsBraleniaInformation = disclaimerRequest.WantsBraleniaInformation;
                    } else {
                        baseActivity.showInfo(result.Result.ResponseText, "", BaseActivity.TYPE.ERROR,
                            "extSetUserWantsBraleniaInformation");
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    baseActivity.showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR,
                        "extSetUserWantsBraleniaInformation");
                }


            });
    }
}
