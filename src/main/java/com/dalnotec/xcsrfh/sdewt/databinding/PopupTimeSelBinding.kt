/*
 * Holds the views of a time-select popup: inflate builds popup_time_sel and hands the view to
 * bind, which finds the content, list and dark views by id and fails at once if any is missing.
 */
package com.dalnotec.xcsrfh.sdewt.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.loepalzo.dieji.R

/** Views of a time-select popup: contentLayout holding recyclerView, and darkView below it. */
class PopupTimeSelBinding private constructor(
    val root: LinearLayout,
    val contentLayout: LinearLayout,
    val recyclerView: RecyclerView,
    val darkView: View
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PopupTimeSelBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PopupTimeSelBinding {
            // Inflating unattached returns the layout's own root, which bind casts to
            // LinearLayout; attaching would return the parent instead.
            val view = inflater.inflate(R.layout.popup_time_sel, parent, false)
            // With attachToParent true but a null parent, the view is left detached.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /** Binds any layout that has these ids, such as popup_time_sel or layout_list_popup_window1. */
        @JvmStatic
        fun bind(view: View): PopupTimeSelBinding = PopupTimeSelBinding(
            view as LinearLayout,
            view.findViewById<LinearLayout>(R.id.contentLayout)!!,
            view.findViewById<RecyclerView>(R.id.recyclerView)!!,
            view.findViewById<View>(R.id.darkView)!!
        )
    }
}
