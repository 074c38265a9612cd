// Stand-in for UpdateAppUtils, written for this project: shows the update text, downloads nothing.
package update

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import listener.OnInitUiListener
import model.UiConfig
import model.UpdateConfig

class UpdateAppUtils private constructor() {
    private var apkUrl = ""
    private var title = ""
    private var content = ""
    private var updateConfig = UpdateConfig()
    private var uiConfig = UiConfig()
    private var listener: OnInitUiListener? = null

    fun apkUrl(url: String) = apply { apkUrl = url }

    fun updateTitle(text: String) = apply { title = text }

    fun updateContent(text: String) = apply { content = text }

    fun updateConfig(config: UpdateConfig) = apply { updateConfig = config }

    fun uiConfig(config: UiConfig) = apply { uiConfig = config }

    fun setOnInitUiListener(onInitUi: OnInitUiListener) = apply { listener = onInitUi }

    /** Shows the dialog over the top activity. */
    fun update() {
        val activity = ActivityUtils.getTopActivity() ?: return
        if (!updateConfig.alwaysShow && !shown.add(apkUrl)) return
        val builder = AlertDialog.Builder(activity).setCancelable(!updateConfig.force)
        val layout = uiConfig.customLayoutId
        val view: View? = if (uiConfig.uiType == "CUSTOM" && layout != null) LayoutInflater.from(activity).inflate(layout, null) else null
        if (view == null) {
            builder.setTitle(title).setMessage(content).setPositiveButton(uiConfig.updateBtnText, null)
            if (!updateConfig.force) builder.setNegativeButton("取消", null)
        } else {
            builder.setView(view)
        }
        val dialog = builder.create()
        if (view != null) {
            fun find(name: String): View? = view.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))
            (find("tv_update_title") as? TextView)?.text = title
            (find("tv_update_content") as? TextView)?.text = content
            (find("btn_update_sure") as? TextView)?.let { it.text = uiConfig.updateBtnText; it.setOnClickListener { dialog.dismiss() } }
            find("btn_update_cancel")?.let {
                it.visibility = if (updateConfig.force) View.GONE else View.VISIBLE
                it.setOnClickListener { dialog.dismiss() }
            }
        }
        listener?.onInitUpdateUi(view, updateConfig, uiConfig)
        dialog.show()
    }

    companion object {
        private val shown = HashSet<String>()

        @JvmStatic
        fun getInstance() = UpdateAppUtils()
    }
}
