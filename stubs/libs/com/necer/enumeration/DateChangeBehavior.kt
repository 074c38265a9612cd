// Stand-in for NCalendar's DateChangeBehavior, written for this project.
package com.necer.enumeration

enum class DateChangeBehavior { CLICK, PAGE, API }
