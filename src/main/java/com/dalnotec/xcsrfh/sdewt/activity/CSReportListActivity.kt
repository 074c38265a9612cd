/*
 * Shows the signed-in user's chart reports as a paged list. Each page is fetched by a form POST
 * and shown through a quick adapter that supports pull-to-refresh and load-more. init builds the
 * list, shows a loading dialog and requests page 1. Refresh resets pageNo to 1, and load-more
 * requests whatever pageNo currently holds, so pageNo is the state both paths share. Any failed or
 * empty response goes through rollbackPageLoad. Tapping a row acts on its status, and the more
 * icon opens a dialog whose rename and delete calls patch the adapter row in place.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.ComposingStickReportListAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.ReportFuncDialog
import com.dalnotec.xcsrfh.sdewt.entity.CommonResultResp
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickReportModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickReportResp
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_cs_report_list.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class CSReportListActivity : BaseActivity() {
    /**
     * Users who are not logged in are sent to the login screen instead, so the list screen can
     * assume getUserId has a user.
     */
    companion object Starter {
        fun start(context: Context) {
            if (UserManager.getInstance().isLogin()) {
                context.startActivity<CSReportListActivity>()
            } else {
                LoginIndexActivity.start(context, false)
            }
        }
    }

    private lateinit var reportAdapter: ComposingStickReportListAdapter
    /**
     * The 1-based page the next request asks for. It advances only after a page arrives and
     * pageCount shows more remain, so a failed request is retried with the same number.
     */
    private var pageNo = 1
    private var pageSize = 15

    private fun loadReportList() {
        val request = RxHttp.postForm("api/baZi/getUserPaiPanReportList")
        request.add("appid", "YOUR_APP_ID")
        request.add("userId", UserManager.getInstance().getUserId())
        request.add("pageSize", pageNo)
        request.add("limit", pageSize)
        request.asClass(ComposingStickReportResp::class.java).to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                swipeRefreshLayout.isRefreshing = false
                // A 200 response with an empty data list is handled the same as an error. On page
                // 1 this clears the list, which brings up the empty view.
                if (resp.code == 200 && resp.data.isNotEmpty()) {
                    // Page 1 comes from the first load or a refresh, so it replaces all rows.
                    // Later pages are appended.
                    if (pageNo == 1) {
                        reportAdapter.setList(resp.data)
                    } else {
                        reportAdapter.addData(resp.data)
                    }
                    // Example: with pageCount 3, page 1 arrives and pageNo becomes 2. When page 3
                    // arrives, 3 <= 3 ends load-more, and pageNo stays 3.
                    if (resp.pageCount <= pageNo) {
                        reportAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        pageNo++
                        reportAdapter.loadMoreModule.loadMoreComplete()
                    }
                    hideLoading()
                } else {
                    rollbackPageLoad()
                }
            }, Consumer {
                rollbackPageLoad()
            })
    }

    /**
     * pageNo still names the page that failed, as it advances only on success. On page 1 the list
     * is cleared so the empty view appears; a later page keeps the rows and offers a retry.
     */
    private fun rollbackPageLoad() {
        swipeRefreshLayout.isRefreshing = false
        hideLoading()
        // Keeps pageNo from going below 1 before the page-1 check.
        if (pageNo < 1) {
            pageNo = 1
        }
        if (pageNo == 1) {
            reportAdapter.setList(null)
        } else {
            reportAdapter.loadMoreModule.loadMoreFail()
        }
    }

    private fun onReportClicked(report: ComposingStickReportModel) {
        // Only the statuses -1, 0 and 1 are handled. Any other value makes a tap do nothing.
        when (report.reportStatus) {
            -1 -> showTopBarTip(topBar, "解析生成失败，消耗的次数已返还至您账户")
            0 -> showTopBarTip(topBar, "正在生成解析中，请稍后进行查看")
            1 -> {
                CSReportDetailTabActivity.start(
                    mContext,
                    report.dateFormat,
                    report.sex,
                    reportType = report.reportType.toString(),
                    reportId = report.id.toString()
                )
            }
        }
    }

    /**
     * position is captured when the dialog opens, and the rename and delete callbacks later use it
     * to find the row to patch.
     */
    private fun onItemChildClicked(activity: CSReportListActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.ivMore) {
            val reportModel = reportAdapter.getItem(position)
            val dialog = ReportFuncDialog(
                mContext,
                reportModel.id,
                reportModel.paiPanReportName
            )
            dialog.setOnFuncListener(object : ReportFuncDialog.OnFuncListener {
                override fun onDelete(reportId: Long, name: String) {
                    activity.deleteReport(reportId, position)
                }

                override fun onEditName(reportId: Long, name: String) {
                    activity.renameReport(reportId, name, position)
                }

                override fun onReport(reportId: Long, name: String) {
                    // The dialog's report action behaves exactly like tapping the row.
                    activity.onReportClicked(reportModel)
                }

            })
            dialog.show()
        }
    }

    /**
     * 重命名
     */
    private fun renameReport(id: Long, newName: String, position: Int) {
        showLoading("正在修改")
        val request = RxHttp.postForm("api/baZi/updateUserPaiPanReportName")
        request.add("appid", "YOUR_APP_ID")
        request.add("userId", UserManager.getInstance().getUserId())
        request.add("reportId", id)
        request.add("paiPanReportName", newName)
        request.asClass(CommonResultResp::class.java).to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                if (resp.code == 200) {
                    // The adapter row is changed locally and redrawn through setData instead of
                    // reloading the list from the server.
                    val item = reportAdapter.getItem(position)
                    item.paiPanReportName = newName
                    reportAdapter.setData(position, item)
                    hideLoading()
                } else {
                    showTopBarError(topBar, "修改失败：${resp.msg}")
                }
            }, Consumer {
                hideLoading()
                showTopBarError(topBar, "修改失败：${it.message}")
            })
    }

    /**
     * 删除
     */
    private fun deleteReport(id: Long, position: Int) {
        showLoading("正在删除")
        val request = RxHttp.postForm("api/baZi/DelUserPaiPanReport")
        request.add("appid", "YOUR_APP_ID")
        request.add("userId", UserManager.getInstance().getUserId())
        request.add("reportId", id)
        request.asClass(CommonResultResp::class.java).to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                if (resp.code == 200) {
                    // The row is removed locally. pageNo and the rows already loaded stay as they
                    // are.
                    reportAdapter.removeAt(position)
                    hideLoading()
                } else {
                    showTopBarError(topBar, "删除失败：${resp.msg}")
                }
            }, Consumer {
                hideLoading()
                showTopBarError(topBar, "删除失败：${it.message}")
            })
    }

    private fun initRecyclerView() {
        reportAdapter = ComposingStickReportListAdapter()
        reportAdapter.setEmptyView(createEmptyView())
        rvReport.layoutManager = LinearLayoutManager(mContext)
        rvReport.adapter = reportAdapter
        // Load-more asks for pageNo. That value is already the next page, because loadReportList
        // advanced it on success.
        reportAdapter.loadMoreModule.isEnableLoadMore = true
        reportAdapter.loadMoreModule.setOnLoadMoreListener {
            // Load-more is skipped while a refresh runs, so the two paths never change pageNo at
            // the same time.
            if (!swipeRefreshLayout.isRefreshing) {
                loadReportList()
            }
        }
        reportAdapter.setOnItemClickListener { adapter, view, position ->
            onReportClicked(reportAdapter.getItem(position))
        }
        reportAdapter.addChildClickViewIds(R.id.ivMore)
        reportAdapter.setOnItemChildClickListener { adapter, child, position ->
            onItemChildClicked(this, adapter, child, position)
        }
    }

    /**
     * The adapter shows this image whenever it has no rows, including after setList(null) in
     * rollbackPageLoad.
     */
    private fun createEmptyView(): View {
        val imageView = ImageView(mContext)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.setImageResource(R.mipmap.icon_empty)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return imageView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cs_report_list
    }

    override fun init() {
        topBar.setTitle("奇门排盘案例解析列表")
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within 400 ms
            if (currentTimeMillis - ClickUtils.getLastClickTime(backButton) > 400L || backButton is Checkable) {
                // The time is stored only when a click is accepted, so the 400 ms window counts
                // from the last click that took effect.
                ClickUtils.setLastClickTime(backButton, currentTimeMillis)
                finish()
            }
        }
        initRecyclerView()
        // The first load starts with pageNo at 1. hideLoading in the response handlers or in
        // rollbackPageLoad closes this dialog.
        showLoading("正在加载")
        loadReportList()
        swipeRefreshLayout.setOnRefreshListener {
            // A refresh gesture is ignored while a load-more request is in flight. The spinner it
            // started is cleared when that request finishes, because both the success path and
            // rollbackPageLoad set isRefreshing to false.
            if (reportAdapter.loadMoreModule.isLoading) {
                return@setOnRefreshListener
            }
            swipeRefreshLayout.isRefreshing = true
            // Resetting pageNo to 1 makes the response replace the list rather than append to it.
            pageNo = 1
            loadReportList()
        }
    }
}
