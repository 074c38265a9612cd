package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.view.View
import android.widget.RadioButton
import com.dalnotec.stub.pay.PayStandIn
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.VipConfigModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.VipGoodsModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * A purchase page: loads the VIP goods (VIP pages), keeps the chosen goods and pays through the payment stand-in.
 * Back goes through [onExitPressed].
 */
abstract class BasePayActivity : BaseActivity() {

    enum class PageTypeEnum(val type: Int) { PAGE_TYPE_VIP(1), PAGE_TYPE_REPORT(2) }

    var vipGoodsList = arrayListOf<VipGoodsModel>()
    var selectedGoods: VipGoodsModel? = null
    /** The chosen goods' price; empty until the goods have loaded. */
    var selectedPrice: String? = null

    abstract fun initViews()

    abstract fun getPageType(): Int

    /** The view that pay tips are shown on. */
    abstract fun getPayContainerView(): View

    /** Code 10002: the goods have loaded. */
    open fun showRetentionDialog(code: Int) {}

    open fun onExitPressed() = finish()

    open fun onVipConfigApplied() {
        selectedPrice = selectedGoods?.productPrice
    }

    override fun init() {
        initStatusBar()
        initViews()
        if (getPageType() == PageTypeEnum.PAGE_TYPE_VIP.type) loadVipGoods()
    }

    override fun onBackPressed() = onExitPressed()

    private fun loadVipGoods() {
        showLoading()
        RxHttp.postForm("api/vip/getVipGoods")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .asClass(VipConfigModel::class.java).to(RxLife.to(this))
            .subscribe({
                hideLoading()
                if (it.code == 200 && it.data.isNotEmpty()) {
                    vipGoodsList = it.data
                    selectedGoods = it.data.firstOrNull { g -> g.isSelect == 1 } ?: it.data[0]
                    onVipConfigApplied()
                    showRetentionDialog(10002)
                } else {
                    showErrorMessage("会员数据加载失败")
                }
            }, {
                hideLoading()
                showErrorMessage("会员数据加载失败")
            })
    }

    /** Checking one of the two pay methods unchecks the other. */
    fun bindPayRadioButtons(wechat: RadioButton, alipay: RadioButton) {
        wechat.setOnCheckedChangeListener { _, b -> if (b) alipay.isChecked = false }
        alipay.setOnCheckedChangeListener { _, b -> if (b) wechat.isChecked = false }
    }

    fun buildPriceSpan(price: String): CharSequence =
        if (price.isEmpty()) "" else SpanUtils().append("¥").setFontSize(14, true).append(price).setFontSize(22, true).create()

    fun doPayDefault(wechat: Boolean, goods: VipGoodsModel?) {
        if (goods == null) {
            showErrorMessage("会员数据加载失败")
            return
        }
        pay(goods.productName, goods.productPrice, wechat)
    }

    /** Pays [price] for [goods]; unpaid leaves a tip, paid asks the server for the VIP state and closes the page. */
    fun pay(goods: String, price: String, wechat: Boolean) {
        if (PayStandIn.pay(UserManager.getInstance().getUserId(), goods, price, wechat)) {
            FuncSwitchUtils.refreshVipStatus()
            finish()
        } else {
            showTopBarTip(getPayContainerView(), "支付未完成")
        }
    }
}
