/*
 * Hosts a bottom sheet whose layout and setup come from subclasses: onCreate sets the layout from
 * getContentViewId() and then calls initView(), so views exist before a subclass looks them up.
 * onStart then applies the overridable properties: peekHeight drives both the sheet behavior and
 * the window height, and isCancelable controls dismissal by back press and outside touch.
 */
package com.dalnotec.xcsrfh.sdewt.base

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.loepalzo.dieji.R

abstract class BaseBottomSheetDialog : BottomSheetDialog {
    constructor(context: Context) : super(context, R.style.Theme_BottomSheetDialog_Base)


    /**
     * Runs only for a positive peekHeight. With the default of -1, the sheet behavior and its
     * layout height are left unchanged.
     */
    private fun changePeekHeight() {
        val peekHeight = this.peekHeight
        if (peekHeight > 0) {
            val design_bottom_sheet = findViewById<View>(R.id.design_bottom_sheet)
            if (design_bottom_sheet != null) {
                val bottomSheetBehavior = BottomSheetBehavior.from(design_bottom_sheet)
                //  设置可拖动
                bottomSheetBehavior.setDraggable(isDraggable)
                bottomSheetBehavior.setPeekHeight(peekHeight)
                //  设置最大显示宽度
                bottomSheetBehavior.setMaxWidth(Resources.getSystem().displayMetrics.widthPixels)

                val layoutParams = design_bottom_sheet.layoutParams
                // With isFixHeight, a peek height of 600 px also makes the sheet's layout height
                // 600 px.
                if (isFixHeight) {
                    layoutParams.height = peekHeight
                }
                design_bottom_sheet.layoutParams = layoutParams
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  setContentView
        setContentView(getContentViewId())
        initView()
    }

    override fun onStart() {
        super.onStart()
        changePeekHeight()
        val window = window
        if (window != null) {
            // With the default peekHeight of -1, the height passed equals MATCH_PARENT, so the
            // window takes the full height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, peekHeight)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setCanceledOnTouchOutside(isCancelable)
            setCancelable(isCancelable)
        }
    }

    /***
     * 高度
     */
    protected open val peekHeight: Int
        get() = -1


    protected open val isCancelable: Boolean
        get() = false

    protected open val isDraggable:Boolean
        get() {
            return  false
        }

    /**
     * 固定高度
     */
    protected open val isFixHeight:Boolean
        get() {
            return  true
        }




    /**
     * 获取 contentViewId
     *
     * @return  int
     */

    protected abstract fun getContentViewId(): Int

    /**
     * initView
     */
    protected abstract fun initView()
}
