// Stand-in for UpdateAppUtils' OnInitUiListener (shrunk name kept: the code calls it only so), written for this project.
package i

import android.view.View
import j.a
import j.b

interface c {
    /** Called with the dialog's view once it is built. */
    fun a(view: View?, updateConfig: b, uiConfig: a)
}
