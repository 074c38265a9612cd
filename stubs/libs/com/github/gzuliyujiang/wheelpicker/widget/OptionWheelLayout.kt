// Stand-in for AndroidPicker's OptionWheelLayout, written for this project: one wheel of options.
package com.github.gzuliyujiang.wheelpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

class OptionWheelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val wheelView = WheelView(context)

    init {
        gravity = Gravity.CENTER
        addView(wheelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(data: List<*>) = wheelView.setItems(data, 0)

    /** Selects the option equal to [value], or the first one. */
    fun setDefaultValue(value: Any?) = wheelView.select(maxOf(0, wheelView.data.indexOf(value)))
}
