/*
 * Lets a logged-in user pick one saved case from a paged list, with the cases grouped under
 * horizontal tabs, and sends the pick back over EventBus. At startup, init reads the intent extras
 * and builds both lists. It then fetches the groups with initTitle and loads page 1 through
 * loadCases. Tab clicks, load-more and incoming events all go through the same loadCases, which
 * reads the shared page and groupId fields. Every tab list starts with a local group of id 0, so
 * groupId 0 is always a valid fallback. Confirming posts an event with tag 10001 that carries the
 * chosen item and caseType, then closes the screen.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.ComposingStickCaseAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeAllResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.fragment.RecordDetailFragment
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import kotlinx.android.synthetic.main.activity_select_composing_stick_case.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class SelectComposingStickCaseActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Without a login no extras are set and the login screen opens instead; init also reads
         * back 0 whenever a key is missing.
         */
        fun start(context: Context, type: Int = 0, remainCount: Int = 0, totalCount: Int = 0) {
            if (UserManager.getInstance().isLogin()) {
                context.startActivity<SelectComposingStickCaseActivity>(
                    "key_type" to type,
                    "key_remain_count" to remainCount,
                    "key_total_count" to totalCount
                )
            } else {
                LoginIndexActivity.start(context, false)
            }
        }
    }

    /**
     * Both adapters are created in initViews, which init calls before initTitle or any listener
     * can use them.
     */
    private lateinit var mAdapterCase: ComposingStickCaseAdapter
    private lateinit var tabAdapter: RecordDetailFragment.TypeTabAdapter

    /**
     * The 1-based page to request next; it moves forward only after a page loads and goes back to
     * 1 whenever the group changes.
     */
    private var page = 1
    private var pageSize = 15
    /**
     * Id of the selected group; 0 is the local default group that initTitle and
     * resetToDefaultGroup put first.
     */
    private var groupId = 0L
    /**
     * Set from the intent, cleared to 0 by some loads and lowered by one on event 10009.
     */
    private var remainCount = 0
    /**
     * Index of the picked row in mAdapterCase, or -1 for none; it is reset whenever the list is
     * replaced, since an old index would point at a different case.
     */
    private var checkedPosition = -1
    private var caseType = 0
    private var totalCount = 0

    override fun getLayoutId(): Int = R.layout.activity_select_composing_stick_case

    private fun initViews() {
        tabAdapter = RecordDetailFragment.TypeTabAdapter()
        rv_tab.adapter = tabAdapter
        rv_tab.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        rv_tab.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // The first tab sits flush left and each later tab is pushed 18dp from the one before
            // it, so tabs are spaced without a leading gap.
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                if (itemPosition == 0) {
                    outRect.left = 0
                } else {
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_18)
                }
            }
        })

        tabAdapter.setOnItemClickListener { adapter, view, position ->
            val layoutManager = rv_tab.layoutManager as LinearLayoutManager
            layoutManager.scrollToPosition(position)
            // A tab switch is ignored while a load-more is running, since that reply would append
            // rows from the old group to the new group's list.
            if (!mAdapterCase.loadMoreModule.isLoading) {
                // The group changes only when updateCheckPosition returns true; the list is
                // cleared and page and pick are reset before page 1 of the new group loads.
                if (tabAdapter.updateCheckPosition(position)) {
                    groupId = tabAdapter.getItem(position).id
                    mAdapterCase.setNewInstance(ArrayList())
                    page = 1
                    checkedPosition = -1
                    mAdapterCase.updateCheckPosition(checkedPosition)
                    loadCases()
                }
            }
        }
        // Tab 0 is selected before any group is fetched, so the first load runs against the
        // default group.
        tabAdapter.updateCheckPosition(0)
        groupId = 0L

        mAdapterCase = ComposingStickCaseAdapter()
        mAdapterCase.setEmptyView(createEmptyView())
        rvCase.layoutManager = LinearLayoutManager(mContext)
        rvCase.adapter = mAdapterCase
        mAdapterCase.loadMoreModule.isEnableLoadMore = true
        mAdapterCase.loadMoreModule.setOnLoadMoreListener {
            loadCases()
        }

        // Clicking a row only records the pick; nothing is sent until the commit button is
        // pressed.
        mAdapterCase.setOnItemClickListener { _, _, position ->
            checkedPosition = position
            mAdapterCase.updateCheckPosition(checkedPosition)
        }
    }

    private fun createEmptyView(): View {
        val imageView = ImageView(mContext)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.setImageResource(R.mipmap.icon_empty)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return imageView
    }

    /*
     *加载案例分类信息
     */
    fun initTitle(onCallBack: () -> Unit = {}) {
        RxHttp.postForm("api/baZi/getUserCaseGroupAll").apply {
            add("appid", "YOUR_APP_ID")
            add("userId", UserManager.getInstance().getUserId())
        }.asClass(TypeAllResp::class.java).to(RxLife.to(this))
            .subscribe(
                { resp ->
                    if (resp.code == 200) {
                        // A null or empty server list leaves only the default tab.
                        if (resp.`object`.isNullOrEmpty()) {
                            resetToDefaultGroup()
                        } else {
                            // The default group with id 0 is put ahead of the server's groups, so
                            // each tab position is one more than that group's index in the server
                            // list.
                            val newList = ArrayList<TypeModel>()
                            val typeModel = TypeModel()
                            typeModel.id = 0
                            typeModel.groupName = "默认分组"
                            newList.add(typeModel)
                            newList.addAll(resp.`object`!!)
                            tabAdapter.setNewInstance(newList)
                            val typeIds: MutableList<Long> = ArrayList()
                            for (info in newList) {
                                typeIds.add(info.id)
                            }
                            // If the current group is still present, its tab is reselected without
                            // a reload; for example, ids [0, 12, 7] with groupId 7 select tab 2.
                            // Otherwise tab 0 is taken and page 1 of the default group is loaded.
                            if (typeIds.contains(groupId)) {
                                val position = typeIds.indexOf(groupId)
                                tabAdapter.updateCheckPosition(position)
                            }
                            else {
                                tabAdapter.updateCheckPosition(0)
                                groupId = tabAdapter.getItem(0).id
                                page = 1
                                loadCases()
                            }
                        }
                    } else {
                        resetToDefaultGroup()
                    }

                    // The callback runs after success and failure alike, so the first load in init
                    // always happens.
                    onCallBack()
                },
                {
                    resetToDefaultGroup()

                    onCallBack()
                }
            )
    }

    /*
  *恢复到默认分类
  */
    fun resetToDefaultGroup() {
        val newList = ArrayList<TypeModel>()
        val typeModel = TypeModel()
        typeModel.id = 0
        typeModel.groupName = "默认分组"
        newList.add(typeModel)
        tabAdapter.setNewInstance(newList)
        // Cases reload only when another group was selected, which then becomes group 0; if the
        // default group was already shown, its list is left as it is.
        if (groupId != 0L) {
            tabAdapter.updateCheckPosition(0)
            groupId = tabAdapter.getItem(0).id
            page = 1
            loadCases()
        }
    }

    /**
     * 加载案例
     */
    private fun loadCases() {
        // Every reply path hides the spinner again, either directly or through finishLoading.
        showLoading("正在加载")
        // Page 1 replaces the list, so a pick made in the old one is dropped.
        if (page == 1) {
            checkedPosition = -1
            mAdapterCase.updateCheckPosition(checkedPosition)
        }

        RxHttp.postForm("api/baZi/getUserCaseBaZiList")
            .apply {
                add("appid", "YOUR_APP_ID")
                add("userId", UserManager.getInstance().getUserId())
                // The page number goes in the field named pageSize, and the page size of 15 goes
                // in limit.
                add("pageSize", page)
                add("limit", pageSize)
                add("groupId", groupId)
            }
            .asClass(ComposingStickCaseResp::class.java)
            .to(RxLife.to(this))
            .subscribe({ resp ->
                hideLoading()
                if (resp.code == 200) {
                    if (resp.data.isNotEmpty()) {
                        if (page == 1) {
                            mAdapterCase.setList(resp.data)
                            // On a first page, remainCount drops to 0 when the server's count is
                            // larger than the totalCount passed in.
                            if (totalCount < resp.count) {
                                remainCount = 0
                            }
                        } else {
                            mAdapterCase.addData(resp.data)
                        }

                        // Paging stops when the page just shown equals pageCount. For example,
                        // with pageCount 3, after page 2 page becomes 3 and one more load-more is
                        // allowed; after page 3 the footer shows the end.
                        if (resp.pageCount == page) {
                            mAdapterCase.loadMoreModule.loadMoreEnd(true)
                        } else {
                            page++
                            mAdapterCase.loadMoreModule.loadMoreComplete()
                        }
                    } else {
                        // An empty reply is handled like a failed page, with isEmpty true so that
                        // a first page keeps remainCount.
                        finishLoading(true)
                    }

                    hideLoading()
                } else {
                    finishLoading(false)
                }
            }, {
                finishLoading(false)
            })
    }

    /**
     * Shared by empty, non-200 and network-error replies; isEmpty is true only for a 200 reply
     * with no rows.
     */
    private fun finishLoading(isEmpty: Boolean) {
        hideLoading()
        // page moves forward only on success, so it still names the failed page: a failed first
        // load clears the list; a failure when page is 3 keeps the rows and asks again for 3.
        if (page < 1) page = 1
        if (page == 1) {
            // Clearing the list lets the adapter show the empty image built in createEmptyView.
            mAdapterCase.setList(null)
            if (!isEmpty) {
                remainCount = 0
            }
        } else {
            mAdapterCase.loadMoreModule.loadMoreFail()
        }
    }

    override fun init() {
        topBar.setTitle("选择案例")
        val backButton = topBar.addLeftBackImageButton()
        // ignore repeated clicks within 400 ms
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view passes even inside the 400 ms window; the same gate guards the
            // other three buttons.
            if (currentTimeMillis - backButton.lastClickTime > 400L || backButton is Checkable) {
                backButton.lastClickTime = currentTimeMillis
                finish()
            }
        }

        // The extras are read before initViews and initTitle, so loads and the commit event see
        // them.
        caseType = intent.getIntExtra("key_type", 0)
        remainCount = intent.getIntExtra("key_remain_count", 0)
        totalCount = intent.getIntExtra("key_total_count", 0)
        initViews()
        // Page 1 is requested only after the group fetch settles, so groupId already matches the
        // selected tab.
        initTitle {
            page = 1
            loadCases()
        }

        tvCommit.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvCommit.lastClickTime > 400L || tvCommit is Checkable) {
                tvCommit.lastClickTime = currentTimeMillis
                // checkedPosition stays -1 until a row is tapped and returns to -1 on any reload
                // of page 1.
                if (checkedPosition < 0) {
                    showTip(topBar, "请先选择案例")
                } else {
                    // Tag 10001 carries the picked case and the caseType from the intent to any
                    // subscriber, and the screen closes right after.
                    EventBus.getDefault().post(
                        EventBusBean(
                            10001,
                            mAdapterCase.getItem(checkedPosition),
                            caseType
                        )
                    )
                    finish()
                }
            }
        }

        tvAddCase.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvAddCase.lastClickTime > 400L || tvAddCase is Checkable) {
                tvAddCase.lastClickTime = currentTimeMillis
                // The current groupId is passed along with the request to add a case, so the case
                // can go to the tab being viewed.
                AddComposingStickActivity.start(mContext, groupId)
            }
        }

        btn_edit.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btn_edit.lastClickTime > 400L || btn_edit is Checkable) {
                btn_edit.lastClickTime = currentTimeMillis
                if (UserManager.getInstance().isLogin()) {
                    TypeActivity.start(mContext)
                } else {
                    LoginIndexActivity.start(mContext, false)
                }
            }
        }
    }

    /**
     * Runs on the main thread because both branches touch adapters and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(bean: EventBusBean) {
        // 10008 reloads the group tabs. 10009 reloads cases and decrements remainCount only when
        // data is a Long equal to the current groupId.
        if (bean.tag == 10008) {

            initTitle()

        } else if (bean.tag == 10009) {

            if (bean.data != null && bean.data is Long && groupId == bean.data as Long) {
                // The list is emptied before reloading, so old rows are not shown while page 1 of
                // the same group is fetched.
                mAdapterCase.setNewInstance(ArrayList())
                remainCount -= 1
                page = 1
                loadCases()
            }

        }
    }
}
