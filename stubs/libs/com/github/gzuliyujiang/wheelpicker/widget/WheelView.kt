// Stand-in for AndroidPicker's WheelView, written for this project on Android's NumberPicker.
package com.github.gzuliyujiang.wheelpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * AndroidPicker's WheelView is a View that draws its own wheel, while this stub is a NumberPicker
 * that shows the formatter's text as displayedValues.
 */
open class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    private var items: List<*> = emptyList<Any>()
    internal var formatter: (Any?) -> String = { it?.toString() ?: "" }
    internal var onSelected: ((Int) -> Unit)? = null

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setOnValueChangedListener { _, _, position -> onSelected?.invoke(position) }
        setItems(emptyList<Any>(), 0)
    }

    val data: List<*> get() = items

    val currentPosition: Int get() = if (items.isEmpty()) -1 else value

    val currentItem: Any? get() = items.getOrNull(value)

    internal fun setItems(list: List<*>, position: Int) {
        items = list
        displayedValues = null
        minValue = 0
        maxValue = maxOf(0, list.size - 1)
        displayedValues = if (list.isEmpty()) arrayOf("") else list.map(formatter).toTypedArray()
        value = position.coerceIn(0, maxValue)
        wrapSelectorWheel = false
    }

    internal fun select(position: Int) {
        value = position.coerceIn(0, maxValue)
    }
}
