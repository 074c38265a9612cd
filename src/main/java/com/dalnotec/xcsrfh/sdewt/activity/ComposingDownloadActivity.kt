/*
 * Builds every page bitmap up front in init from the case and the 岁运 list passed by intent, and
 * shows them stacked. The download button reuses those same bitmaps when it writes the PDF on a
 * background thread. A 岁运 page is added only when the list is not empty, so a PDF has one or two
 * pages.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import android.widget.Toast
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.ext.lastClickTime
import kotlinx.android.synthetic.main.activity_composing_download_pdf.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * Draws the chart handed over by ReportDownloadDialog as pages (原局, then the chosen 岁运
 * columns) and saves them as one PDF in the app's download folder.
 */
class ComposingDownloadActivity : BaseActivity() {

    companion object Launcher {
        /**
         * result and caseModel travel as Serializable extras and are read back under the same keys
         * in init.
         */
        fun start(context: Context, result: ArrayList<BaZiListOnSiZhuModel>, caseModel: ComposingStickCaseModel, mapStr: String) {
            context.startActivity<ComposingDownloadActivity>("key_result" to result, "key_case" to caseModel, "key_map" to mapStr)
        }
    }

    /**
     * Filled once in init; the PDF receives the pages in this order.
     */
    val pages = ArrayList<Bitmap>()

    override fun getLayoutId(): Int = R.layout.activity_composing_download_pdf

    @Suppress("UNCHECKED_CAST")
    override fun init() {
        topBar.setTitle("下载排盘")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val case = intent.getSerializableExtra("key_case") as ComposingStickCaseModel
        val result = intent.getSerializableExtra("key_result") as ArrayList<BaZiListOnSiZhuModel>
        // The date line uses dateFormat, falling back to solarTime when dateFormat is empty.
        val info = listOf("姓名：${case.caseName}　性别：${AlmanacUtil.indexToSex(case.sex)}", "阳历：${case.dateFormat.ifEmpty { case.solarTime }}")
        pages.add(drawPage("原局", info, listOf(
            listOf("", "年柱", "月柱", "日柱", "时柱"),
            listOf("天干", case.tianGanYear, case.tianGanMonth, case.tianGanDay, case.tianGanHour),
            listOf("地支", case.diZhiYear, case.diZhiMonth, case.diZhiDay, case.diZhiHour))))
        if (result.isNotEmpty()) {
            // One column per 岁运 entry follows the label column; for example, 8 entries give 9
            // columns.
            pages.add(drawPage("岁运", info, listOf(
                listOf("") + result.map { it.title },
                listOf("主星") + result.map { it.zhuXinStr },
                listOf("天干") + result.map { it.tianGan },
                listOf("地支") + result.map { it.diZhi },
                listOf("纳音") + result.map { it.naYin },
                listOf("空亡") + result.map { it.kongWang })))
        }
        pages.forEach { page -> llPages.addView(ImageView(mContext).apply { adjustViewBounds = true; setImageBitmap(page) }) }
        btnDownload.setOnClickListener {
            val now = System.currentTimeMillis()
            // Ignores taps within 400 ms of the last accepted one, so a single tap starts a single
            // PDF.
            if (now - btnDownload.lastClickTime > 400L) {
                btnDownload.lastClickTime = now
                showLoading("正在生成")
                // PDF writing runs off the main thread; both callbacks switch back with
                // runOnUiThread before touching views.
                thread {
                    // The file name carries the case name and the tap time, so each repeat
                    // download writes a new file.
                    AlmanacUtil.createPdfFromBitmaps(pages, "${App.getContext().getDownloadPath()}/排盘_${case.caseName}_$now.pdf", { path ->
                        runOnUiThread {
                            hideLoading()
                            Toast.makeText(this, "下载成功，保存为$path", Toast.LENGTH_SHORT).show()
                        }
                    }, { msg -> runOnUiThread { hideLoading(); showErrorTip(topBar, msg) } })
                }
            }
        }
    }

    /** One A4-shaped page: a title, the info lines and a grid whose first row and column are labels. */
    private fun drawPage(title: String, info: List<String>, rows: List<List<String>>): Bitmap {
        // The page is 620 by 877 pixels, close to the A4 ratio, and the grid spans the width minus
        // 30 on each side. Example: 5 columns give cells 112 wide, running from x 30 to 590.
        val w = 620f
        val cw = (w - 60) / rows[0].size
        val ch = 50f
        val bitmap = Bitmap.createBitmap(w.toInt(), 877, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textAlign = Paint.Align.CENTER
        paint.color = Color.parseColor("#B03A2E")
        paint.textSize = 32f
        canvas.drawText(title, w / 2, 60f, paint)
        paint.color = Color.parseColor("#262626")
        paint.textSize = 20f
        info.forEachIndexed { i, s -> canvas.drawText(s, w / 2, 110f + i * 32, paint) }
        rows.forEachIndexed { i, row ->
            row.forEachIndexed { j, text ->
                val x = 30 + j * cw
                // Rows start at y 210, below the title at 60 and the info lines at 110 and 142;
                // three rows of 50 end at 360.
                val y = 210 + i * ch
                paint.style = Paint.Style.STROKE
                paint.color = Color.parseColor("#DDDDDD")
                canvas.drawRect(x, y, x + cw, y + ch, paint)
                paint.style = Paint.Style.FILL
                // Label cells (the first row or first column) are grey, and data cells are dark.
                paint.color = Color.parseColor(if (i == 0 || j == 0) "#959595" else "#262626")
                // The baseline sits 7 below the cell's middle, which roughly centres the 20px
                // text.
                canvas.drawText(text, x + cw / 2, y + ch / 2 + 7, paint)
            }
        }
        return bitmap
    }
}
