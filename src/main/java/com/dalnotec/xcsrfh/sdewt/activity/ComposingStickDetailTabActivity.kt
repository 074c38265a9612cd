/*
 * Shows the chart detail screen for one birth case. It reads its launch extras, requests the chart
 * from the server, and builds a tabbed pager from the response. init copies the extras into
 * fields, shows a loading state and calls requestBaZiData. On success, requestBaZiData stores the
 * model, caches it as JSON and calls setupTabs. It may then add a download button, and on a
 * background coroutine it bumps a daily chart counter in LitePal and posts EventBus events.
 * setupTabs fills fragments and tabTitles as parallel lists, wires the tab strip and the ViewPager
 * to follow each other, and picks the first page; currentFragment tracks which page was last told
 * it is visible.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.lxj.xpopup.XPopup
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.common.CommonActivity
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsVipDialog
import com.dalnotec.xcsrfh.sdewt.dialog.ReportDownloadDialog
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCountModel
import com.dalnotec.xcsrfh.sdewt.entity.TabEntity
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.fragment.CSMiddleInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CSReportDetailTabFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CSSeniorInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CSSimpleInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.NoteFragment
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import com.dalnotec.xcsrfh.sdewt.util.getToday
import kotlinx.android.synthetic.main.activity_composing_stick_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal
import org.litepal.extension.findFirst
import rxhttp.wrapper.param.RxHttp

/**
 * Opened through start for a user-entered case or through startForCelebrity for a stored celebrity
 * chart; which path was used decides the request and the set of tabs.
 */
@SuppressLint("SetTextI18n")
class ComposingStickDetailTabActivity : CommonActivity() {

    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * The page last marked visible with setUserVisible(true); on a page change it is switched off
     * before the new page is switched on.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Index read from the "key_sex" extra, defaulting to 0; it is sent to the server as is and
     * turned into display text by AlmanacUtil.indexToSex.
     */
    private var sex = 0
    /**
     * Stays null until a response with code 200 arrives; the download button is only added after
     * it is set, and its click handler's !! reads depend on that order.
     */
    private var basicModel: CSBasicModel? = null
    /**
     * Parallel to tabTitles: fragments[i] is the page labelled tabTitles[i], so both lists must
     * always be appended in the same order.
     */
    private val fragments = arrayListOf<BaseFragment>()
    /**
     * Starts with the two titles for the two fragments that setupTabs always adds first; setupTabs
     * appends the rest, so it relies on being run once per activity.
     */
    private val tabTitles = arrayListOf("基本信息", "基础排盘")

    private var caseName = ""
    /**
     * A non-empty value switches the request to the celebrity endpoint and limits the screen to
     * the first two tabs, with no download button.
     */
    private var celebrityId = ""
    /**
     * Sent to the server as 1 or 0 and passed to CSMiddleInfoFragment.
     */
    private var splitZiShi = true
    private val tabEntities = ArrayList<CustomTabEntity>()

    companion object {
        // Each argument is written as an extra under the key that init or requestBaZiData reads
        // back, so the keys must match exactly, including the upper-case "KEY_IS_CASE_ID" and
        // "KEY_GROUP_ID". A selectPosition of 3 or 4 is matched by fragment type in setupTabs, not
        // by tab index.
        fun start(
            context: Context,
            isSaveCase: Int,//是否保存案例 0否  1是
            solarCalendar: String,//阳历日期
            solarTime: String,//阳历时间
            address: String,
            latitude: String,
            longitude: String,
            sex: Int,
            caseName: String,
            isDst: Int,//是否采用夏令时
            caseId: Long = -1,//求测人id
            isSplitZiShi: Boolean = true,//是否按晚子是分时
            groupId: Long,
            selectPosition: Int = 0,//0表示默认第0个Tab 3 案例解析 4断事笔记
        ) {
            context.startActivity<ComposingStickDetailTabActivity>(
                "key_is_save_case" to isSaveCase,
                "key_solar_calendar" to solarCalendar,
                "key_solar_time" to solarTime,
                "key_address" to address,
                "key_latitude" to latitude,
                "key_longitude" to longitude,
                "key_sex" to sex,
                "key_case_name" to caseName,
                "key_is_dst" to isDst,
                "KEY_IS_CASE_ID" to caseId,
                "key_is_split_zi_shi" to isSplitZiShi,
                "KEY_GROUP_ID" to groupId,
                "key_select_position" to selectPosition,
            )
        }

        // Puts only the id, sex and name extras; all other readers fall back to their defaults,
        // e.g. splitZiShi true, select position 0 and isSaveCase 0.
        fun startForCelebrity(
            context: Context,
            baZiCelebrityId: String,
            sex: Int,
            caseName: String
        ) {

            context.startActivity<ComposingStickDetailTabActivity>(
                "key_id" to baZiCelebrityId,
                "key_sex" to sex,
                "key_case_name" to caseName
            )
        }

    }

    private fun requestBaZiData() {
        // A value of 1 also triggers the extra group event that is posted after the daily count
        // update.
        val isSaveCase = intent.getIntExtra("key_is_save_case", 0)

        val solarCalendar = intent.getStringExtra("key_solar_calendar")
        val solarTime = intent.getStringExtra("key_solar_time")
        val address = intent.getStringExtra("key_address")
        val latitude = intent.getStringExtra("key_latitude")
        val longitude = intent.getStringExtra("key_longitude")
        val isDst = intent.getIntExtra("key_is_dst", 0)
        // -1 is the default when no case id was passed in.
        val caseId = intent.getLongExtra("KEY_IS_CASE_ID", -1L)

        // Turns the stored Li Chun preference (default true) into the 1/0 flag the request
        // expects, e.g. a missing preference sends isAnimalLiChun = 1.
        val isSwitchLiChun = SpHelper(mContext, "sp_name_constant")
            .getBoolean("key_switch_zodiac_li_chun", true) //生肖以立春为界，默认为true
        val isAnimalLiChun = if (isSwitchLiChun) 1 else 0
        val postJson = if (celebrityId.isNotEmpty()) {
            RxHttp.postJson("api/baZi/getBaZiCelebrityPaiPan")
                .add("appid", "YOUR_APP_ID")
                .add("baZiCelebrityId", celebrityId)
        } else {
            // Only the non-celebrity path needs a date and time; without both, the screen closes
            // before any request is made.
            if (solarCalendar.isNullOrEmpty() || solarTime.isNullOrEmpty()) {
                toast("请选择您的信息")
                finish()
                return
            }
            RxHttp.postJson("api/baZi/getBaZiPaiPan")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.instance.getUserId())
                .add("isSaveCase", isSaveCase)
                .add("solarCalendar", solarCalendar)
                .add("solarTime", solarTime)
                .add("address", address)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("sex", sex)
                .add("caseName", caseName)
                .add("isDST", isDst) //是否使用夏令时
                .add("isSplitZiShi", if (splitZiShi) 1 else 0)
                .add("isAnimalLiChun", isAnimalLiChun)
                .add("caseId", caseId)
                .add("groupId", intent.getLongExtra("KEY_GROUP_ID", 0L))
                .add("isHaveXiaoYun", 1) //是否获取小运
        }
        // Parses the body into CSBasicResp; RxLife.to(this) binds the subscription to this
        // activity's lifecycle.
        postJson.asClass<CSBasicResp>()
            .to(RxLife.to(this))
            .subscribe({ response ->
                dismissLoading()
                // Only code 200 builds the tabs; any other code shows the server's msg in the top
                // bar and leaves the pager empty.
                if (response.code == 200) {
                    basicModel = response.obj
                    // Each successful load overwrites the JSON cached under this preference key.
                    val gsonString = Gson().toJson(response.obj)
                    SpHelper(mContext, "sp_name_cs_detail_data").put("key_composing_stick_model", gsonString)

                    // Runs before the download button and the counter update, so basicModel is
                    // already set when setupTabs calls buildCaseModel.
                    setupTabs(response.obj)

                    //增加下载排盘功能
                    if (celebrityId.isEmpty()) {
                        val caseInfo = basicModel?.baZiUserCase
                        if (caseInfo != null) {
                            val caseId = caseInfo.id
                            // The button needs a saved case (id above 0) and the PDF switch on; a
                            // case id of 0 or less gets no button.
                            if (caseId > 0 && FuncSwitchUtils.isShowPaiPanPdf()) {
                                val rightButton =
                                    topBar.addRightTextButton("下载排盘", R.id.right_buton)
                                rightButton.textSize = 14f
                                rightButton.gravity = Gravity.CENTER_VERTICAL
                                rightButton.compoundDrawablePadding = 4
                                rightButton.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(mContext, R.mipmap.icon_download_composing),
                                    null,
                                    null,
                                    null
                                )
                                rightButton.setOnClickListener {
                                    // 400ms 内的重复点击不处理
                                    val currentTimeMillis = System.currentTimeMillis()
                                    // Click debounce: a click counts only if more than 400 ms have
                                    // passed since the last accepted one, e.g. clicks at 1000 and
                                    // 1300 ms give one action, while a further click at 1500 ms is
                                    // accepted; Checkable views skip the check.
                                    if (currentTimeMillis - rightButton.lastClickTime > 400L || rightButton is Checkable) {
                                        rightButton.lastClickTime = currentTimeMillis
                                        // Logged-in users get the download dialog built from the
                                        // response; everyone else gets a tips dialog whose left
                                        // button opens the example screen.
                                        if (UserManager.instance.isLogin()) {
                                            // Copies the stem and branch fields straight from
                                            // basicModel; caseName and id come from the server's
                                            // case record rather than from the extras.
                                            val caseModel = ComposingStickCaseModel()
                                            caseModel.caseName =
                                                basicModel!!.baZiUserCase.caseName
                                            caseModel.sex = sex
                                            caseModel.id = basicModel!!.baZiUserCase.id
                                            caseModel.tianGanYear = basicModel!!.baZi.tianGanYear
                                            caseModel.tianGanMonth = basicModel!!.baZi.tianGanMonth
                                            caseModel.tianGanDay = basicModel!!.baZi.tianGanDay
                                            caseModel.tianGanHour = basicModel!!.baZi.tianGanHour
                                            caseModel.diZhiYear = basicModel!!.baZi.diZhiYear
                                            caseModel.diZhiMonth = basicModel!!.baZi.diZhiMonth
                                            caseModel.diZhiDay = basicModel!!.baZi.diZhiDay
                                            caseModel.diZhiHour = basicModel!!.baZi.diZhiHour
                                            caseModel.year = basicModel!!.baZi.year
                                            caseModel.dateFormat = basicModel!!.dateFormat ?: ""

                                            // dismissOnTouchOutside(false) means the dialog closes
                                            // only through its own controls; its callback hands
                                            // result and mapStr, together with the same caseModel,
                                            // to ComposingDownloadActivity and ignores its second
                                            // argument.
                                            XPopup.Builder(mContext)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(
                                                    ReportDownloadDialog(
                                                        mActivity as BaseActivity,
                                                        basicModel!!.baZi.naYinYear,
                                                        basicModel!!.daYunYearMap,
                                                        caseModel
                                                    ) { result, _, mapStr ->
                                                        ComposingDownloadActivity.start(
                                                            mContext,
                                                            result,
                                                            caseModel,
                                                            mapStr
                                                        )
                                                    }
                                                ).show()
                                        } else {
                                            FuncTipsVipDialog.showDialog(
                                                mContext,
                                                "选择岁运下载，或者自定义排盘信息和断事笔记。" +
                                                        "下载排盘格式为图片！",
                                                true,
                                                object : FuncTipsVipDialog.TipListener {
                                                    override fun doLeftEvent(dialog: FuncTipsVipDialog) {
                                                        //查看功能示例
                                                        ComposingDownloadExampleActivity.start(mContext)
                                                    }
                                                })
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //排盘次数加1
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Looks up the counter row whose time equals today's value.
                        val todayCountModel = LitePal.where("time = ?", getToday().toString())
                            .findFirst<ComposingStickCountModel>()
                        // With no row for today, every row is deleted and a new one is inserted
                        // with count 1, so earlier days' rows do not pile up.
                        if (todayCountModel == null) {
                            LitePal.deleteAll(ComposingStickCountModel::class.java)
                            ComposingStickCountModel(getToday(), 1).save()

                        } else {
                            // Otherwise the row is incremented and saved by its id, e.g. a count
                            // of 2 becomes 3.
                            todayCountModel.todayCount = todayCountModel.todayCount + 1
                            todayCountModel.saveOrUpdate("id = ?", "${todayCountModel.id}")
                        }
                        //同步数据
                        EventBus.getDefault().post(EventBusBean(10005))
                        if (isSaveCase == 1) {
                            EventBus.getDefault()
                                .post(
                                    EventBusBean(
                                        10009,
                                        intent.getLongExtra("KEY_GROUP_ID", 0L)
                                    )
                                )
                        }
                    }

                } else {
                    topBar.showTip(response.msg)
                }
            }, {
                // Network or parse failures end the loading state and show a fixed tip; no tabs
                // are built.
                dismissLoading()
                topBar.showTip("未获取到排盘信息")
            })
    }

    //根据返回结果设置Fragment
    private fun setupTabs(model: CSBasicModel) {
        // Name and sex come from the extras, not from the response.
        val name = caseName
        val sexStr = AlmanacUtil.indexToSex(sex)

        fragments.add(CSSimpleInfoFragment.newInstance(name, sexStr))
        fragments.add(
            CSMiddleInfoFragment.newInstance(
                name,
                sexStr,
                celebrityId,
                splitZiShi
            )
        )
        // Only the non-celebrity path gets the professional tab, the optional report tab and the
        // note tab. Page order is simple, middle, senior, report if present, then note, so the
        // note page sits at index 3 or 4.
        if (celebrityId.isEmpty()) {
            tabTitles.add("专业排盘")
            fragments.add(
                CSSeniorInfoFragment.newInstance(
                    name,
                    sexStr
                )
            )

            // basicModel is already set here, so a null result can only come from a later caller;
            // the report tab also needs FuncSwitchUtils.isHavePaiPanReport().
            val caseModel = buildCaseModel()

            //案例解析
            if (FuncSwitchUtils.isHavePaiPanReport() && caseModel != null) {
                tabTitles.add("案例解析")
                fragments.add(
                    CSReportDetailTabFragment.newInstance(
                        caseModel
                    )
                )
            }
            //断事笔记
            tabTitles.add("断事笔记")
            fragments.add(NoteFragment())
        }

        for (title in tabTitles) {
            tabEntities.add(TabEntity(title))
        }

        // Builds the adapter from both lists, so they must be complete by this point.
        pagerAdapter = TabPagerAdapter(supportFragmentManager, fragments, tabTitles)
        viewPager.adapter = pagerAdapter

        // When a non-zero start tab is asked for, the pager keeps all pages alive rather than only
        // the neighbours of the jumped-to page.
        if (intent.getIntExtra("key_select_position", 0) != 0) {
            viewPager.offscreenPageLimit = fragments.size
        }

        tabLayout.setTabData(tabEntities)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Keeps the tab strip and the pager in step when the user taps a tab.
                tabLayout.currentTab = position
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
                //no do
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Guards against indexing an empty list before any fragment exists.
                if (fragments.size == 0) return
                tabLayout.currentTab = position
                // Selecting the page that is already current does not toggle visibility again.
                if (currentFragment == fragments[position]) return

                currentFragment?.setUserVisible(false)
                currentFragment = fragments[position]
                currentFragment?.setUserVisible(true)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        //是否直接选择案例解析或断事笔记
        val selectPosition = intent.getIntExtra("key_select_position", 0)
        // Values 3 and 4 search by fragment type because tab indexes shift when the report tab is
        // absent; if no fragment of that type exists, the loop finds nothing and the selection is
        // left unchanged.
        when (selectPosition) {
            3 -> {
                for (value in fragments.withIndex()) {
                    if (value.value is CSReportDetailTabFragment) {
                        tabLayout.currentTab = value.index
                        viewPager.currentItem = value.index
                        break
                    }
                }
            }
            4 -> {
                for (value in fragments.withIndex()) {
                    if (value.value is NoteFragment) {
                        tabLayout.currentTab = value.index
                        viewPager.currentItem = value.index
                        break
                    }
                }
            }
            else -> {
                // Any other value, including the default 0, opens the first page.
                tabLayout.currentTab = 0
                viewPager.currentItem = 0
            }
        }
        // Setting the pager to the page it already shows does not fire onPageSelected, so the
        // starting page is marked visible here directly; the size check keeps the index inside
        // fragments.
        val currentTab = tabLayout.currentTab
        if (fragments.size > currentTab) {
            currentFragment = fragments[currentTab]
            currentFragment?.setUserVisible(true)
        }
    }

    /**
     * Returns null and shows a tip while no response has arrived. Otherwise it maps every nullable
     * response field to "" or 0, so the returned model never holds nulls in these fields.
     */
    private fun buildCaseModel(): ComposingStickCaseModel? {
        val model = basicModel
        if (model == null) {
            topBar.showTip("正在获取排盘数据，请耐心等待")
            return null
        }

        val caseModel = ComposingStickCaseModel()
        // Case name and sex come from the launch extras rather than from the response.
        caseModel.caseName = caseName
        caseModel.sex = sex
        caseModel.solarTime = model.solarTime ?: ""
        caseModel.dateFormat = model.dateFormat ?: ""
        val baZi = model.baZi
        caseModel.year = baZi?.year ?: ""
        caseModel.month = baZi?.month ?: 0
        caseModel.day = baZi?.day ?: 0
        caseModel.hour = baZi?.hour ?: 0
        caseModel.minute = baZi?.minute ?: 0
        caseModel.nongLiYear = baZi?.nongLiYear ?: ""
        caseModel.nongLiMonth = baZi?.nongLiMonth ?: ""
        caseModel.nongLiDay = baZi?.nongLiDay ?: ""
        caseModel.nongLiHour = baZi?.nongLiHour ?: ""
        caseModel.animal = model.animal ?: ""
        caseModel.tianGanYear = baZi?.tianGanYear ?: ""
        caseModel.tianGanMonth = baZi?.tianGanMonth ?: ""
        caseModel.tianGanDay = baZi?.tianGanDay ?: ""
        caseModel.tianGanHour = baZi?.tianGanHour ?: ""
        caseModel.diZhiYear = baZi?.diZhiYear ?: ""
        caseModel.diZhiMonth = baZi?.diZhiMonth ?: ""
        caseModel.diZhiDay = baZi?.diZhiDay ?: ""
        caseModel.diZhiHour = baZi?.diZhiHour ?: ""
        return caseModel
    }

    override fun getLayoutId(): Int = R.layout.activity_composing_stick_detail

    /**
     * Extras must be copied into the fields before requestBaZiData runs, because the request and
     * setupTabs read caseName, sex, celebrityId and splitZiShi.
     */
    override fun init() {
        topBar.setTitle("奇门排盘")
        val backButton = topBar.addLeftBackImageButton()
        // Same 400 ms debounce as the download button, applied to the back button.
        backButton.setOnClickListener {
            // 400ms 内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backButton.lastClickTime > 400L || backButton is Checkable) {
                backButton.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // Missing strings become "", so an absent "key_id" selects the non-celebrity path.
        caseName = intent.getStringExtra("key_case_name") ?: ""
        sex = intent.getIntExtra("key_sex", 0)
        celebrityId = intent.getStringExtra("key_id") ?: ""

        //是否拆分晚子时(true:拆分晚子时)
        splitZiShi = intent.getBooleanExtra("key_is_split_zi_shi", true)
        // The loading state shown here is dismissed in both callbacks of requestBaZiData.
        showLoading("正在加载...")
        requestBaZiData()
        val feedbackView = tvErrorFeedback
        // Uses the same 400 ms debounce before opening the feedback screen.
        feedbackView.setOnClickListener {
            // 400ms 内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - feedbackView.lastClickTime > 400L || feedbackView is Checkable) {
                feedbackView.lastClickTime = currentTimeMillis
                FeedbackCenterActivity.start(mContext)
            }
        }
    }
}
