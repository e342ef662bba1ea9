/*
 * Full-screen confirmation shown after a reset request succeeds. Its login button only performs a
 * back press, which closes this screen and returns to the screen underneath.
 */
package com.bralenia.panikbutton.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;

public class ForgotPasswordSendDialogActivity extends BaseActivity {

    private RelativeLayout swipeRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_password_send);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isLL = false;
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }
}
