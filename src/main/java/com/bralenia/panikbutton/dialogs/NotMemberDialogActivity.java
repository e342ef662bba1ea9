/*
 * A dialog built on BaseDialogActivity that reuses the dialog_info layout with fixed texts. Its
 * button starts HomeMembershipDialogActivity with showSkip false and then dismisses this dialog.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;

/**
 * Tells a user who is not a member that the panic button needs a membership and leads to the
 * membership screen, opened as the home and settings tabs open it.
 */
public class NotMemberDialogActivity extends BaseDialogActivity {

    /**
     * It takes no arguments because everything shown is fixed in onCreateView.
     */
    public NotMemberDialogActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.dialog_info, null);
        // The window gets a transparent background and full-screen size, so only the layout's own
        // drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog's title bar is removed, so only the layout's own title shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) innerView.findViewById(R.id.titleTV)).setText("Üye Değilsiniz");
        ((TextView) innerView.findViewById(R.id.descTV)).setText("Panik butonunu kullanabilmek için üye olmalısınız.");
        Button goBtn = (Button) innerView.findViewById(R.id.goBtn);
        goBtn.setText("Üye Ol");
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HomeMembershipDialogActivity.class);
                // showSkip is passed as false when opening the membership screen.
                intent.putExtra("showSkip", false);
                mActivity.startActivity(intent);
                // The dialog is dismissed just after the membership screen starts, so it is not
                // left behind when the user returns.
                dismiss();
            }
        });
        return innerView;
    }
}
