/*
 * Runs two views in one screen: a form (viewForm) that posts a feedback type, text and picked
 * images to api/feedback/addFeedback, and a history list (rvHistory) filled page by page from
 * api/feedback/getFeedbackList. The top bar's right button swaps to the history and resets paging;
 * back swaps to the form before it leaves the screen. Picked images live in imgAdapter's data
 * together with one add tile, which stays last while fewer than MAX_IMG images are held and is
 * dropped once the limit is reached. pageNo is shared by showHistory and loadHistory and advances
 * only after a successful page.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalnotec.xcsrfh.sdewt.adapter.FeedbackHistoryAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.FeedbackImgEditAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.FeedbackTypeAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.CommonResultResp
import com.dalnotec.xcsrfh.sdewt.entity.FeedbackHistoryModel
import com.dalnotec.xcsrfh.sdewt.entity.FeedbackImgModel
import com.dalnotec.xcsrfh.sdewt.entity.FeedbackTypeModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_feedback_center.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/** Sends feedback (type, text, up to 3 images) to the server and lists the user's earlier feedback with replies. */
class FeedbackCenterActivity : BaseActivity() {

    /**
     * MAX_IMG caps the picked images; PAGE_SIZE is both the size asked for and the threshold that
     * decides the history has ended.
     */
    companion object {
        private const val MAX_IMG = 3
        private const val PAGE_SIZE = 15

        fun start(context: Context) = context.startActivity<FeedbackCenterActivity>()
    }

    /**
     * Reply of the history request: code 200 means success, and data holds one page of records.
     */
    class FeedbackListResp(var code: Int = 0, var msg: String = "", var data: ArrayList<FeedbackHistoryModel> = arrayListOf())

    private val typeAdapter = FeedbackTypeAdapter()
    private val imgAdapter = FeedbackImgEditAdapter()
    private val historyAdapter = FeedbackHistoryAdapter()
    /**
     * Next page to ask for; while it is 1 a reply replaces the list rather than appending to it.
     */
    private var pageNo = 1

    override fun getLayoutId(): Int = R.layout.activity_feedback_center

    override fun init() {
        initStatusBar()
        topBar.setTitle("反馈中心")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { onBackPressed() }
        topBar.addRightTextButton("反馈记录", View.generateViewId()).setOnClickListener { showHistory() }

        rvFeedbackType.layoutManager = GridLayoutManager(this, 3)
        rvFeedbackType.adapter = typeAdapter
        // The types are fixed here; submit sends the checked one's content as feedbackType.
        typeAdapter.setList(listOf("功能异常", "排盘问题", "会员问题", "其他建议").map { FeedbackTypeModel(it) })
        // Tapping checks that type; submit later reads the checked position back from the adapter.
        typeAdapter.setOnItemClickListener { _, _, position -> typeAdapter.updateCheckPosition(position) }

        rvFeedbackImg.layoutManager = GridLayoutManager(this, 4)
        rvFeedbackImg.adapter = imgAdapter
        // The list starts with only the add tile (isAdd = true), so the first tap opens the
        // picker.
        imgAdapter.setList(listOf(FeedbackImgModel(true)))
        imgAdapter.setOnItemClickListener { _, _, position ->
            if (imgAdapter.getItem(position).isAdd) {
                // Request code 1 is the only code onActivityResult accepts.
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
            }
        }
        imgAdapter.addChildClickViewIds(R.id.ivClose)
        imgAdapter.setOnItemChildClickListener { _, _, position ->
            imgAdapter.removeAt(position)
            // Closing an image while at the limit leaves no add tile, so one is put back at the
            // end: [a, b, c] minus b gives [a, c, tile].
            if (imgAdapter.data.none { it.isAdd }) imgAdapter.addData(FeedbackImgModel(true))
        }

        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
        historyAdapter.setEmptyView(R.layout.layout_empty_view)
        // Each load-more asks for the current pageNo, which the previous success has already
        // advanced.
        historyAdapter.loadMoreModule.setOnLoadMoreListener { loadHistory() }

        tvSubmit.setOnClickListener { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one without a uri, returns here and leaves the list unchanged.
        val uri = data?.data ?: return
        if (requestCode != 1 || resultCode != RESULT_OK) return
        val list = imgAdapter.data
        // Inserting before the last element keeps the add tile last: [tile] becomes [img, tile].
        list.add(list.size - 1, FeedbackImgModel(false, FeedbackImgModel.Media(uri.toString())))
        // With 3 images plus the tile the size is 4 > 3, so the tile goes and no more can be
        // added: [a, b, tile] plus c gives [a, b, c, tile], then [a, b, c].
        if (list.size > MAX_IMG) list.removeAll { it.isAdd }
        // The list was changed in place, so the whole adapter is refreshed.
        imgAdapter.notifyDataSetChanged()
    }

    private fun submit() {
        // A checked position outside the list, such as -1 after a reset, gives null and stops the
        // submit.
        val type = typeAdapter.data.getOrNull(typeAdapter.baseCheckPosition)
        val content = etContent.text.toString().trim()
        if (type == null) {
            showTopBarTip(topBar, "请选择反馈类型")
            return
        }
        if (content.isEmpty()) {
            showTopBarTip(topBar, "请输入反馈内容")
            return
        }
        // Each picked image goes as Base64; the server stores it and answers its address in imgSrc.
        val imgs = imgAdapter.data.filter { !it.isAdd }.mapNotNull { img ->
            contentResolver.openInputStream(Uri.parse(img.mediaModel.path))?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
        }
        // Loading is hidden again in both the success and the error callback.
        showLoading()
        RxHttp.postForm("api/feedback/addFeedback")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("feedbackType", type.content)
            .add("contactData", content)
            .add("imgs", imgs.joinToString(";"))
            .asClass(CommonResultResp::class.java).to(RxLife.to(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    showTopBarTip(topBar, "提交成功，感谢您的反馈")
                    etContent.setText("")
                    // A position of -1 matches no type, so getOrNull in the next submit yields
                    // null until a type is tapped again.
                    typeAdapter.updateCheckPosition(-1)
                    // The images return to just the add tile, the same state init starts from.
                    imgAdapter.setList(listOf(FeedbackImgModel(true)))
                } else {
                    // The server's msg is shown when present, otherwise a fixed failure text.
                    showErrorTip(topBar, it.msg.ifEmpty { "提交失败" })
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "提交失败")
            })
    }

    private fun showHistory() {
        topBar.setTitle("反馈记录")
        // The form is hidden rather than finished, so its text and images survive a trip to the
        // history.
        viewForm.visibility = View.GONE
        rvHistory.visibility = View.VISIBLE
        // Reset so the first reply replaces whatever list was shown on an earlier visit.
        pageNo = 1
        loadHistory()
    }

    private fun loadHistory() {
        RxHttp.postForm("api/feedback/getFeedbackList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("page", pageNo)
            .add("pageSize", PAGE_SIZE)
            .asClass(FeedbackListResp::class.java).to(RxLife.to(this))
            .subscribe({
                if (it.code != 200) {
                    // pageNo is not advanced, so a retry asks for the same page again.
                    historyAdapter.loadMoreModule.loadMoreFail()
                    return@subscribe
                }
                // Page 1 replaces and later pages append; after two full pages of 15 rows, pageNo
                // is 3.
                if (pageNo == 1) historyAdapter.setList(it.data) else historyAdapter.addData(it.data)
                // A page shorter than PAGE_SIZE, e.g. 7 rows, ends loading more; a full page of 15
                // lets the next scroll ask for the following page.
                pageNo++
                if (it.data.size < PAGE_SIZE) historyAdapter.loadMoreModule.loadMoreEnd() else historyAdapter.loadMoreModule.loadMoreComplete()
            }, {
                // A network error marks the load as failed; pageNo stays.
                historyAdapter.loadMoreModule.loadMoreFail()
            })
    }

    override fun onBackPressed() {
        // Back first leaves the history and restores the form and its title; only from the form
        // does it close the screen.
        if (rvHistory.visibility == View.VISIBLE) {
            topBar.setTitle("反馈中心")
            rvHistory.visibility = View.GONE
            viewForm.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }
}
