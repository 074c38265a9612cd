/*
 * A bottom-sheet dialog that edits reading display settings (background colour, font size, padding
 * and line spacing) held in one mutable BookSetModel. Each control writes its change into
 * settingModel, tells the BookSettingListener, refreshes the reset button through updateView and
 * saves the whole model as JSON under "book_read_setting". On open, initView clamps the stored
 * indices to the ranges of BookReadActivity's fontSizes, paddings and lineSpaces tables, saving
 * any correction, before it seeds the seek bars. The reset button swaps in a fresh BookSetModel
 * and pushes its values back into all four controls. ColorAdapter draws the colour swatches and
 * marks the checked one.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.Checkable
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.dalnotec.xcsrfh.sdewt.R as SdewtR
import com.dalnotec.xcsrfh.sdewt.activity.BookReadActivity
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.entity.BookSetModel
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.ext.lastClickTime
import com.dalnotec.xcsrfh.sdewt.view.TextThumbSeekBar
import rxhttp.wrapper.utils.GsonUtil

class BookSettingDialog(mContext: Context, var settingModel: BookSetModel, val mListener: BookSettingListener) : BaseBottomSheetDialog(mContext) {

    /**
     * Enables the reset button only while at least one of the four fields differs from a freshly
     * built BookSetModel; for example, a changed fontSize alone is enough to enable it.
     */
    fun updateView() {
        val model = BookSetModel()
        findViewById<QMUIAlphaTextView>(SdewtR.id.btn_default)
            .setEnabled(settingModel.color != model.color
                    || settingModel.lineSpace != model.lineSpace
                    || settingModel.padding != model.padding
            || settingModel.fontSize != model.fontSize)
    }

    override fun initView() {
        // Every change in this dialog rewrites the full model to this store under the same key, so
        // the saved copy always reflects the latest control state.
        val sp = SpHelper(context, "sp_name_constant")

        val iconClose = findViewById<QMUIAlphaImageButton>(SdewtR.id.icon_close)
        iconClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 400 ms
            if (currentTimeMillis - iconClose.lastClickTime > 400L || iconClose is Checkable) {
                // Storing the accepted click time makes the next click measure its 400 ms gap from
                // this one.
                iconClose.lastClickTime = currentTimeMillis
                dismiss()
            }
        }

        val colorAdapter = ColorAdapter()
        // Five columns give one row for the five swatches added below.
        findViewById<RecyclerView>(SdewtR.id.rv_color).layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(SdewtR.id.rv_color).addItemDecoration(GridSpaceItemDecoration(5, 0, 32))
        findViewById<RecyclerView>(SdewtR.id.rv_color).adapter = colorAdapter
        colorAdapter.setOnItemClickListener { adapter, view, position ->
            if (colorAdapter.updateCheckPosition(position)) {
                settingModel.color = colorAdapter.getItem(position)
                mListener?.onColor(colorAdapter.getItem(position), settingModel)
                updateView()
                sp.put("book_read_setting", GsonUtil.toJson(settingModel))
            }
        }
        colorAdapter.setNewInstance(
            mutableListOf(
                ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.color_DCC398),
                ContextCompat.getColor(context, R.color.color_D1E4CD),
                ContextCompat.getColor(context, R.color.color_D8ECEF),
                ContextCompat.getColor(context, R.color.color_262626))
        )

        // A saved colour that matches one of the five swatches is checked again; otherwise the
        // first swatch is checked and the corrected model is saved.
        if (colorAdapter.data.contains(settingModel.color)) {
            colorAdapter.updateCheckPosition(colorAdapter.data.indexOf(settingModel.color))
        } else {
            settingModel.color = colorAdapter.getItemPosition(0)
            colorAdapter.updateCheckPosition(0)
            sp.put("book_read_setting", GsonUtil.toJson(settingModel))
        }

        // The maximum is the last index, so progress indexes fontSizes directly; a table of 8
        // entries gives progress 0 to 7.
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_txt).max = BookReadActivity.fontSizes.size - 1
        // A stored index above the table's range, for example left over from a longer table, is
        // clamped to the last index and saved.
        if (settingModel.fontSize > findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_txt).max){
            settingModel.fontSize = BookReadActivity.fontSizes.size -1
            sp.put("book_read_setting", GsonUtil.toJson(settingModel))
        }
        // Progress is set before the listener is attached, so seeding the font size fires no
        // callback and no save.
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_txt).progress = settingModel.fontSize
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_txt).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The thumb label is one-based, so progress 0 shows "1".
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_txt).setText((progress + 1).toString())
                settingModel.fontSize = progress
                mListener?.onFontSize(progress, settingModel)
                updateView()
                sp.put("book_read_setting", GsonUtil.toJson(settingModel))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).max = BookReadActivity.paddings.size - 1
        if (settingModel.padding > findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).max){
            settingModel.padding = findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).max
            sp.put("book_read_setting", GsonUtil.toJson(settingModel))
        }
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The first three indices get word labels; higher ones show a one-based number, so
                // progress 3 shows "4".
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).setText(when(progress) {
                    0 -> "小"
                    1 -> "中"
                    2 -> "大"
                    else -> "" + (progress + 1)
                })
                settingModel.padding = progress
                mListener?.onPadding(progress, settingModel)
                updateView()
                sp.put("book_read_setting", GsonUtil.toJson(settingModel))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The listener is already attached here, so if the stored padding differs from the bar's
        // current progress, the change callback runs and notifies and saves.
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).progress = settingModel.padding
        // The label is set explicitly because no callback runs when the progress value does not
        // change.
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).setText(when(findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).progress) {
            0 -> "小"
            1 -> "中"
            2 -> "大"
            else -> "" + findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).progress
        })
        // Redraws the bar so the thumb shows the new label.
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).invalidate()


        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).max = BookReadActivity.lineSpaces.size - 1
        if (settingModel.lineSpace > findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).max) {
            settingModel.lineSpace = findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).max
            sp.put("book_read_setting", GsonUtil.toJson(settingModel))
        }
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).setText((progress + 1).toString())
                settingModel.lineSpace = progress
                mListener?.onLineSpace(progress, settingModel)
                updateView()
                sp.put("book_read_setting", GsonUtil.toJson(settingModel))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // As with padding, the listener is attached first, so a changed value runs onLineSpace and
        // saves.
        findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).progress = settingModel.lineSpace

        val btnDefault = findViewById<QMUIAlphaTextView>(SdewtR.id.btn_default)
        btnDefault.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 400 ms
            if (currentTimeMillis - btnDefault.lastClickTime > 400L || btnDefault is Checkable) {
                btnDefault.lastClickTime = currentTimeMillis
                // The field now refers to a new default model; onDefault receives it before the
                // controls are resynced.
                settingModel = BookSetModel()
                mListener?.onDefault(settingModel)
                if (colorAdapter.data.contains(settingModel.color)) {
                    colorAdapter.updateCheckPosition(colorAdapter.data.indexOf(settingModel.color))
                } else {
                    settingModel.color = colorAdapter.getItemPosition(0)
                    colorAdapter.updateCheckPosition(0)
                    sp.put("book_read_setting", GsonUtil.toJson(settingModel))
                }

                // Each progress assignment that changes a bar's value fires its change callback,
                // which also notifies the listener and saves with the new model.
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_txt).progress = settingModel.fontSize
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).progress = settingModel.padding
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).setText(
                    when(findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).progress) {
                        0 -> "小"
                        1 -> "中"
                        2 -> "大"
                        else -> "" + findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).progress
                    })
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_padding).invalidate()
                findViewById<TextThumbSeekBar>(SdewtR.id.seekbar_line).progress = settingModel.lineSpace
                updateView()
                sp.put("book_read_setting", GsonUtil.toJson(settingModel))
            }
        }

        // Sets the reset button's initial enabled state from the loaded model.
        updateView()
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_book_setting
    }

    override val isDraggable: Boolean get() {
        return true
    }

    override val isCancelable: Boolean get() {
        return true
    }

    /**
     * Draws each swatch; a white swatch always shows its ring (primary colour when checked, black
     * otherwise), while other swatches show the ring only when checked, comparing
     * baseCheckPosition with the first index of that colour.
     */
    class ColorAdapter : CheckableAdapter<Int, BaseViewHolder>(R.layout.item_color) {
        override fun convert(holder: BaseViewHolder, color: Int) {
            val ivColor: QMUIRadiusImageView2 = holder.getView(R.id.iv_color)
            val ivSel: QMUIRadiusImageView = holder.getView(R.id.iv_sel)
            ivColor.setBackgroundColor(color)
            if (color == ContextCompat.getColor(context, R.color.white)) {
                if (baseCheckPosition == getItemPosition(color)) {
                    holder.setVisible(R.id.iv_sel,true)
                    ivSel.borderColor = ContextCompat.getColor(context, R.color.colorPrimary)
                } else {
                    holder.setVisible(R.id.iv_sel,true)
                    ivSel.borderColor = ContextCompat.getColor(context, R.color.black)
                }
            } else {
                if (baseCheckPosition == getItemPosition(color)) {
                    holder.setVisible(R.id.iv_sel,true)
                } else {
                    holder.setGone(R.id.iv_sel,true)
                }
            }
        }
    }

    /**
     * Every callback also receives the full updated model, so a receiver can apply or store all
     * settings at once.
     */
    interface BookSettingListener {
        fun onColor(color: Int, settingModel: BookSetModel)
        fun onDefault(settingModel: BookSetModel)
        fun onLineSpace(lineSpace: Int, settingModel: BookSetModel)
        fun onFontSize(fontSize: Int, settingModel: BookSetModel)
        fun onPadding(padding: Int, settingModel: BookSetModel)
    }
}
