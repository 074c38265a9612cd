/*
 * Shows the signed-in user's saved cases in a paged list, fetching 15 rows per request and adding
 * the next page when the list scrolls to its end. init wires the back button, builds the adapter
 * with its empty image and listeners, then requests page 1. loadCases and rollbackPage share
 * pageIndex to decide whether a response replaces the rows or extends them. Tapping a row opens
 * ComposingStickDetailTabActivity for that case. The more icon opens CaseFuncDialog, whose
 * callbacks open that screen at a chosen tab, copy a remark into the list, or send rename and
 * delete requests that change the tapped row once the server answers 200.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.ComposingStickCaseAdapter2
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.CaseFuncDialog
import com.dalnotec.xcsrfh.sdewt.entity.CommonResultResp
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseResp
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_composing_stick_case.*
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class ComposingStickCaseActivity : BaseActivity() {

    /**
     * Built in initCaseList, which init runs before loadCases, so every response handler finds it
     * set.
     */
    private lateinit var caseAdapter: ComposingStickCaseAdapter2

    /**
     * Next page to request, starting at 1. It advances only after a page arrives and more pages
     * remain, so after a failure it still names the failed page.
     */
    private var pageIndex = 1
    /**
     * Rows asked for per request, sent under the limit field.
     */
    private var pageSize = 15
    override fun getLayoutId(): Int {
        return R.layout.activity_composing_stick_case
    }

    override fun init() {
        topBar.setTitle("我的案例")
        val backView = topBar.addLeftBackImageButton()
        // The listener drops taps that come within 400 ms of the last accepted one and otherwise
        // finishes this activity.
        backView.setOnClickListener(ThrottledClickListener(backView, 400, this))
        initCaseList()
        loadCases()

    }

    /**
     * Posts pageIndex under the pageSize field and pageSize under limit, with a loading indicator
     * shown until the reply arrives.
     */
    private fun loadCases() {
        showLoading("正在加载")
        RxHttp.postForm("api/baZi/getUserCaseBaZiList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("pageSize", pageIndex)
            .add("limit", pageSize)
            .asClass(ComposingStickCaseResp::class.java)
            .to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                // A reply counts only with code 200 and at least one row, so an empty page, like
                // an error or a network failure, goes to rollbackPage.
                if (resp.code == 200 && !resp.data.isEmpty()) {
                    // Page 1 replaces the rows, so a fresh load never keeps stale ones; any later
                    // page is appended.
                    if (pageIndex == 1) {
                        caseAdapter.setList(resp.data)
                    } else {
                        caseAdapter.addData(resp.data)
                    }
                    // Example: with pageCount 3, pages 1 and 2 each raise pageIndex, and page 3
                    // meets 3 <= 3 and ends load-more.
                    if (resp.pageCount <= pageIndex) {
                        caseAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        pageIndex++
                        caseAdapter.loadMoreModule.loadMoreComplete()
                    }
                    hideLoading()
                } else {
                    rollbackPage()
                }
            }, Consumer { rollbackPage() })

    }

    private fun initCaseList() {
        caseAdapter = ComposingStickCaseAdapter2()
        caseAdapter.setEmptyView(createEmptyView())
        rvCase.layoutManager = LinearLayoutManager(mContext)
        rvCase.adapter = caseAdapter
        caseAdapter.loadMoreModule.isEnableLoadMore = true
        // Each scroll to the end calls loadCases with the pageIndex that the last successful page
        // already advanced.
        caseAdapter.loadMoreModule.setOnLoadMoreListener {
            loadCases()
        }
        caseAdapter.setOnItemClickListener { adapter, view, position ->
            val baZi = caseAdapter.getItem(position)
            // Passes the case's solarTime for both time arguments, empty strings for the next
            // three and no selectPosition.
            ComposingStickDetailTabActivity.start(
                mContext,
                0,
                baZi.solarTime,
                baZi.solarTime, "", "",
                "",
                baZi.sex,
                baZi.caseName,
                baZi.isDst, baZi.id,
                groupId = baZi.groupId
            )
        }
        // Only ivMore taps reach the child-click listener below.
        caseAdapter.addChildClickViewIds(R.id.ivMore)
        caseAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.ivMore) {
                //更多
                val itemData = caseAdapter.getItem(position)
                // Every callback shares this click's position, so a later rename or delete acts on
                // that adapter index.
                val caseFuncDialog = CaseFuncDialog(mActivity, itemData)
                caseFuncDialog.setOnFuncListener(object : CaseFuncDialog.OnFuncListener {
                    override fun onDownload(model: ComposingStickCaseModel) {

                    }

                    // Finds the first row with the same id, copies the new remark into that row
                    // and stops searching.
                    override fun onDesc(model: ComposingStickCaseModel) {
                        for (i in 0 until caseAdapter.data.size) {
                            if (model.id == caseAdapter.data[i].id) {
                                caseAdapter.data[i].caseRemark = model.caseRemark
                                break
                            }
                        }
                    }

                    // The same launch as a row tap, except that it asks for selectPosition 4.
                    override fun onDuanShi(model: ComposingStickCaseModel) {
                        ComposingStickDetailTabActivity.start(
                            mContext,
                            0,
                            model.solarTime,
                            model.solarTime, "", "",
                            "",
                            model.sex,
                            model.caseName,
                            model.isDst,
                            model.id,
                            groupId = model.groupId,
                            selectPosition = 4
                        )
                    }

                    // The same launch as a row tap, except that it asks for selectPosition 3.
                    override fun onReport(model: ComposingStickCaseModel) {
                        ComposingStickDetailTabActivity.start(
                            mContext,
                            0,
                            model.solarTime,
                            model.solarTime, "", "",
                            "",
                            model.sex,
                            model.caseName,
                            model.isDst,
                            model.id,
                            groupId = model.groupId,
                            selectPosition = 3
                        )
                    }

                    override fun onEditName(id: Long, name: String) {
                        // 调用重命名方法
                        requestRenameCase(id, name, position)
                    }

                    override fun onDelete(id: Long, name: String) {
                        // 调用删除方法
                        requestDeleteCase(id, position)
                    }
                })
                caseFuncDialog.show()
            }
        }
    }

    private fun createEmptyView(): View {
        // A full-size icon, scaled down to fit, that the adapter shows while it holds no rows.
        return ImageView(mContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setImageResource(R.mipmap.icon_empty)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    /**
     * Keeps pageIndex, which still names the page that failed, never below 1.
     */
    private fun rollbackPage() {
        hideLoading()
        if (pageIndex < 1) {
            pageIndex = 1
        }
        // At page 1 the list is emptied, so the view from createEmptyView shows. Otherwise the
        // rows stay and load-more offers another try.
        if (pageIndex == 1) {
            caseAdapter.setList(null)
        } else {
            caseAdapter.loadMoreModule.loadMoreFail()
        }
    }

    // 重命名请求
    private fun requestRenameCase(caseId: Long, caseName: String, position: Int) {
        showLoading("正在修改")
        RxHttp.postForm("api/baZi/updateUserCaseName")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("caseId", caseId)
            .add("caseName", caseName)
            .asClass(CommonResultResp::class.java)
            .to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                // Only code 200 changes the list; any other code or a thrown error shows the
                // message above topBar and leaves the row as it was.
                if (resp.code == 200) {
                    val caseModel = caseAdapter.getItem(position)
                    caseModel.caseName = caseName
                    // setData puts the renamed model back at the same index so that row is drawn
                    // again with the new name.
                    caseAdapter.setData(position, caseModel)
                    hideLoading()

                } else {
                    showErrorTip(topBar, "修改失败：" + resp.msg)
                }
            }, Consumer { e ->
                hideLoading()
                showErrorTip(topBar, "修改失败：" + e.message)
            })
    }

    // 删除请求
    private fun requestDeleteCase(caseId: Long, position: Int) {
        showLoading("正在删除")
        RxHttp.postForm("api/baZi/DelUserCase")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("caseId", caseId)
            .asClass(CommonResultResp::class.java)
            .to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                if (resp.code == 200) {
                    // Removes the row at the index captured when the dialog opened, not one looked
                    // up by caseId.
                    caseAdapter.removeAt(position)
                    hideLoading()
                } else {
                    showErrorTip(topBar, "删除失败：" + resp.msg)
                }
            }, Consumer { e ->
                // 错误处理
                hideLoading()
                showErrorTip(topBar, "删除失败：" + e.message)
            })
    }
}
