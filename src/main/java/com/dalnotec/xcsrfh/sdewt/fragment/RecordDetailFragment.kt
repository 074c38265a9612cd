/*
 * Shows the signed-in user's saved cases as a paged list, filtered by a row of group tabs and by
 * an optional name search, with an action menu on each row. initTitle builds the tabs: a fixed
 * default tab with id 0 first, then the server's groups. Choosing a tab sets groupId. loadCases
 * posts groupId, pageNum, pageSize and, in search mode, the search text, then either replaces the
 * rows or appends to them. Each trigger (tab click, pull-to-refresh, load-more, buttons, EventBus
 * events) first resets this shared state and then calls loadCases. Tab clicks, the buttons and one
 * event return early while a refresh or load-more is already running.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.activity.ComposingDownloadActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingDownloadExampleActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.TypeActivity
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.ComposingStickCaseAdapter2
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.core.BaseFragment
import com.dalnotec.xcsrfh.sdewt.dialog.CaseFuncDialog
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsVipDialog
import com.dalnotec.xcsrfh.sdewt.dialog.RemoveGroupDialog
import com.dalnotec.xcsrfh.sdewt.dialog.ReportDownloadDialog
import com.dalnotec.xcsrfh.sdewt.entity.BaZiUserCase
import com.dalnotec.xcsrfh.sdewt.entity.CommonResultResp
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseResp
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickDaYunResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeAllResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import kotlinx.android.synthetic.main.fragment_record_detail.*
import rxhttp.wrapper.param.RxHttp

class RecordDetailFragment : BaseFragment() {

    /**
     * Holds the group tabs. Its checked position marks the group whose cases are shown.
     */
    private lateinit var tabAdapter: TypeTabAdapter
    /**
     * Holds the case rows and owns the load-more footer. Several guards read its isLoading flag.
     */
    private lateinit var mAdapterCase: ComposingStickCaseAdapter2

    /**
     * Id of the group being shown. 0 matches the default tab, which initTitle and resetTabs always
     * put first.
     */
    private var groupId: Long = 0
    /**
     * Page to request next. Every reload sets it back to 1, and loadCases increments it only after
     * a successful page that is not the last one.
     */
    private var pageNum: Int = 1
    /**
     * Rows per request. It is sent as the "limit" form field.
     */
    private val pageSize: Int = 15

    /**
     * 是否是搜索模式
     */
    private var searching: Boolean = false

    /**
     * Tab cell. Only the checked tab is drawn as selected and shows its split underline.
     */
    class TypeTabAdapter : CheckableAdapter<TypeModel, BaseViewHolder>(R.layout.item_record_detail_title) {

        override fun convert(holder: BaseViewHolder, item: TypeModel) {
            holder.setText(R.id.tv_title, item.groupName)
            // getItemPosition looks up the item's index in the adapter data, and that index is
            // compared with the checked position.
            holder.getView<TextView>(R.id.tv_title).isSelected = baseCheckPosition == getItemPosition(item)
            if (baseCheckPosition == getItemPosition(item)) {
                holder.setVisible(R.id.split, true)
            } else {
                holder.setVisible(R.id.split, false)
            }
            val view = holder.getView<TextView>(R.id.tv_title)
            // Measures the title with no size limit, so measuredWidth is the width the text would
            // naturally take.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val width = view.measuredWidth
            // Caps the underline at dp_30 only when the title is wider than that. Otherwise the
            // split keeps whatever width its layout params already hold.
            if (width > context.resources.getDimensionPixelSize(R.dimen.dp_30)) {
                holder.getView<View>(R.id.split).layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dp_30)
            }
        }
    }

    /**
     * Wires both lists, the refresh and load-more handlers, and the per-row menu. It must run
     * before anything touches tabAdapter or mAdapterCase.
     */
    private fun initAdapter() {
        tabAdapter = TypeTabAdapter()
        rv_tab.adapter = tabAdapter
        rv_tab.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rv_tab.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, itemPosition, parent)
                // The first tab sits flush on the left, and every later tab gets a gap of dp_18
                // before it.
                if (itemPosition==0){
                    outRect.left = 0
                }else{
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_18)
                }
            }
        })
        // This listener reads mAdapterCase, which is assigned further down. That is fine because
        // the listener only runs on a later click.
        tabAdapter.setOnItemClickListener { adapter, view, position ->
            (rv_tab.layoutManager as LinearLayoutManager).scrollToPosition(position)
            // Clicks are dropped while a page request is still running, so the group cannot change
            // under a response that is still on its way.
            if (mAdapterCase.loadMoreModule.isLoading) {
                return@setOnItemClickListener
            }
            if (refreshLayout.isRefreshing) {
                return@setOnItemClickListener
            }
            // The reload happens only when updateCheckPosition returns true. It leaves search
            // mode, clears the list and loads page 1 of the new group with the loading dialog.
            if (tabAdapter.updateCheckPosition(position)) {
                groupId = tabAdapter.getItem(position).id
                mAdapterCase.setNewInstance(ArrayList())
                setSearchMode(true)
                pageNum = 1
                loadCases()
            }
        }
        // Selects index 0 before any tabs exist. This matches groupId 0, the id initTitle later
        // gives the default tab.
        tabAdapter.updateCheckPosition(0)
        groupId = 0
        mAdapterCase = ComposingStickCaseAdapter2()
        // Shown whenever the list is empty. It carries either a login prompt or a no-data message.
        mAdapterCase.setEmptyView(createEmptyView())
        rv_list.adapter = mAdapterCase
        rv_list.layoutManager = LinearLayoutManager(mContext)
        mAdapterCase.loadMoreModule.isEnableLoadMore = true
        // Load-more passes isCallBack=true, so no dialog is shown and the footer is the only
        // progress indicator. It does nothing while a pull-to-refresh is running.
        mAdapterCase.loadMoreModule.setOnLoadMoreListener {//上拉加载
            if (!refreshLayout.isRefreshing) {
                loadCases(true)
            }
        }
        // Starts again from page 1 with no loading dialog. It is skipped while load-more is
        // running.
        refreshLayout.setOnRefreshListener {//下拉刷新
            if (!mAdapterCase.loadMoreModule.isLoading) {
                pageNum = 1
                refreshLayout.isRefreshing = true
                loadCases(true)
            }
        }
        // Opens the case detail screen. It passes the row's own groupId, not the tab's, so a row
        // shown under any tab carries its real group.
        mAdapterCase.setOnItemClickListener { _, view, position ->
            val data = mAdapterCase.getItem(position)
            ComposingStickDetailTabActivity.start(mContext
                , 0
                , data.solarTime
                , data.solarTime
                , ""
                , ""
                , ""
                , data.sex
                , data.caseName
                , data.isDst
                , data.id
                , groupId = data.groupId)
        }
        // Only the ivMore child view is registered, so the child-click handler below receives
        // clicks only from it.
        mAdapterCase.addChildClickViewIds(R.id.ivMore)
        mAdapterCase.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivMore) {
                val bean = mAdapterCase.getItem(position)
                // One menu dialog per click. The position captured here is the row every callback
                // below acts on.
                val dialog = CaseFuncDialog(mActivity,bean)
                dialog.setOnFuncListener(object : CaseFuncDialog.OnFuncListener {
                    override fun onEditName(id: Long, name: String) {
                        updateCaseName(id, name, position)
                    }

                    override fun onDelete(id: Long, name: String) {
                        deleteCase(id, position)
                    }

                    // Here groupId is the callback parameter, not the fragment field. The move
                    // dialog gets the case's current group and the full tab list.
                    override fun onRemoveGroup(id: Long, name: String, groupId: Long) {
                        //更改分组
                        XPopup.Builder(mContext).dismissOnTouchOutside(false).asCustom(RemoveGroupDialog(mContext, groupId, tabAdapter.data) { newGroupId ->
                            dialog.dismiss()
                            showLoadingMessage("移动中...")
                            RxHttp.postForm("api/baZi/updateCaseOnGroupId")
                                    .add("appid", "YOUR_APP_ID")
                                    .add("userId", UserManager.getInstance().uid)
                                    .add("groupId", newGroupId)
                                    .add("userCaseId", id)
                                    .asClass(TypeAllResp::class.java)
                                    .to(RxLife.to(this@RecordDetailFragment))
                                    .subscribe({ result ->
                                        callHideLoading()
                                        // A moved case no longer belongs to the group shown, so
                                        // its row is removed right away.
                                        if (result.code == 200) {
                                            showSuccessTip(btn_edit, "移动成功")
                                            mAdapterCase.remove(position)
                                        } else {
                                            showTipOnView(btn_edit, "移动失败：" + result.msg)
                                        }
                                    }) { throwable ->
                                        callHideLoading()
                                        showTipOnView(btn_edit, "移动失败！")
                                    }
                        }).show()
                    }

                    override fun onDownload(model: ComposingStickCaseModel) {
                        // Members get a request for the case's data and then the download dialog.
                        // Non-members get the VIP tip dialog instead.
                        if (UserManager.getInstance().isMember){
                            showLoading()
                            RxHttp.postForm("api/baZi/getPaiPanDaYun")
                                .add("appid", "YOUR_APP_ID")
                                .add("userId", UserManager.getInstance().uid)
                                .add("caseId", model.id)
                                .asClass(ComposingStickDaYunResp::class.java)
                                .to(RxLife.to(this@RecordDetailFragment))
                                .subscribe({
                                            result ->
                                           callHideLoading()
                                           // Three outcomes. With code 200, an obj and a non-empty
                                           // daYunYearMap, the download dialog opens. With code
                                           // 200 but no obj, "data empty" is shown. Any other code
                                           // gives a failure tip. A 200 with obj but an empty map
                                           // gets its own tip.
                                           if (result.code==200&&result.obj!=null){
                                               if (!result.obj!!.daYunYearMap.isNullOrEmpty()){
                                                   // Once a choice is made in the dialog,
                                                   // ComposingDownloadActivity is started with the
                                                   // dialog's result and map and with the row's model.
                                                   XPopup.Builder(mContext).dismissOnTouchOutside(false).asCustom(
                                                       ReportDownloadDialog(mActivity as BaseActivity,result.obj!!.naYinYear,result.obj!!.daYunYearMap,model) { result, caseModel, map ->
                                                           ComposingDownloadActivity.start(mContext, result, model, map)
                                                       }
                                                   ).show()
                                               }else{
                                                   showTipOnView(rv_list,"大运数据为空！")
                                               }
                                           }else if (result.code==200){
                                               showTipOnView(rv_list,"数据为空！")
                                           }else{
                                               // The server message is appended after a colon when
                                               // it is present. Otherwise the text ends with "！".
                                               showTipOnView(rv_list,"数据获取失败"+if (result.msg.isNullOrEmpty())"！" else "：${result.msg}")
                                           }
                                        },
                                        {e->
                                            callHideLoading()
                                            showTipOnView(rv_list,"数据获取失败！！！")
                                        })
                        }else{
                            // The tip dialog is built with showWatchExample=true, and its
                            // left-button event opens the example screen.
                            FuncTipsVipDialog.showDialog(mContext,"选择岁运下载，或者自定义排盘信息和断事笔记。下载排盘格式为图片！",showWatchExample =true,object : FuncTipsVipDialog.TipListener {
                                override fun doLeftEvent(dialog: FuncTipsVipDialog) {
                                    ComposingDownloadExampleActivity.start(mContext)
                                }
                            } )
                        }
                    }

                    // Same launch as a row click, but with selectPosition = 3.
                    override fun onReport(model: ComposingStickCaseModel) {
                        ComposingStickDetailTabActivity.start(mContext
                            , 0
                            , model.solarTime
                            , model.solarTime
                            , ""
                            , ""
                            , ""
                            , model.sex
                            , model.caseName
                            , model.isDst
                            , model.id
                            , groupId = model.groupId, selectPosition = 3)
                    }

                    // Same launch as a row click, but with selectPosition = 4.
                    override fun onDuanShi(model: ComposingStickCaseModel) {
                        ComposingStickDetailTabActivity.start(mContext
                            , 0
                            , model.solarTime
                            , model.solarTime
                            , ""
                            , ""
                            , ""
                            , model.sex
                            , model.caseName
                            , model.isDst
                            , model.id
                            , groupId = model.groupId
                            , selectPosition = 4)
                    }

                    // Copies the new remark into the first row whose id matches, then stops. No
                    // row refresh is requested here.
                    override fun onDesc(model: ComposingStickCaseModel) {
                        for (i in mAdapterCase.data.indices) {
                            if (model.id == mAdapterCase.data[i].id) {
                                mAdapterCase.data[i].caseRemark =model.caseRemark
                                break
                            }
                        }
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Each button gets its own debounce listener with a 400 ms window. Closing the soft keyboard
     * also takes focus away from the search box.
     */
    private fun initButtons() {
        btn_edit.setOnClickListener(EditClickListener(btn_edit,400L,this))
        btn_search.setOnClickListener(SearchClickListener(btn_search,400L,this))
        btn_cancel.setOnClickListener(CancelClickListener(btn_cancel,400L,this))
        QMUIKeyboardHelper.setVisibilityEventListener(mActivity) { isOpen, heightDiff ->
            if (!isOpen){
                et_search.clearFocus()
            }
            false
        }
    }

    /**
     * Builds the group tabs from the server and then always calls onCallBack, on success, on a
     * non-200 code and on a network error alike. When the caller passes its own callback, the
     * callback is trusted to load page 1 itself. resetTabs and the fallback path then skip their
     * own load, so page 1 is not requested twice. With the default callback, those paths load on
     * their own.
     */
    fun initTitle(onCallBack: () -> Unit = EmptyTitleCallback) {
        RxHttp.postForm("api/baZi/getUserCaseGroupAll")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().uid)
                .asClass(TypeAllResp::class.java)
                .to(RxLife.to(this))
                .subscribe({ result ->
                    if (result.code==200){
                        // A 200 with no groups, a non-200 code and a request error all fall back
                        // to resetTabs: only the default tab is left.
                        if (result.`object`==null|| result.`object`.isEmpty()){
                            resetTabs(onCallBack === EmptyTitleCallback)
                        }else{
                            // The default tab, id 0, always comes first, so the server's groups
                            // start at index 1. For example, a server list of two groups gives
                            // three tabs.
                            val types = ArrayList<TypeModel>()
                            val def = TypeModel()
                            def.id = 0L
                            def.groupName = "默认分组"
                            types.add(def)
                            types.addAll(result.`object`)
                            tabAdapter.setNewInstance(types)
                            val ids = ArrayList<Long>()
                            for (type in types) {
                                ids.add(type.id)
                            }
                            // If the current group is no longer in the list (for example it was
                            // deleted), selection falls back to the default tab and page 1
                            // reloads, once. With groupId 0 this never happens, because the default tab
                            // always has id 0.
                            if (ids.contains(groupId)) {
                                // Re-checks the tab of the group already shown. The list is not
                                // reloaded here.
                                tabAdapter.updateCheckPosition(ids.indexOf(groupId))
                            } else {
                                et_search.setText("")
                                setSearchMode(true)
                                tabAdapter.updateCheckPosition(0)
                                groupId = tabAdapter.getItem(0).id
                                pageNum = 1
                                // A callback given here loads page 1 itself, right after.
                                if (onCallBack === EmptyTitleCallback) loadCases()
                            }
                        }
                    }else{
                        resetTabs(onCallBack === EmptyTitleCallback)
                    }
                    // Called after the tabs are rebuilt, so a callback that loads cases uses the
                    // groupId chosen above.
                    onCallBack()
                }) {
                    resetTabs(onCallBack === EmptyTitleCallback)
                    onCallBack()
                }
    }

    /**
     * Shared failure path, also used for a 200 response with an empty page. pageNum advances only
     * on success, so it still names the failed page, floored at 1. A failed page 3 keeps the rows
     * and lets the load-more footer ask for page 3 again; on page 1 the list is cleared and the
     * empty view shown.
     */
    private fun onLoadError() {
        refreshLayout.isRefreshing = false
        callHideLoading()
        if (pageNum < 1) {
            pageNum = 1
        }
        if (pageNum == 1) {
            // The empty view is rebuilt each time because createEmptyView reads the login state
            // when it is called.
            mAdapterCase.setEmptyView(createEmptyView())
            mAdapterCase.setList(null)
        } else {
            mAdapterCase.loadMoreModule.loadMoreFail()
        }
    }

    /**
     * Inflated with no parent. Logged-out users get a login button, and logged-in users get a
     * plain "no data" text with the button hidden.
     */
    private fun createEmptyView(): View {
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_composing_stick_record, null)
        val tvEmptyContent = emptyView.findViewById<TextView>(R.id.tvEmptyContent)
        val tvEmptyBtn = emptyView.findViewById<TextView>(R.id.tvEmptyBtn)
        if (!UserManager.getInstance().isLogin) {
            tvEmptyContent.text = "未登录，登录后可查看我的案例"
            tvEmptyBtn.text = "去登录"
            tvEmptyBtn.setOnClickListener(EmptyLoginClickListener(tvEmptyBtn,400L,this))
        } else {
            tvEmptyContent.text = "暂无排盘数据"
            tvEmptyBtn.visibility = View.GONE
        }
        return emptyView
    }

    /**
     * isCallBack=true skips the loading dialog. Refresh, load-more, the first load and event
     * 100011 use that, while tab changes and button searches show the dialog.
     */
    private fun loadCases(isCallBack: Boolean = false) {
        // When logged out, no request is sent. Any spinner stops and the list is cleared to the
        // login empty view.
        if (!UserManager.getInstance().isLogin) {
            callHideLoading()
            refreshLayout.isRefreshing = false
            mAdapterCase.setEmptyView(createEmptyView())
            mAdapterCase.setList(null)
            return
        }
        if (!isCallBack) {
            showLoadingDialog("正在加载")
        }
        // The "pageSize" field carries pageNum and "limit" carries pageSize. For example, the
        // third page sends pageSize=3, limit=15.
        val postForm = RxHttp.postForm("api/baZi/getUserCaseBaZiList")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().uid)
                .add("pageSize", pageNum)
                .add("limit", pageSize)
                .add("groupId", groupId)
        // caseName is sent only in search mode. Otherwise the whole group is listed.
        if (searching) {
            postForm.add("caseName", et_search.text.toString())
        }
        postForm.asClass(ComposingStickCaseResp::class.java)
                .to(RxLife.to(this))
                .subscribe({ result ->
                    callHideLoading()
                    if (result.code==200&& result.data.isNotEmpty()){
                        // Page 1 replaces the rows, and later pages are appended.
                        if (pageNum == 1) {
                            mAdapterCase.setList(result.data)
                        } else {
                            mAdapterCase.addData(result.data)
                        }
                        // pageNum moves to the next page only when more pages exist. For example,
                        // with pageCount 3, pages 1 and 2 leave pageNum at 2 and then 3. Page 3
                        // hits 3 <= 3, ends load-more and keeps pageNum at 3.
                        if (result.pageCount <= pageNum) {
                            mAdapterCase.loadMoreModule.loadMoreEnd()
                        } else {
                            pageNum++
                            mAdapterCase.loadMoreModule.loadMoreComplete()
                        }
                        callHideLoading()
                        refreshLayout.isRefreshing = false
                    }else{
                        onLoadError()
                    }
                }) {
                    onLoadError()
                }
    }

    /**
     * Renames the case on the server. On a 200 it changes the name in the row at position and
     * rebinds that row through setData.
     */
    private fun updateCaseName(caseId: Long, caseName: String, position: Int) {
        showLoadingDialog("正在修改")
        RxHttp.postForm("api/baZi/updateUserCaseName")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().uid)
                .add("caseId", caseId)
                .add("caseName", caseName)
                .asClass(CommonResultResp::class.java)
                .to(RxLife.to(this))
                .subscribe({ result ->
                    callHideLoading()
                    if (result.code == 200) {
                        val caseModel = mAdapterCase.getItem(position)
                        caseModel.caseName = caseName
                        mAdapterCase.setData(position, caseModel)
                        callHideLoading()
                    } else {
                        showTipOnView(rv_list, "修改失败："+result.msg)
                    }
                }) { throwable ->
                    callHideLoading()
                    showTipOnView(rv_list, "修改失败："+throwable.message)
                }
    }

    /**
     * Deletes the case on the server and, on a 200 only, removes the row at position.
     */
    private fun deleteCase(caseId: Long, position: Int) {
        showLoadingDialog("正在删除")
        RxHttp.postForm("api/baZi/DelUserCase")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().uid)
                .add("caseId", caseId)
                .asClass(CommonResultResp::class.java)
                .to(RxLife.to(this))
                .subscribe({ result ->
                    callHideLoading()
                    if (result.code == 200) {
                        mAdapterCase.removeAt(position)
                        callHideLoading()
                    } else {
                        showTipOnView(rv_list, "删除失败："+result.msg)
                    }
                }) { throwable ->
                    callHideLoading()
                    showTipOnView(rv_list, "删除失败："+throwable.message)
                }
    }

    /**
     * Leaves only the default tab. The list reloads only if another group was selected; with
     * groupId already 0 the shown list stays. A caller that loads page 1 itself passes false.
     */
    fun resetTabs(load: Boolean = true) {
        // The same default tab (id 0) that initTitle puts first, here with no server groups after
        // it.
        val types = ArrayList<TypeModel>()
        val def = TypeModel()
        def.id = 0L
        def.groupName = "默认分组"
        types.add(def)
        tabAdapter.setNewInstance(types)
        // Moving back to the default group also leaves search mode and restarts at page 1.
        if (groupId != 0L) {
            et_search.setText("")
            setSearchMode(true)
            tabAdapter.updateCheckPosition(0)
            groupId = tabAdapter.getItem(0).id
            pageNum = 1
            if (load) loadCases()
        }
    }

    /**
     * 设置搜索和编辑模式
     */
    fun setSearchMode(isEditMode: Boolean) {
        // "Edit" mode is the normal list: the search button is shown and searching is false, so
        // loadCases sends no caseName. The box is also cleared.
        if (isEditMode) { //编辑模式
            btn_search.visibility = View.VISIBLE
            btn_cancel.visibility = View.GONE
            searching = false
            et_search.clearFocus()
            et_search.setText("")
        } else { //搜索模式
            // Search mode keeps the typed text for loadCases to send and shows the cancel button.
            // Event 100011 checks whether that button is visible to tell whether search mode is
            // on.
            btn_search.visibility = View.GONE
            btn_cancel.visibility = View.VISIBLE
            searching = true
            et_search.clearFocus()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_record_detail
    }

    /**
     * Order matters: the adapters first, then the buttons, then the tabs. The callback loads page
     * 1 without a dialog once the tabs are known.
     */
    override fun initKotlinWidget() {
        initAdapter()
        initButtons()
        initTitle {
            pageNum = 1
            loadCases(true)
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        setSearchMode(true)
        initTitle {
            pageNum = 1
            loadCases()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent(event: EventBusBean) {
        if (event.tag == 10008) { //重新加载分组
            // Passes no callback, so resetTabs or the fallback path loads the list itself when the
            // shown group is replaced.
            initTitle()
        } else if (event.tag == 10009) { //刷新当前分组的案例列表
            // Reloads only when data is a Long equal to the group currently shown; events for
            // other groups are ignored.
            if (event.getData() != null && event.getData() is Long && groupId == event.getData() as Long) {
                setSearchMode(true)
                mAdapterCase.setNewInstance(ArrayList())
                pageNum = 1
                loadCases()
            }
        } else if (event.tag == 100011) { //退出搜索并刷新列表
            // Acts only while search mode is on and no page request is running. It then does what
            // the cancel button does, but without the loading dialog.
            if (btn_cancel.visibility != View.VISIBLE) {
                return
            }
            if (mAdapterCase.loadMoreModule.isLoading) {
                return
            }
            if (refreshLayout.isRefreshing) {
                return
            }
            QMUIKeyboardHelper.hideKeyboard(et_search)
            setSearchMode(true)
            mAdapterCase.setNewInstance(ArrayList())
            pageNum = 1
            loadCases(true)

        } else if (event.tag == 100013) { //更新案例备注
            // Ignored unless the data is a BaZiUserCase.
            if (event.getData() == null || event.getData() !is BaZiUserCase) {
                return
            }
            val model = event.getData() as BaZiUserCase
            val dataList = mAdapterCase.data
            if (dataList == null || dataList.isEmpty()) {
                return
            }
            val size = mAdapterCase.data.size
            // Unlike the menu's onDesc, this updates every row with the same id, not just the
            // first one, and asks the adapter to redraw each of them.
            for (i in 0 until size) {
                if (mAdapterCase.data[i].id == model.id) {
                    mAdapterCase.data[i].caseRemark =model.caseRemark
                    mAdapterCase.notifyItemChanged(i)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 编辑分组按钮，间隔时间内的重复点击被忽略
     */
    private class EditClickListener(private val target: View,
                                    private val interval: Long,
                                    private val fragment: RecordDetailFragment) : View.OnClickListener {
        /**
         * Accepts a click only if more than interval ms have passed since the last accepted one,
         * or if the target is Checkable. For example, with 400: clicks at 1000 and 1300 leave only
         * the first, and a click at 1500 passes because 500 > 400 counted from 1000. Logged-in
         * users go to TypeActivity, others to login.
         */
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtils.setLastClickTime(target, currentClickTime)
                if (UserManager.getInstance().isLogin) {
                    TypeActivity.start(fragment.mContext)
                } else {
                    LoginIndexActivity.start(fragment.mContext, false)
                }
            }
        }
    }

    /**
     * 搜索按钮，间隔时间内的重复点击被忽略
     */
    private class SearchClickListener(private val target: View,
                                      private val interval: Long,
                                      private val fragment: RecordDetailFragment) : View.OnClickListener {
        /**
         * Same debounce as the edit button. While logged in, it ignores clicks during a running
         * request and refuses an empty query with a tip. Otherwise it hides the keyboard, enters
         * search mode and loads page 1 of the current group with caseName.
         */
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtils.setLastClickTime(target, currentClickTime)
                if (UserManager.getInstance().isLogin) {
                    if (fragment.mAdapterCase.loadMoreModule.isLoading) {
                        return
                    }
                    if (fragment.refreshLayout.isRefreshing) {
                        return
                    }
                    val searchContent = fragment.et_search.text.toString()
                    if (searchContent.isEmpty()) {
                        fragment.showTipOnView(fragment.btn_edit, "请输入搜索内容")
                        return
                    }
                    QMUIKeyboardHelper.hideKeyboard(fragment.et_search)
                    fragment.setSearchMode(false)
                    fragment.mAdapterCase.setNewInstance(ArrayList())
                    fragment.pageNum = 1
                    fragment.loadCases()
                } else {
                    LoginIndexActivity.start(fragment.mContext, false)
                }
            }
        }
    }

    /**
     * 取消搜索按钮，间隔时间内的重复点击被忽略
     */
    private class CancelClickListener(private val target: View,
                                      private val interval: Long,
                                      private val fragment: RecordDetailFragment) : View.OnClickListener {
        /**
         * Same debounce. If no request is running, it leaves search mode, which also clears the
         * box, and reloads page 1 of the current group unfiltered, with the loading dialog.
         */
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtils.setLastClickTime(target, currentClickTime)
                if (fragment.mAdapterCase.loadMoreModule.isLoading) {
                    return
                }
                if (fragment.refreshLayout.isRefreshing) {
                    return
                }
                QMUIKeyboardHelper.hideKeyboard(fragment.et_search)
                fragment.setSearchMode(true)
                fragment.mAdapterCase.setNewInstance(ArrayList())
                fragment.pageNum = 1
                fragment.loadCases()
            }
        }
    }

    /**
     * 空视图中的登录按钮，间隔时间内的重复点击被忽略
     */
    private class EmptyLoginClickListener(private val target: View,
                                          private val interval: Long,
                                          private val fragment: RecordDetailFragment) : View.OnClickListener {
        /**
         * After the debounce, login also requires ClickUtils.isFastClick() to return false.
         */
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
                ClickUtils.setLastClickTime(target, currentClickTime)
                if (!ClickUtils.isFastClick()) {
                    LoginIndexActivity.start(fragment.mContext, false)
                }
            }
        }
    }
}
