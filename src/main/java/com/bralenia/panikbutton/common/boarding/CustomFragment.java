/*
 * Builds one onboarding page for a pager. The page is chosen by the "position" argument set in
 * newInstance. Each of the five layouts gets skip and close controls that all do the same thing:
 * mark onboarding as shown, log the 1-based page number, and call the host activity's
 * onBackPressed. The page also starts two ripple-pulse animations. Every layout must contain the
 * views looked up here.
 */
package com.bralenia.panikbutton.common.boarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.BaseFragment;
import com.bralenia.panikbutton.common.RipplePulseLayout;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

public class CustomFragment extends BaseFragment {
    private  RipplePulseLayout mRipplePulseLayout;
    private RipplePulseLayout mRipplePulseLayout2;

    /**
     * Parameters go into the arguments Bundle so they survive fragment re-creation. This class
     * reads only "position".
     */
    public static BaseFragment newInstance(BaseActivity context, int pos, float pageScaleFactor) {

        BaseFragment f = new CustomFragment();
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", pageScaleFactor);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent view there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }
        ConstraintLayout pageLayout;
        int position = this.getArguments().getInt("position");
        // 1-based number for the log event, so position 0 logs "onboarding1_atla".
        int positionPage = position + 1;
        if ( position == 0){
            pageLayout = (ConstraintLayout) inflater.inflate(R.layout.board_home, container, false);
        } else if ( position == 1){
            pageLayout = (ConstraintLayout) inflater.inflate(R.layout.board_alert, container, false);
        } else if ( position == 2){
            pageLayout = (ConstraintLayout) inflater.inflate(R.layout.board_contacts, container, false);
        } else if ( position == 3){
            pageLayout = (ConstraintLayout) inflater.inflate(R.layout.board_gps, container, false);
        } else {
            pageLayout = (ConstraintLayout) inflater.inflate(R.layout.board_sound, container, false);
        }

        // findViewById returns null if a layout lacks one of these ids, and the listener calls
        // that follow would then fail.
        LinearLayout skipLL = pageLayout.findViewById(R.id.skipLL);
        skipLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BraleniaHelper.boardIsShowed(mContext,true);
                logFirebase("onboarding"+positionPage+"_atla");
                mActivity.onBackPressed();
            }
        });
        RelativeLayout closeRL = pageLayout.findViewById(R.id.closeRL);
        ImageButton closeBtnBoardHome = pageLayout.findViewById(R.id.closeBtnBoardHome);
        closeRL.setOnClickListener(view -> dismissOnboarding(positionPage));
        closeBtnBoardHome.setOnClickListener(view -> dismissOnboarding(positionPage));

        mRipplePulseLayout = pageLayout.findViewById(R.id.layout_ripplepulse);
        mRipplePulseLayout2 = pageLayout.findViewById(R.id.layout_ripplepulse2);

        // Both pulses start as soon as the view is built, including for offscreen pages the pager
        // keeps alive.
        mRipplePulseLayout.startRippleAnimation();
        mRipplePulseLayout2.startRippleAnimation();
        return pageLayout;
    }


    /**
     * Integer is concatenated as its number, so a page of 3 logs "onboarding3_atla".
     */
    private void dismissOnboarding(Integer page){
        BraleniaHelper.boardIsShowed(mContext,true);
        logFirebase("onboarding"+page+"_atla");
        mActivity.onBackPressed();
    }
}
