/*
 * Runs a five-page swipeable onboarding tour in a ViewPager, with back and forward controls beside
 * it. Two fields share the position state: newPage follows the selected page, and lastPage keeps
 * the page where scrolling last came to rest. The tour closes through onBackPressed in three ways:
 * settling twice in a row on the same page, pressing the forward button on the last page, or
 * pressing back. Closing records through the helper that onboarding was shown and logs the 1-based
 * page number.
 */
package com.bralenia.panikbutton.common.boarding;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

public class BoardingActivity extends BaseActivity{
    public CustomPagerAdapter mAdapter;
    public ViewPager mViewPager;
    public static final int FIRST_PAGE = 0;
    /**
     * Pages are indexed 0 to 4, and the forward button checks the last index 4 directly.
     */
    public static final int PAGES = 5;
    public ImageButton backBtnBoard,forthBtnBoard;
    public LinearLayout backLLBoard,forthLLBoard;


    /**
     * Set only by onPageSelected, so it holds the page the pager last selected.
     */
    private int newPage = FIRST_PAGE;
    /**
     * Starts at -1 so the first idle state can never match newPage and end the tour.
     */
    private  int lastPage = -1;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boarding);
        mViewPager =  findViewById(R.id.activity_main_view_pager);
        backLLBoard = findViewById(R.id.backLLBoard);
        forthLLBoard = findViewById(R.id.forthLLBoard);
        backBtnBoard = findViewById(R.id.backBtnBoard);
        forthBtnBoard = findViewById(R.id.forthBtnBoard);
        mAdapter = new CustomPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageTransformer(false, mAdapter);
        mViewPager.setCurrentItem(FIRST_PAGE);
        // With five pages, a limit of 4 on each side keeps every page's fragment alive from any
        // position.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == PAGES - 1 && positionOffset == 0 && positionOffsetPixels == 0) {
                    mViewPager.getCurrentItem();
                }
            }

            @Override
            public void onPageSelected(int position) {
                newPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Two idle states in a row on the same page mean a drag settled back without
                // changing page. For example, arriving on page 4 sets lastPage to 4, and then
                // pulling past the end settles on 4 again and closes the tour.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    if (newPage != lastPage) {
                        lastPage = newPage;
                    } else {
                        // Settling back on the same page ends the onboarding
                        int page = newPage +1;
                        BraleniaHelper.boardIsShowed(mContext,true);
                        logFirebase("onboarding"+page+"_atla");
                        onBackPressed();
                    }
                }

                // Runs on every state change, so the back control's visibility catches up with
                // newPage after swipes as well as clicks.
                changeButtonsState();

            }
        });
        backLLBoard.setOnClickListener(v -> {
            // The back controls are hidden on page 0, and ViewPager clamps an index of -1 to 0
            // anyway.
            mViewPager.setCurrentItem(newPage-1);
            changeButtonsState();
        });

        backBtnBoard.setOnClickListener(v -> {
            mViewPager.setCurrentItem(newPage-1);
            changeButtonsState();
        });

        forthLLBoard.setOnClickListener(v -> {
            // On the last page, ViewPager clamps index 5 to 4, so this control stays put instead
            // of closing.
            mViewPager.setCurrentItem(newPage + 1);
            changeButtonsState();
        });

        forthBtnBoard.setOnClickListener(v -> {
            // Only this forward button ends the tour from the last page.
            if(newPage == 4 ) onBackPressed();
            else {
                mViewPager.setCurrentItem(newPage+1);
                changeButtonsState();
            }
        });
    }

    private void changeButtonsState(){
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (newPage == FIRST_PAGE) backLLBoard.setVisibility(View.INVISIBLE);
        else backLLBoard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed(){
        // Converts to 1-based, so leaving from index 2 logs "onboarding3_atla".
        int page = newPage +1;
        BraleniaHelper.boardIsShowed(mContext,true);
        logFirebase("onboarding"+page+"_atla");
        super.onBackPressed();
    }

}
