/*
 * A drop-down popup that lists strings in a RecyclerView and returns the one the user picks
 * through callback. onCreate caps the container height at seven rows, wires the adapter, clears
 * the check, loads a copy of data, and then checks and scrolls to item if it is present. Row taps
 * are throttled by ClickUtils.isFastClick. Every accepted tap closes the popup.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.impl.PartShadowPopupView
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils

class DuanShiSelectDialog(
    mContext: Context, val data: List<String>,
    val item: String,
    val callback: (String) -> Unit
) :
    PartShadowPopupView(mContext) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_duan_shi_select
    }

    class MyAdapter :
        CheckableAdapter<String, BaseViewHolder>(R.layout.item_dialog_duan_shi_select) {
        override fun convert(holder: BaseViewHolder, item: String) {
            val tvName = holder.getView<TextView>(R.id.tv_name)
            tvName.text = item
            // The row whose position matches the adapter's check position gets the selected state
            // and the tinted background. Every other row is reset to white, so recycled views do
            // not keep a stale highlight.
            if (getItemPosition(item) == baseCheckPosition) {
                tvName.isSelected = true
                tvName.setBackgroundResource(R.color.color_FBF8F3)
            } else {
                tvName.isSelected = false
                tvName.setBackgroundResource(R.color.white)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val mAdapter = MyAdapter()

        // 列表高度最多按 7 项计算
        findViewById<LinearLayout>(R.id.ll).layoutParams.height =
            (if (data.size <= 7) data.size else 7) * resources.getDimensionPixelSize(R.dimen.dp_36) + resources.getDimensionPixelSize(
                R.dimen.dp_2
            )
        findViewById<LinearLayout>(R.id.ll).invalidate()

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtils.isFastClick()) {
                return@setOnItemClickListener
            }
            // The callback fires only when updateCheckPosition returns true. Otherwise the popup
            // closes without reporting anything.
            if (mAdapter.updateCheckPosition(position)) {
                this.callback.invoke(mAdapter.getItem(position))
                dismiss()
            } else {
                dismiss()
            }
        }
        // The check is cleared before the new data is loaded, and set only afterwards, so the
        // preselect index refers to the loaded list.
        mAdapter.updateCheckPosition(-1)
        mAdapter.setNewInstance(data.toMutableList())
        if (data.contains(item)) {
            // If data holds duplicates, indexOf picks the first match, so that row is the one
            // checked and scrolled to.
            mAdapter.updateCheckPosition(data.indexOf(item))
            findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(data.indexOf(item))
        }
    }
}
