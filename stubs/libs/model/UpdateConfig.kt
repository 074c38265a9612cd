// Stand-in for UpdateAppUtils' UpdateConfig, written for this project.
package model

class UpdateConfig {
    /** Show on every check, not only the first one for a given apk. */
    var alwaysShow = false

    /** The dialog cannot be closed without its button. */
    var force = false
}
