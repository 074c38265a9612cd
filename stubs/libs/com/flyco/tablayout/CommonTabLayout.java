// Stand-in for FlycoTabLayout's CommonTabLayout, written for this project.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends TabStrip {
    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only titles are shown here, while FlycoTabLayout also shows each entity's icons.
     */
    public void setTabData(List<? extends CustomTabEntity> entities) {
        List<String> titles = new ArrayList<>();
        for (CustomTabEntity e : entities) titles.add(e.getTabTitle());
        setTitles(titles);
    }
}
