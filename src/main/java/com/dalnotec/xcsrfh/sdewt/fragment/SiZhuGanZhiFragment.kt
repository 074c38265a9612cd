/*
 * Reads the chart that the detail screen stored and fills three grids from it, leaving all three
 * empty when no chart is stored. The first grid shows each pillar's 天干 and 地支. The second is a
 * table with a header of pillar names and one row per 藏干 rank. The third has a 天干/地支 label column,
 * then 胎元, 命宫 and 身宫, and skips any of these that is null.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiPillarAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.FourPillarsAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuGanZhiInfoAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiBasicInfoModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiModel
import kotlinx.android.synthetic.main.fragment_si_zhu_gan_zhi.*

/** 干支 of the stored chart: the four pillars, their 藏干 row by row, and 胎元, 命宫, 身宫. */
class SiZhuGanZhiFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_si_zhu_gan_zhi

    override fun initKotlinWidget() {
        val model = mContext.storedChart() ?: return
        val pillars = model.baZiListOnSiZhu
        val fourAdapter = FourPillarsAdapter()
        rvFourPillars.layoutManager = GridLayoutManager(mContext, 4)
        rvFourPillars.adapter = fourAdapter
        fourAdapter.setList(pillars.map { SiZhuGanZhiModel(it.title, it.tianGan, it.diZhi) })

        // header row of pillar names, then one row per 藏干 rank (本气, 中气, 余气)
        val rows = arrayListOf(SiZhuGanZhiBasicInfoModel("年柱", "月柱", "日柱", "时柱"))
        // Returns the first character of pillar p's i-th 藏干, or "" when the pillar or that rank is
        // missing, so a pillar with fewer 藏干 leaves blank cells.
        fun zangGan(p: Int, i: Int) = pillars.getOrNull(p)?.zangGanList?.getOrNull(i)?.take(1).orEmpty()
        // maxCangGanValue sets how many rows follow the header, so a value of 3 gives four rows in
        // all.
        for (i in 0 until model.maxCangGanValue()) {
            rows.add(SiZhuGanZhiBasicInfoModel(zangGan(0, i), zangGan(1, i), zangGan(2, i), zangGan(3, i)))
        }
        val infoAdapter = SiZhuGanZhiInfoAdapter()
        rvGanZhiInfo.layoutManager = LinearLayoutManager(mContext)
        rvGanZhiInfo.adapter = infoAdapter
        infoAdapter.setList(rows)

        val header = BaZiListOnSiZhuModel().apply {
            isTitle = true
            title = ""
            tianGan = "天干"
            diZhi = "地支"
        }
        val extra = listOfNotNull(header, model.taiYuanPaiPanData, model.mingGongPaiPanData, model.shenGongPaiPanData)
        // The column count follows the list, so a null 身宫 leaves the header plus two entries and
        // gives three columns.
        val pillarAdapter = BaZiPillarAdapter(extra.size)
        rvPillar.layoutManager = GridLayoutManager(mContext, extra.size)
        rvPillar.adapter = pillarAdapter
        pillarAdapter.setList(extra)
    }

    companion object {
        fun newInstance() = SiZhuGanZhiFragment()
    }
}
