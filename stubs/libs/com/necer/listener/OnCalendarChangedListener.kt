// Stand-in for NCalendar's OnCalendarChangedListener, written for this project.
package com.necer.listener

import com.necer.enumeration.DateChangeBehavior
import org.threeten.bp.LocalDate

/** localDate is null when a page turns with no date selected on it. */
fun interface OnCalendarChangedListener {
    fun onCalendarChange(year: Int, month: Int, localDate: LocalDate?, dateChangeBehavior: DateChangeBehavior)
}
