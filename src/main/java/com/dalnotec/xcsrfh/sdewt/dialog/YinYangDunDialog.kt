/*
 * Bottom-sheet dialog for picking one entry from two nine-item lists, yangDunList and yinDunList,
 * each shown in its own wheel. A two-tab bar sets mTypePosition, and setViewStyle shows only the
 * wheel for the current tab. On confirm, the visible wheel's current item is returned through
 * onSureCallback together with the tab index.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.view.View
import com.flyco.tablayout.listener.OnTabSelectListener
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_yin_yang_dun.*

class YinYangDunDialog(
    private val mContext: Context,
    var mTypePosition: Int,
    private val selectStr: String,
    private val onSureCallback: (type: Int, string: String) -> Unit
) : BaseBottomSheetDialog(mContext) {


    companion object {

        /**
         * These companion lists are shared: both wheels read them in initWheel, so a change here
         * affects every instance of the dialog.
         */
        val yangDunList: ArrayList<String> =
            arrayListOf(//阳遁
                "阳遁一局",
                "阳遁二局",
                "阳遁三局",
                "阳遁四局",
                "阳遁五局",
                "阳遁六局",
                "阳遁七局",
                "阳遁八局",
                "阳遁九局"
            )

        val yinDunList: ArrayList<String> =
            arrayListOf(//阴遁
                "阴遁一局",
                "阴遁二局",
                "阴遁三局",
                "阴遁四局",
                "阴遁五局",
                "阴遁六局",
                "阴遁七局",
                "阴遁八局",
                "阴遁九局"
            )
    }

    private fun initWheel() {
        wheel1.setData(yangDunList)
        // selectStr presets the wheel whose list contains it; the other wheel, or both wheels when
        // it is in neither list, start at their first entry.
        if (yangDunList.contains(selectStr))
            wheel1.setDefaultValue(selectStr)
        else
            wheel1.setDefaultValue(yangDunList[0])
        wheel2.setData(yinDunList)
        if (yinDunList.contains(selectStr))
            wheel2.setDefaultValue(selectStr)
        else
            wheel2.setDefaultValue(yinDunList[0])
    }

    private fun setViewStyle() {
        // Position 0 shows wheel1, and any other value shows wheel2.
        if (mTypePosition == 0) {
            wheel1.visibility = View.VISIBLE
            wheel2.visibility = View.GONE
        } else {
            wheel1.visibility = View.GONE
            wheel2.visibility = View.VISIBLE
        }
    }

    override fun getContentViewId(): Int = R.layout.dialog_yin_yang_dun

    override fun initView() {
        initWheel()
        tabType.setTabData(arrayOf("阳遁", "阴遁"))
        tabType.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mTypePosition = position
                setViewStyle()
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // The saved tab is applied, and setViewStyle is then called directly so the wheel
        // visibility matches it from the start.
        tabType.currentTab = mTypePosition
        setViewStyle()
        ivClose.singleClick {
            dismiss()
        }
        tvOk.singleClick {
            // Only the wheel of the current tab is read, and its item is cast to String because
            // both wheels were given String lists.
            val str = if (mTypePosition == 0) {
                wheel1.wheelView.currentItem as String
            } else {
                wheel2.wheelView.currentItem as String
            }
            onSureCallback(mTypePosition, str)
            dismiss()
        }

    }
}
