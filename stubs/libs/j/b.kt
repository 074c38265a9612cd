// Stand-in for UpdateAppUtils' UpdateConfig (shrunk names kept: the code calls them only so), written for this project.
package j

class b {
    internal var alwaysShow = false
    internal var force = false

    /** alwaysShow: show on every check, not only the first one for a given apk. */
    fun o(always: Boolean) {
        alwaysShow = always
    }

    /** force: the dialog cannot be closed without its button. */
    fun p(forceUpdate: Boolean) {
        force = forceUpdate
    }
}
