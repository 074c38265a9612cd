// Stand-in for FlycoTabLayout's CustomTabEntity, written for this project.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    default int getTabSelectedIcon() {
        return 0;
    }

    default int getTabUnselectedIcon() {
        return 0;
    }
}
