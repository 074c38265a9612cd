package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.activity.WebActivity
import com.dalnotec.xcsrfh.sdewt.dialog.ComposingDescInputDialog
import com.dalnotec.xcsrfh.sdewt.dialog.HtmlParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.dialog.WuXingCustomizeDialog
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus

class CSSimpleInfoFragment {
    private class ShuaiWangUpdateConsumer<T> (private val fragment: CSSimpleInfoFragment,private val newValue:String) : Consumer<CSBasicResp> {
        @Throws(Throwable::class)
        override fun accept(resp: CSBasicResp) {
            // The data is reloaded whether or not the update succeeded, so the screen never keeps
            // showing an unconfirmed value.
            fragment.initData()

            // Only a response code of 200 counts as success; any other code takes the failure
            // branch below.
            if (resp.code == 200) {
                with(fragment) {
                    view?.findViewById<TextView>(R.id.tvShuaiWangValue).setTagTextAlt("修改成功")
                }
                // Subscribers to event 100012 read the new value under key 2, the same number
                // WangSuaiConfirmAction passes as the update type.
                val map = HashMap<Int, String>()
                map[2] = newValue
                EventBus.getDefault().post(EventBusBean(100012, map))
            } else {
                with(fragment) {
                    // With an empty or null msg this shows "修改失败！"; with msg "x" it shows
                    // "修改失败：x".
                    view?.findViewById<TextView>(R.id.tvShuaiWangValue).setTagText("修改失败"+if (resp.msg.isNullOrEmpty()) "！" else "："+resp.msg)
                }
            }
        }
    }

    /**
     * Runs when the request itself throws rather than returning a response, so there is no server
     * message to append.
     */
    private class ShuaiWangUpdateErrorConsumer<T> (private val fragment: CSSimpleInfoFragment) : Consumer<Throwable> {
        @Throws(Throwable::class)
        override fun accept(t: Throwable) {
            fragment.initData()
            with(fragment) {
                view?.findViewById<TextView>(R.id.tvShuaiWangValue).setTagText("修改失败")
            }
        }
    }

    private class GeJuConfirmAction(private val fragment: CSSimpleInfoFragment) : WuXingCustomizeDialog.ConfirmAction {
        override fun callback(v: String?, desc: String?) {
            // The dialog index and the update type differ: GeJu opens dialog 1 but saves as type
            // 5.
            fragment.updateCaseCustomized(fragment.mModel.baZiUserCase.id,v,desc,5)
        }
    }

    private class XiConfirmAction(private val fragment: CSSimpleInfoFragment) : WuXingCustomizeDialog.ConfirmAction {
        override fun callback(v: String?, desc: String?) {
            // Xi opens dialog 2 but saves as type 3.
            fragment.updateCaseCustomized(fragment.mModel.baZiUserCase.id,v,desc,3)
        }
    }

    private class JiOpinionConfirmAction(private val fragment: CSSimpleInfoFragment) : WuXingCustomizeDialog.ConfirmAction {
        override fun callback(v: String?, desc: String?) {
            // Ji opens dialog 3 but saves as type 4.
            fragment.updateCaseCustomized(fragment.mModel.baZiUserCase.id,v,desc,4)
        }
    }

    private class WangSuaiConfirmAction(private val fragment: CSSimpleInfoFragment) : WuXingCustomizeDialog.ConfirmAction {
        override fun callback(v: String?, desc:String?) {
            // WangSuai opens dialog 0 but saves as type 2.
            fragment.updateCaseCustomized(fragment.mModel.baZiUserCase.id,v,desc,2)
        }
    }

    private class CaseRemarkConfirmAction(private val fragment: CSSimpleInfoFragment) : ComposingDescInputDialog.ConfirmAction {
        override fun callback(remark: String?) {
            fragment.updateCaseRemark(remark)
        }
    }

    private class AnimalParaphraseClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Ignores repeated clicks within the interval, except on checkable views
            val currentTimeMillis = System.currentTimeMillis()
            // The timestamp lives on the view, so each view has its own window, and it moves only
            // when a click is accepted. With interval 500, clicks at 0, 300 and 600 ms open the
            // dialog at 0 and 600. A click exactly 500 ms later is still ignored because the test
            // is strictly greater.
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,fragment.mModel.animal,AlmanacUtil.lunarBirthHtml).show()
            }
        }
    }

    private class LeapMonthParaphraseClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,"闰月",AlmanacUtil.calcRuleHtml).show()
            }
        }
    }

    private class WangSuaiClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                // Only a saved case (isSaveCase == 1) can be edited. Otherwise the click does
                // nothing, but it has already reset the debounce window.
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 0,model.baZiOpinion.wangSuai, model.baZiOpinion.noteWangSuai, WangSuaiConfirmAction(fragment)).show()
                }
            }
        }
    }

    private class GeJuClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                // Same saved-case rule as the WangSuai listener.
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 1,model.baZiOpinion.geJu, model.baZiOpinion.noteGeJu, GeJuConfirmAction(fragment)).show()
                }
            }
        }
    }

    private class XiClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                // Same saved-case rule as the WangSuai listener.
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 2,model.baZiOpinion.xi, model.baZiOpinion.noteXi, XiConfirmAction(fragment)).show()
                }
            }
        }
    }

    private class JiOpinionClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                // Same saved-case rule as the WangSuai listener.
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 3,model.baZiOpinion.ji, model.baZiOpinion.noteJi, JiOpinionConfirmAction(fragment)).show()
                }
            }
        }
    }

    private class CaseRemarkClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                // A null or empty remark is passed as "", so the dialog always receives a non-null
                // remark.
                ComposingDescInputDialog(fragment.mActivity,fragment.mModel.baZiUserCase.id,fragment.mModel.baZiUserCase.caseName,if (fragment.mModel.baZiUserCase.caseRemark.isNullOrEmpty()) "" else fragment.mModel.baZiUserCase.caseRemark,
                        CaseRemarkConfirmAction(fragment)).show()
            }
        }
    }

    /**
     * Opens web page 0; OpenWebPageAltClickListener opens page 1 with the same debounce.
     */
    private class OpenWebPageClickListener(private val clickView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickView.lastClickTime > interval || clickView is Checkable) {
                clickView.lastClickTime = currentTimeMillis
                WebActivity.launcher.open(fragment.mContext, 0)
            }
        }
    }

    private class OpenWebPageAltClickListener(private val clickView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickView.lastClickTime > interval || clickView is Checkable) {
                clickView.lastClickTime = currentTimeMillis
                WebActivity.launcher.open(fragment.mContext, 1)
            }
        }
    }

    private class WuXingSystemParaphraseClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,"五行智能系统", AlmanacUtil.disclaimerHtml).show()
            }
        }
    }

    /**
     * Shows the same dialog as WuXingSystemParaphraseClickListener, so the text and the image give
     * the same result.
     */
    private class WuXingSystemImageClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,"五行智能系统",AlmanacUtil.disclaimerHtml).show()
            }
        }
    }
}
