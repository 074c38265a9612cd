/*
 * Adapts a title and two icon resource ids to FlycoTabLayout's CustomTabEntity. Both icons default
 * to 0.
 */
package com.dalnotec.xcsrfh.sdewt.entity

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(val title: String, private val selectedIcon: Int = 0, private val unselectedIcon: Int = 0) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unselectedIcon
}
