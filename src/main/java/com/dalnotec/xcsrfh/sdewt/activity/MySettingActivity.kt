package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.common.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration
import com.dalnotec.xcsrfh.sdewt.entity.SettingModel
import com.dalnotec.xcsrfh.sdewt.event.EventManager
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.MineFragment
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.UserActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.click.getLastClickTime
import com.dalnotec.xcsrfh.sdewt.util.click.setLastClickTime
import kotlinx.android.synthetic.main.activity_my_setting.*

class MySettingActivity : BaseActivity() {

    companion object {
        /**
         * Static, so every MySettingActivity instance observes the same unread count.
         */
        private val unreadLiveData = MutableLiveData<Int>()

        fun getUnreadLiveData(): MutableLiveData<Int> = unreadLiveData


        fun start(mContext: Context, num: Int) {
            val intent = Intent(mContext, MySettingActivity::class.java)
                .putExtra("num", num)
            mContext.startActivity(intent)
        }
    }

    private var unreadNum: Int = 0
    private var adapter: SettingAdapter? = null

    class SettingAdapter(unreadNum: Int) : CheckableAdapter<SettingModel, BaseViewHolder>(R.layout.item_my_setting) {

        /**
         * Holds the count shown on the badge. Changing it does not redraw; the caller must notify
         * the item.
         */
        private var unreadCount = unreadNum
        override fun convert(helper: BaseViewHolder, item: SettingModel) {
            helper.getView<ImageView>(R.id.ivIcon).setImageResource(item.iconRes)
            helper.setText(R.id.tvTitle, item.text)
            if (item.desc.isNullOrEmpty()) {
                helper.setGone(R.id.tvDesc, true)
            } else {
                helper.setVisible(R.id.tvDesc, true)
                helper.setText(R.id.tvDesc, item.desc)
            }

            // The badge shows only on the 联系客服 row and only for a positive count.
            if (item.iconRes == R.mipmap.icon_my_setting_server && unreadCount > 0) {
                helper.setVisible(R.id.tvUnreadCount, true)
                // Counts above 99 are capped: 150 shows as "99+", 42 shows as "42".
                helper.setText(R.id.tvUnreadCount, if (unreadCount > 99) "99+" else "$unreadCount")
            } else {
                helper.setGone(R.id.tvUnreadCount, true)
            }
        }

        fun setUnreadCount(unreadCount: Int) {
            this.unreadCount = unreadCount
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_setting
    }

    override fun init() {
        unreadNum = intent.getIntExtra("num", 0)

        topBar.setTitle("个人设置").setTextColor(Color.BLACK)
        val backButton = topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back)
        backButton.setOnClickListener(
            DebouncedClickListener(backButton, 400L, this)
        )
        setupSettingList()

        // observe is bound to this activity's lifecycle, so updates stop after it is destroyed.
        unreadLiveData.observe(this) { num ->
            Log.d("unReadNum", "init: $num")
            // adapter is null until setupSettingList runs; updates before then are dropped.
            adapter?.let {
                it.setUnreadCount(num)
                // 第 2 项为“联系客服”
                it.notifyItemChanged(1)
            }

        }
    }


    private fun setupSettingList() {
        // Four columns hold all four setting items in a single row.
        rv_setting.layoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
        rv_setting.addItemDecoration(GridSpaceItemDecoration(4, 30, 12))

        adapter = SettingAdapter(unreadNum).also { mAdapter ->
            rv_setting.adapter = mAdapter

            mAdapter.setOnItemClickListener { _, _, position ->
                if (ClickUtils.isFastClick()) return@setOnItemClickListener
                val item = mAdapter.getItem(position)
                // Items are told apart by icon, so each row needs a distinct iconRes.
                when (item.iconRes) {
                    R.mipmap.icon_my_setting_center -> {
                        if (UserManager.getInstance().isLogin()) {
                            val intent = Intent(this, UserActivity::class.java)
                            startActivity(intent)
                        } else {
                            LoginIndexActivity.start(mContext, false)
                        }
                    }

                    R.mipmap.icon_my_setting_feedback -> {
                        FeedbackCenterActivity.start(mContext)
                    }

                    R.mipmap.icon_my_setting_about_us -> {
                        val intent = Intent(this, AboutUsActivity::class.java)
                        startActivity(intent)
                    }

                    R.mipmap.icon_my_setting_server -> {
                        if (!UserManager.getInstance().isLogin()) {
                            LoginIndexActivity.start(mContext, false)
                        } else {
                            // Only logged-in users reach this; it clears EventManager and marks
                            // MineFragment to refresh.
                            EventManager.getInstance().clear()
                            MineFragment.setNeedRefresh(true)
                        }
                    }
                }
            }
            // Row order matters: 联系客服 must stay at index 1 for the notifyItemChanged call in init.
            val data = arrayListOf<SettingModel>().apply {
                add(SettingModel("个人中心", R.mipmap.icon_my_setting_center))
                add(SettingModel("联系客服", R.mipmap.icon_my_setting_server, "(9:00-18:00)"))
                add(SettingModel("反馈中心", R.mipmap.icon_my_setting_feedback))
                add(SettingModel("关于我们", R.mipmap.icon_my_setting_about_us))
            }
            mAdapter.setNewInstance(data)
        }
    }


    /**
     * 防重复点击：间隔内只响应一次，点击后关闭页面
     */
    class DebouncedClickListener(
        private val clickView: View,
        private val interval: Long,
        private val activity: MySettingActivity
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            // Fires only when more than interval ms have passed since the last recorded click on
            // clickView; Checkable views skip the time check.
            if (currentTimeMillis - getLastClickTime(clickView) > interval || clickView is Checkable) {
                setLastClickTime(clickView, currentTimeMillis)
                // clickView must be a QMUIAlphaImageButton; any other type throws here, before
                // finish runs.
                clickView as QMUIAlphaImageButton
                activity.finish()
            }
        }
    }
}
