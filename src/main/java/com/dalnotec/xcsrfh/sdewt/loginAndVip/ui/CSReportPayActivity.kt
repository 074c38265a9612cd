/*
 * Shows a report's name and price from the ServerPriceConfigModel it is given and pays through
 * BasePayActivity.pay. As a report page it never loads the VIP goods, so the inherited goods list
 * and selection stay empty.
 */
package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.content.Context
import android.view.View
import com.dalnotec.xcsrfh.sdewt.entity.event.ServerPriceConfigModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.activity_cs_report_pay.*
import org.jetbrains.anko.startActivity

/** Buys report uses at the price the server set; signed-out users go to login. */
class CSReportPayActivity : BasePayActivity() {

    companion object {
        fun start(context: Context, config: ServerPriceConfigModel) {
            // A signed-out user is sent to login without toVip, and this page does not open
            // afterwards.
            if (UserManager.getInstance().isLogin()) {
                context.startActivity<CSReportPayActivity>("key_price_config" to config)
            } else {
                LoginIndexActivity.start(context, false)
            }
        }
    }

    private lateinit var config: ServerPriceConfigModel

    override fun getLayoutId(): Int = R.layout.activity_cs_report_pay

    override fun initViews() {
        // The cast fails if the page is opened without this extra, which is why start is the way
        // in.
        config = intent.getSerializableExtra("key_price_config") as ServerPriceConfigModel
        topBar.setTitle("购买解析")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { onExitPressed() }
        tvName.text = config.name
        tvPrice.text = buildPriceSpan(config.price)
        bindPayRadioButtons(rbWechat, rbAlipay)
        // Pays by WeChat when rbWechat is checked and by Alipay in every other case, including
        // when neither button is checked.
        tvPay.setOnClickListener { pay(config.name, config.price, rbWechat.isChecked) }
    }

    override fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_REPORT.type

    override fun getPayContainerView(): View = topBar
}
