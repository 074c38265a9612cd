// Stand-in for FlycoTabLayout's OnTabSelectListener, written for this project.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
