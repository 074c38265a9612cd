// Stand-in for FlycoTabLayout's SegmentTabLayout, written for this project.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SegmentTabLayout extends TabStrip {
    private FragmentActivity activity;
    private List<? extends Fragment> fragments;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty titles give an empty strip in this stub, while FlycoTabLayout's SegmentTabLayout
     * throws IllegalStateException on null or empty titles.
     */
    public void setTabData(String[] titles) {
        setTitles(Arrays.asList(titles));
    }

    /** Each tab shows its fragment in the container, the others are hidden. */
    public void setTabData(String[] titles, FragmentActivity activity, int containerViewId, List<? extends Fragment> fragments) {
        this.activity = activity;
        this.fragments = new ArrayList<>(fragments);
        FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment f : this.fragments) {
            tx.add(containerViewId, f).hide(f);
        }
        tx.commitAllowingStateLoss();
        setTitles(Arrays.asList(titles));
        onTabChanged(getCurrentTab());
    }

    @Override
    void onTabChanged(int position) {
        if (activity == null || fragments == null) return;
        FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) tx.show(fragments.get(i)); else tx.hide(fragments.get(i));
        }
        tx.commitAllowingStateLoss();
    }
}
