// Stand-in for FlycoTabLayout's SlidingTabLayout, written for this project.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends TabStrip {
    private ViewPager pager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tabs take the adapter's page titles and follow the pager both ways. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // A pager without an adapter gives no tabs in this stub, while FlycoTabLayout's
        // SlidingTabLayout throws IllegalStateException when the pager or its adapter is null.
        PagerAdapter adapter = pager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CharSequence t = adapter.getPageTitle(i);
            titles.add(t == null ? "" : t);
        }
        setTitles(titles);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != getCurrentTab()) setCurrentTab(position);
            }
        });
        setCurrentTab(pager.getCurrentItem());
    }

    @Override
    void onTabChanged(int position) {
        if (pager != null && pager.getCurrentItem() != position) pager.setCurrentItem(position);
    }
}
