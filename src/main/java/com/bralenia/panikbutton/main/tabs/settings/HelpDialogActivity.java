/*
 * Shows a full-screen help list through HelpAdapter and logs a close event when the user leaves.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.HelpAdapter;
import com.bralenia.panikbutton.common.BaseActivity;

import java.util.ArrayList;

public class HelpDialogActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_help);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) mActivity.findViewById(R.id.help_list_view);
        // The title list passed to the adapter starts empty, and nothing in this activity adds to
        // it.
        ArrayList<String> title = new ArrayList<String>();
        HelpAdapter helpAdapter = new HelpAdapter(mContext, mActivity, title);
        listView.setAdapter(helpAdapter);
        isLL = false;
    }

    @Override
    public void onBackPressed() {
        // Logs this close event name before the inherited back handling runs.
        logFirebase("yardim_kapat");
        super.onBackPressed();
    }

}
