package com.bralenia.panikbutton.common.boarding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Gives BoardingActivity its PAGES board pages and, as its page transformer, shrinks a page as it
 * slides away from the centre: SMALL_SCALE one full page away.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter implements ViewPager.PageTransformer {
    private static final float BIG_SCALE = 1.0f;
    private static final float SMALL_SCALE = 0.8f;
    private BoardingActivity context;

    public CustomPagerAdapter(BoardingActivity context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The first page starts in front at full size, the others as the neighbours they are.
        float scale = position == BoardingActivity.FIRST_PAGE ? BIG_SCALE : SMALL_SCALE;
        return CustomFragment.newInstance(context, position, scale);
    }

    @Override
    public int getCount() {
        return BoardingActivity.PAGES;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float scale = BIG_SCALE - (BIG_SCALE - SMALL_SCALE) * Math.min(1f, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
