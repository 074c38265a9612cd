// Stand-in for UpdateAppUtils' UiConfig, written for this project.
package model

/** uiType "CUSTOM" shows [customLayoutId]; the text and colour settings apply to the plain dialog. */
class UiConfig(
    val uiType: String = "PLENTIFUL",
    val customLayoutId: Int? = null,
    val updateLogoImgRes: Int? = null,
    val titleTextSize: Float? = null,
    val titleTextColor: Int? = null,
    val contentTextSize: Float? = null,
    val contentTextColor: Int? = null,
    val updateBtnBgColor: Int? = null,
    val updateBtnBgRes: Int? = null,
    val updateBtnTextColor: Int? = null,
    val updateBtnTextSize: Float? = null,
    val updateBtnText: CharSequence = "立即更新"
)
