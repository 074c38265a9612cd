/*
 * Shows a paged list of celebrity records for one type, fetched by form POST, with
 * pull-to-refresh, load-more and a tips view. The tips view depends on a feature switch and on VIP
 * status. newInstance stores the type in the arguments, and initKotlinWidget reads it back, builds
 * the adapter and requests page 1. The shared page counter drives every request: refresh resets it
 * to 1, a successful reply with more pages left advances it, and a failure leaves it unchanged so
 * the same page is asked for again. UserEvent posts arrive on the main thread and re-run the tips
 * update.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiLibraryAdapter
import com.dalnotec.xcsrfh.sdewt.common.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.BaZiLibraryResp
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import kotlinx.android.synthetic.main.fragment_ba_zi_lib_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class BaZiLibraryFragment : BaseFragment(){

    companion object {
        /**
         * Argument key written by newInstance and read back in initKotlinWidget.
         */
        private const val KEY_TYPE = "key_type"

        // 创建 Fragment 并填充参数
        fun newInstance(typeName: String): com.dalnotec.xcsrfh.sdewt.base.BaseFragment {
            return BaZiLibraryFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TYPE, typeName)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_ba_zi_lib_list

    // --- 数据成员 ---
    private var typeName = "汉朝"
    private lateinit var adapter: BaZiLibraryAdapter

    // 分页状态
    private var page = 1
    /**
     * page is the next page to request and is sent as "page"; pageSize is sent as "limit".
     */
    private var pageSize =15

    //#region 初始化
    override fun initKotlinWidget() {
        // 1. 获取参数
        typeName = arguments?.getString(KEY_TYPE) ?: "汉朝"

        // 2. 初始化视图
        initAdapter()

        // 3. 加载初始数据
        loadData()

        // 4. 下拉刷新
        swipeRefreshLayout.apply {
            // Refresh and load-more both read and write page, so each listener returns early while
            // the other is active.
            setOnRefreshListener {
                // 正在加载更多时不刷新
                if (adapter.loadMoreModule.isLoading) {
                    return@setOnRefreshListener
                }

                isRefreshing = true
                // Setting page back to 1 makes loadData replace the list rather than append to it.
                page = 1
                loadData()
            }
        }
    }

    private fun initAdapter() {
        adapter = BaZiLibraryAdapter()

        // The empty view appears whenever the adapter holds no items, including after a failed
        // first page clears the list.
        adapter.setEmptyView(createEmptyView())
        rvBaZiLib.layoutManager = LinearLayoutManager(mContext)

        rvBaZiLib.adapter = adapter

        // 启用加载更多
        adapter.loadMoreModule.isEnableLoadMore = true


        adapter.loadMoreModule.setOnLoadMoreListener {
            // Skipping here prevents a load-more reply from advancing page while a page-1 refresh
            // is still pending.
            if (swipeRefreshLayout.isRefreshing) return@setOnLoadMoreListener
            loadData()
        }


        adapter.setOnItemClickListener{ _, _, i ->

            val item = adapter.getItem(i) // 集名人录数据模型

            // The clicked item's numeric id is passed as a string, together with its sex and name.
            ComposingStickDetailTabActivity.startForCelebrity(
                mContext,
                item.id.toString(),
                item.sex,
                item.name
            )
        }
    }
    //#endregion 初始化

    private fun createEmptyView(): View {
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
     * Re-checks the tips on every return to visibility, so a VIP change made elsewhere is
     * reflected here.
     */
    override fun onVisible() {
        super.onVisible()
        updateVipTips()
    }


    // --- 数据请求逻辑 ---
    private fun loadData() {
        RxHttp.postForm("api/baZi/getBaZiCelebrity")
            .add("appid", "YOUR_APP_ID") // 添加 appid 参数
            .add("type", typeName)
            .add("page", page)
            .add("limit", pageSize)
            .asClass(BaZiLibraryResp::class.java) // 使用 BaZiLibraryResp
            .to(RxLife.to(this))
            .subscribe({ resp ->
                hideLoading()
                swipeRefreshLayout.isRefreshing = false

                // A 200 code with an empty data list takes the failure path, the same as an error
                // code.
                if (resp.code == 200 && resp.data.isNotEmpty()) {
                    if (page == 1) {
                        adapter.setList(resp.data)
                        // 刷新列表后，滚动到顶部
                        rvBaZiLib.scrollToPosition(0)
                        updateVipTips()
                    } else {
                        adapter.addData(resp.data)
                    }

                    // With pageCount 3, a reply for page 3 ends loading; a reply for page 2 moves
                    // page to 3 and marks the load complete, so the next scroll requests page 3.
                    if (resp.pageCount <= page) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else {
                        page++
                        adapter.loadMoreModule.loadMoreComplete()
                    }

                    hideLoading()

                } else {
                    onLoadFailed()
                }
            }, { _ ->
                onLoadFailed()
            })
    }

    private fun onLoadFailed() {
        swipeRefreshLayout.isRefreshing = false
        hideLoading()

        // page advances only on success, so it still names the failed page.
        if (page == 1) {
            // Clearing the list on a failed first page leaves only the empty image visible.
            adapter.setList(null)
        } else {
            adapter.loadMoreModule.loadMoreFail()
        }
    }

    //#region vip
    private fun updateVipTips() {
        val tipsView = viewVipUnlock2
        // 检查增值功能开关：如果开关为 false (关闭状态)，则显示版本提示
        if (!FuncSwitchUtils.isShowBaZiLibraryChild()) {
            tipsView.visibility = View.VISIBLE
            tipsView.setDialogType(tipsView.TYPE_VERSION_TIP)
        } else {
            // 开关开启，检查 VIP 状态
            val isVip = UserManager.getInstance().isVip()
            tipsView.visibility = if(isVip) View.GONE else View.VISIBLE
            tipsView.setDialogType(tipsView.TYPE_VIP_TIP)
        }
        // isVip is read on each touch, so the block lifts as soon as the status changes, without
        // the listener being removed.
        rvBaZiLib.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // 非 VIP 时拦截所有触摸事件 (点击和滑动)。
                return !UserManager.getInstance().isVip()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event : UserEvent) {
        // The event can arrive after the view is destroyed; the synthetic view references would
        // then be missing, so the update is skipped.
        if (view != null) updateVipTips()
    }
    //#endregion vip

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
