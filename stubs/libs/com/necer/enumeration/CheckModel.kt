// Stand-in for NCalendar's CheckModel, written for this project.
package com.necer.enumeration

enum class CheckModel {
    /** A date is selected on every page. */
    SINGLE_DEFAULT_CHECKED,

    /** Only a clicked or jumped-to date is selected. */
    SINGLE_DEFAULT_UNCHECKED
}
