/*
 * Fetches the FAQ entries from the backend once, when the activity is created, and shows them in a
 * list that fills the screen. A blocking dialog is shown before the request and dismissed in the
 * success callback. A status other than "SUCCESS", or a transport failure, is reported through
 * showInfo as an error tagged "getQuestions".
 */
package com.bralenia.panikbutton.main.tabs.settings;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.SSSAdapter;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.request.EmptyRequest;
import com.bralenia.panikbutton.network.response.QuestionsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SSSDialogActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_sss);
        // Stretches the window to the full width and height of the screen. It is set after
        // setContentView, so the inflated layout is already attached to the window it resizes.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The list view is looked up before getQuestions starts, because the success callback sets
        // its adapter.
        listView = mActivity.findViewById(R.id.sss_list_view);
        getQuestions();
        isLL = false;
    }

    private void getQuestions(){

        showDialog();

        if(AppController.getInstance().isDebugMode)
            System.out.println("getQuestions start");

        AppController.getInstance().service.getQuestions(new EmptyRequest(), new Callback<QuestionsResponse>() {
            @Override
            public void success(QuestionsResponse result, Response response) {

                if(AppController.getInstance().isDebugMode)
                    System.out.println("getQuestions back");

                dismissDialog();

                // Only a "SUCCESS" status fills the list. A successful reply with an empty FAQ
                // list leaves the list view without an adapter, so nothing appears and no message
                // is shown.
                if(result.Result.Response.Status.equals("SUCCESS")){
                    if(result.Result.FAQ.size()>0){
                        SSSAdapter adapter = new SSSAdapter(mContext,result.Result.FAQ);
                        listView.setAdapter(adapter);
                    }
                }else{
                    showInfo(result.Result.Response.ResponseText , "",TYPE.ERROR,"getQuestions");
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // A network or conversion failure shows Retrofit's localized message as an error,
                // with the same tag as a server-side failure.
                showInfo(error.getLocalizedMessage() , "",TYPE.ERROR,"getQuestions");
            }
        });
    }
}
