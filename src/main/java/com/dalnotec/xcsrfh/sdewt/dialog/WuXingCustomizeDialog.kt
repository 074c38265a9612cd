/*
 * Shows a bottom-sheet picker whose titles and list depend on type, letting the user pick one
 * custom string or fall back to the default entry tv_default. initView builds the adapter, fills
 * it from one of the NoteDuanShiFragment lists, then restores the earlier choice: an empty
 * customer selects tv_default, otherwise the matching row is checked. Every choice goes out
 * through onCallback and then dismisses the dialog, and an empty string means the default was
 * chosen.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.fragment.NoteDuanShiFragment
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_wu_xing_customize.*

class WuXingCustomizeDialog(
    mContext: Context,
    val type: Int,
    val default:String,
    val customer:String,
    val onCallback: (string: String) -> Unit
) : BaseBottomSheetDialog(mContext) {

    override fun getContentViewId(): Int = R.layout.dialog_wu_xing_customize


    override fun initView() {

        val mAdapter = MyAdapter()
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, i ->
            if (ClickUtils.isFastClick()) {
                return@setOnItemClickListener
            }
            // The callback runs only when updateCheckPosition returns true for the tapped row, and
            // tv_default is deselected so the default and a list row are not both marked.
            if (mAdapter.updateCheckPosition(i)) {
                if (tv_default.isSelected)
                    tv_default.isSelected = false
                onCallback(mAdapter.getItem(i))
                dismiss()
            }
        }
        // The check position starts at -1, an index no row has, before the list is loaded and
        // before any saved choice is restored.
        mAdapter.updateCheckPosition(-1)
        // Type 1 loads patterns, types 2 and 3 share elements, and any other value, including 0,
        // falls to strengthLevels.
        when (type) {
            1 -> {
                tv_title.text = "更换格局"
                mAdapter.title = "格局"
                tv_customize_title.text = "选择自定义格局"
                mAdapter.setNewInstance(NoteDuanShiFragment.patterns.toMutableList())
            }

            2 -> {
                tv_title.text = "喜用神自定义"
                mAdapter.title = "喜用神"
                tv_customize_title.text = "选择自定义喜用神"
                mAdapter.setNewInstance(NoteDuanShiFragment.elements.toMutableList())
            }

            3 -> {
                tv_title.text = "忌用神自定义"
                mAdapter.title = "忌用神"
                tv_customize_title.text = "选择自定义忌用神"
                mAdapter.setNewInstance(NoteDuanShiFragment.elements.toMutableList())
            }

            else -> {
                tv_title.text = "衰旺选择"
                mAdapter.title = "衰旺"
                tv_customize_title.text = "选择自定义衰旺"
                mAdapter.setNewInstance(NoteDuanShiFragment.strengthLevels.toMutableList())
            }
        }
        tv_default.text = default
        if (customer.isEmpty())
            tv_default.isSelected = true
        else {
            tv_default.isSelected = false
            // A customer string that is not in the loaded list leaves tv_default and every row
            // unselected.
            if (mAdapter.data.contains(customer))
                mAdapter.updateCheckPosition(mAdapter.data.indexOf(customer))
        }

        tv_default.singleClick {
            // Tapping the default while it is already selected does nothing; otherwise the list
            // check is cleared and "" is reported as the default choice.
            if (!tv_default.isSelected){
                tv_default.isSelected = true
                mAdapter.updateCheckPosition(-1)
                onCallback("")
                dismiss()
            }
        }

        ivClose.singleClick {
            dismiss()
        }
    }

    class MyAdapter(var title: String = "") :
        CheckableAdapter<String, BaseViewHolder>(R.layout.item_dialog_wu_xing_customize) {
        /**
         * A row is marked selected when its position equals the adapter's check position, so a new
         * check position shows once the rows rebind.
         */
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_title, "自定义$title：")
            holder.setText(R.id.tv_customer, item)
            holder.getView<TextView>(R.id.tv_customer).isSelected =
                baseCheckPosition == getItemPosition(item)
        }

    }
}
