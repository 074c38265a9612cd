/*
 * Runs the membership purchase screen. It lists goods in a horizontal list, shows the chosen
 * item's price and a struck-through original price, and passes purchases to doPayDefault from
 * BasePayActivity. Selecting an item stores it in selectedGoods, which buyVip pays for by default.
 * A callback with code 10002 refills the list from vipGoodsList. Agreement consent lives only in
 * buyNow.isSelected: tapping the agreement text toggles it, and when it is unset buyVip shows
 * BuyProtocolTipDialog before paying.
 */
package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.activity.PrivacyActivity
import com.dalnotec.xcsrfh.sdewt.adapter.ImageTipsAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.VipConfigAdapter
import com.dalnotec.xcsrfh.sdewt.dialog.BuyExitTipsDialog
import com.dalnotec.xcsrfh.sdewt.dialog.BuyProtocolTipDialog
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCountModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.VipGoodsModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import kotlinx.android.synthetic.main.activity_vip_center.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class VipCenterActivity : BasePayActivity() {


    private lateinit var mVipConfigAdapter: VipConfigAdapter
    private lateinit var mVipContentAdapter: ImageTipsAdapter

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Logged-out users are sent to the login screen instead, so this activity never opens
            // without a user.
            if (UserManager.instance.isLogin()) {
                context.startActivity<VipCenterActivity>()
            } else {
                LoginIndexActivity.start(context, true)
            }
        }

        @JvmStatic
        fun launch(context: Context) = start(context)
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    /**
     * 购买
     */
    private fun buyVip(payType: String?, vipConfig: VipGoodsModel? = selectedGoods) {
        // The checks run cheapest-first and each returns early: debounce, permanent membership,
        // payment method, then goods data. Only after all of them does any dialog or payment
        // start.
        if (ClickUtils.isFastClick()) {
            return
        }

        // A vipDays value of "0" is treated as permanent membership, so buying is blocked with a
        // tip rather than an error.
        if (UserManager.instance.vipDays == "0") {
            showTopBarTip(topBar, "您已经是永久会员了")
            return
        }

        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showTopBarTip(topBar, "请选择支付方式")
            return
        }
        // payType comes from selectedPrice via vipBtnClick; null or empty means the goods were not
        // loaded yet.
        if (payType.isNullOrEmpty()) {
            showErrorMessage("会员数据加载失败")
        } else if (buyNow.isSelected) {
            // The flag is true for WeChat and false otherwise, so Alipay is chosen only by the
            // rbAlipay check above.
            doPayDefault(rbWechat.isChecked, vipConfig)
        } else {
            BuyProtocolTipDialog.showDialog(mContext, object : BuyProtocolTipDialog.TipListener {
                override fun doBuy() {
                    // Accepting in the dialog also ticks the agreement, so later taps pay directly
                    // without the dialog.
                    buyNow.isSelected = true
                    doPayDefault(rbWechat.isChecked, vipConfig)
                }
            })
        }
    }

    private fun initVipConfigList() {
        mVipConfigAdapter = VipConfigAdapter()
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.HORIZONTAL
        rvVipConfig.layoutManager = llm
        rvVipConfig.adapter = mVipConfigAdapter
        // Order matters: the check mark and selectedGoods are updated before the prices are drawn.
        // A null item yields empty strings, which hides the original price.
        mVipConfigAdapter.setOnItemClickListener { _, _, position ->
            mVipConfigAdapter.updateCheckPosition(position)
            selectedGoods = mVipConfigAdapter.getItem(position)
            tvTotalPrice.text = buildPriceSpan(selectedGoods?.productPrice ?: "")
            showOriginalPrice(selectedGoods?.productOriginalPrice ?: "")

            onVipConfigApplied()
        }
    }


    private fun initVipContentList() {
        mVipContentAdapter = ImageTipsAdapter()
        val llm = LinearLayoutManager(this)
        rvVipContent.layoutManager = llm
        rvVipContent.adapter = mVipContentAdapter

        // Only the first image (position 0) reacts to taps; the others are static.
        mVipContentAdapter.setList(arrayListOf(
            R.mipmap.icon_vip_content_title,
            R.mipmap.icon_vip_content0,
            R.mipmap.icon_vip_content22
        ))
        mVipContentAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                VipPrivilegeActivity.start(mContext)
            }
        }
    }

    private fun updateTodayDesc() {
        // Looks up today's row by the current-day value. A missing row and a count of zero both
        // fall back to the "not yet" text.
        val model = LitePal.where("time = ?", DateUtils.currentDay().toString())
            .findFirst(ComposingStickCountModel::class.java)
        if (model != null && model.todayCount > 0) {
            tvDesc.text = "你今日已经完成${model.todayCount}次起盘！"
        } else {
            tvDesc.text = "你今日还未起盘！"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOriginalPrice(price: String) {
        // An empty price hides the view. For example, "98" becomes "原价¥98" in gray with a
        // strike-through. The flag is OR-ed in, so existing paint flags are kept.
        if (!TextUtils.isEmpty(price)) {
            tvOriginPrice.text = "原价¥$price"
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.gray_95))
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags or
                    Paint.STRIKE_THRU_TEXT_FLAG
            tvOriginPrice.visibility = View.VISIBLE
        } else {
            tvOriginPrice.visibility = View.GONE
        }
    }


    private fun initAgreementText() {
        val span = SpanUtils()
            .append("我已阅读并同意")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the lead-in text toggles consent without opening the agreement page.
                    buyNow.isSelected = !buyNow.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.gray_95)
                }

            })
            .append("《购买协议》").setForegroundColor(ContextCompat.getColor(mContext,
                R.color.orange_ECAB5E))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the agreement page with type 2, the same target as vipBtnClick's
                    // buyNow branch.
                    PrivacyActivity.start(mContext, 2)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.orange_ECAB5E)
                    ds.isUnderlineText = false
                }
            }).create()

        buyNow.text = span
        // Without LinkMovementMethod the ClickableSpans would not receive taps. The transparent
        // highlight stops a colored flash on press.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    override fun initViews() {
        topBar.setTitle("会员中心")
        // Back goes through onExitPressed, so non-members see the retention dialog first.
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener { onExitPressed() }
        topBar.setBackgroundAlpha(0)

        val user = UserManager.instance.user
        // Users whose loginType is "1" are shown their username; all others see their nickname.
        if ("1" == user.loginType) {
            tvPersonal.text = user.username
        } else {
            tvPersonal.text = user.nickName
        }

        updateTodayDesc()
        initVipConfigList()
        initVipContentList()

        // Hands both radio buttons to the base class, which manages the payment-method choice read
        // in buyVip.
        super.bindPayRadioButtons(rbWechat, rbAlipay)

        initAgreementText()
    }

    @SuppressLint("SetTextI18n")
    override fun showRetentionDialog(code: Int) {
        // Only code 10002 is handled. The list is refilled, and every item flagged isSelect == 1
        // gets updateCheckPosition in list order. The prices come from selectedGoods as it stands;
        // it is not re-derived here.
        if (code == 10002) {
            mVipConfigAdapter.setList(vipGoodsList)
            vipGoodsList.forEachIndexed{ index: Int, vipGoodsModel: VipGoodsModel ->
                if (vipGoodsModel.isSelect == 1){
                    mVipConfigAdapter.updateCheckPosition(index)
                }
            }
            showOriginalPrice(selectedGoods?.productOriginalPrice ?: "")
            tvTotalPrice.text = buildPriceSpan(selectedGoods?.productPrice ?: "")
        }
    }

    override fun getPageType(): Int = BasePayActivity.PageTypeEnum.PAGE_TYPE_VIP.type

    override fun onExitPressed() {
        // Only non-members get the retention dialog; members exit immediately.
        if(!UserManager.instance.isVip()){
            BuyExitTipsDialog.showVipDialog(mContext, object : BuyExitTipsDialog.VipTipListener {
                override fun doBuy() {
                    // Inside the anonymous listener, super refers to the listener interface's own
                    // doBuy, not to buyVip or the activity.
                    super.doBuy()
                }

                override fun doClose() {
                    // super here would refer to the listener, so a helper is needed to reach the
                    // activity's onExitPressed.
                    callSuperExit()
                }
            })
        }else{
            super.onExitPressed()
        }

    }

    private fun callSuperExit() {
        super.onExitPressed()
    }

    override fun getPayContainerView(): View = topBar

    @SuppressLint("SetTextI18n")
    fun vipBtnClick(view: View) {
        if (view == openVip) {
            // selectedPrice is passed as payType, while the goods default to selectedGoods.
            buyVip(selectedPrice)
        } else if (view == buyNow) {
            PrivacyActivity.start(this, 2)
        }
    }


}
