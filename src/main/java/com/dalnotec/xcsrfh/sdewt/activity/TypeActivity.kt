/*
 * One helper, request, serves listing, creating and deleting groups: each call posts appid and
 * userId, plus one extra field for a change, and every successful reply replaces the whole list.
 * init lists the groups on open; the delete and add dialogs call request with their own path and
 * field. A success tip and event 10008 follow only a successful change; the opening listing posts
 * nothing.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.lxj.xpopup.XPopup
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.TypeAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.TypeAddDialog
import com.dalnotec.xcsrfh.sdewt.dialog.TypeDeleteDialog
import com.dalnotec.xcsrfh.sdewt.entity.TypeAllResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.ext.lastClickTime
import kotlinx.android.synthetic.main.activity_type.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * The user's case groups: tap a group to delete it (TypeDeleteDialog), add one with TypeAddDialog.
 * Every change posts event 10008 so the screens showing groups reload them.
 */
class TypeActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity<TypeActivity>()
        }
    }

    private val typeAdapter = TypeAdapter()

    override fun getLayoutId(): Int = R.layout.activity_type

    override fun init() {
        topBar.setTitle("分组管理")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        rvType.layoutManager = LinearLayoutManager(mContext)
        rvType.adapter = typeAdapter
        // Starts with position -1, outside any row.
        typeAdapter.updateCheckPosition(-1)
        typeAdapter.setEmptyView(R.layout.layout_empty_view)
        typeAdapter.setOnItemClickListener { _, _, position ->
            XPopup.Builder(mContext).asCustom(TypeDeleteDialog(mContext, typeAdapter.getItem(position)) {
                // The dialog's callback hands back the group, whose id is sent as groupId.
                request("api/baZi/delUserCaseGroup", "groupId", it.id, "删除")
            }).show()
        }
        btnAddType.setOnClickListener {
            // Taps less than 400 ms apart are ignored, with the time stored on the button through
            // lastClickTime: taps at 0 and 300 ms open one dialog, while a third tap at 500 ms
            // opens another.
            val now = System.currentTimeMillis()
            if (now - btnAddType.lastClickTime > 400L) {
                btnAddType.lastClickTime = now
                XPopup.Builder(mContext).asCustom(TypeAddDialog(mContext) {
                    // The dialog hands back the typed name, which is sent as groupName.
                    request("api/baZi/saveUserCaseGroup", "groupName", it, "新建")
                }).show()
            }
        }
        // No field, so this is a plain listing; with an empty action a failure shows just 失败.
        request("api/baZi/getUserCaseGroupAll", null, null, "")
    }

    /** Lists the groups; with a key it first adds or deletes one, and the reply is the new list. */
    private fun request(path: String, key: String?, value: Any?, action: String) {
        // Loading is hidden in both callbacks.
        showLoading()
        val param = RxHttp.postForm(path)
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
        // The extra field is added only when key is given; for the listing both key and value are
        // null.
        if (key != null) param.add(key, value)
        param.asClass(TypeAllResp::class.java).to(RxLife.to(this)).subscribe({
            hideLoading()
            if (it.code == 200) {
                // The reply's object list replaces the rows after a change as well as after a
                // listing.
                typeAdapter.setList(it.`object`)
                if (key != null) {
                    showTip(topBar, action + "成功")
                    // Posted only after a successful change, never for the opening listing.
                    EventBus.getDefault().post(EventBusBean(10008))
                }
            } else {
                // With action 删除 and msg X this shows 删除失败：X; a null or empty msg shows 删除失败！.
                showErrorTip(topBar, action + "失败" + if (it.msg.isNullOrEmpty()) "！" else "：" + it.msg)
            }
        }, {
            hideLoading()
            showErrorTip(topBar, action + "失败！")
        })
    }
}
