// Stand-in for UpdateAppUtils' OnInitUiListener, written for this project.
package listener

import android.view.View
import model.UiConfig
import model.UpdateConfig

interface OnInitUiListener {
    /** Called with the dialog's view once it is built. */
    fun onInitUpdateUi(view: View?, updateConfig: UpdateConfig, uiConfig: UiConfig)
}
