// Stand-in for AndroidPicker's LinkageWheelLayout, written for this project: up to three linked wheels.
package com.github.gzuliyujiang.wheelpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider

class LinkageWheelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val firstWheelView = WheelView(context)
    val secondWheelView = WheelView(context)
    val thirdWheelView = WheelView(context)
    private val loading = ProgressBar(context)
    private var provider: LinkageProvider? = null

    init {
        val row = LinearLayout(context)
        for (wheel in listOf(firstWheelView, secondWheelView, thirdWheelView)) {
            row.addView(wheel, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(loading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        loading.visibility = GONE
        firstWheelView.onSelected = { fillSecond(it, 0, 0) }
        secondWheelView.onSelected = { fillThird(firstWheelView.value, it, 0) }
    }

    fun setData(data: LinkageProvider) {
        provider = data
        thirdWheelView.visibility = if (data.thirdLevelVisible()) VISIBLE else GONE
        firstWheelView.setItems(data.provideFirstData(), 0)
        fillSecond(0, 0, 0)
    }

    /** Selects the entries matching the three values; a null or unknown value selects the first entry. */
    fun setDefaultValue(first: Any?, second: Any?, third: Any?) {
        val p = provider ?: return
        val i = p.findFirstIndex(first)
        firstWheelView.select(i)
        val j = p.findSecondIndex(i, second)
        fillSecond(i, j, p.findThirdIndex(i, j, third))
    }

    fun showLoading() {
        loading.visibility = VISIBLE
    }

    fun hideLoading() {
        loading.visibility = GONE
    }

    private fun fillSecond(first: Int, second: Int, third: Int) {
        val p = provider ?: return
        secondWheelView.setItems(p.linkageSecondData(first), second)
        fillThird(first, second, third)
    }

    private fun fillThird(first: Int, second: Int, third: Int) {
        val p = provider ?: return
        thirdWheelView.setItems(p.linkageThirdData(first, second), third)
    }
}
