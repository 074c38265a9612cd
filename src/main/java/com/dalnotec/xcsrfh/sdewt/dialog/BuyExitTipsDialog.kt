/*
 * A dialog, fixed at 75% of the display width, that shows two images in a four-column grid and
 * offers a buy button and a close link. onCreate sets the layout and width, blocks cancelling by
 * back press or outside touch, then wires the controls. Each button tells the optional
 * VipTipListener first and then dismisses, so only these two buttons close it. showVipDialog
 * builds and shows an instance in one call.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.R as SdewtR
import com.dalnotec.xcsrfh.sdewt.adapter.ImageTipsAdapter
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration

class BuyExitTipsDialog(
    context: Context,
    private var mListener: VipTipListener?
) : Dialog(context, R.style.CustomDialog) {
    private fun initEvent() {
        initVipContentAdapter()
        findViewById<ImageView>(SdewtR.id.ivBuy).setOnClickListener {
            mListener?.doBuy()
            dismiss()
        }
        findViewById<TextView>(SdewtR.id.tvClose).setOnClickListener {
            mListener?.doClose()
            dismiss()
        }
    }

    /**
     * The grid has four columns but only two image resources, so the content fills half of one
     * row.
     */
    private fun initVipContentAdapter() {
        val imageAdapter = ImageTipsAdapter()
        val layoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(SdewtR.id.rvVipContent).apply {
            addItemDecoration(GridSpaceItemDecoration(4, 12, 5))
            setLayoutManager(layoutManager)
            setAdapter(imageAdapter)
        }
        val imageData = mutableListOf<Int>()
        imageData.addAll(
            listOf(
                R.mipmap.icon_exit_content11,
                R.mipmap.icon_exit_content14
            )
        )
        imageAdapter.setList(imageData)
    }

    /**
     * The width comes from the default display size; a 1080 px wide display gives 810 px.
     */
    private fun setWidth() {
        val defaultDisplay = window?.windowManager?.defaultDisplay
        val layoutParams = window?.attributes
        val point = Point()
        defaultDisplay?.getSize(point)
        if (layoutParams != null) {
            layoutParams.width = (point.x * 0.75).toInt()
        }
        window?.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_exit_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initEvent()
    }

    interface VipTipListener {
        /**
         * doBuy has an empty default body, so an implementer must provide only doClose.
         */
        fun doBuy() {}
        fun doClose()
    }

    companion object {
        fun showVipDialog(context: Context, listener: VipTipListener?) {
            BuyExitTipsDialog(context, listener).apply {
                show()
            }
        }
    }
}
