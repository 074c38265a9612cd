package com.dalnotec.xcsrfh.sdewt.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import java.lang.reflect.ParameterizedType

/**
 * A focusable popup showing the layout of [getLayoutId], bound to [VB] through the binding
 * class's static bind(View). Tapping the view of [getDarkViewId] closes it.
 */
abstract class BaseBindingPopupWindow<VB : Any>(val context: Context) : PopupWindow(context) {

    val mBinding: VB

    init {
        val root = LayoutInflater.from(context).inflate(getLayoutId(), null, false)
        @Suppress("UNCHECKED_CAST")
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        @Suppress("UNCHECKED_CAST")
        mBinding = type.getMethod("bind", View::class.java).invoke(null, root) as VB
        contentView = root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
        initAnimStyle(context)
    }

    abstract fun getLayoutId(): Int

    /** Id of the dimmed area around the content, 0 when there is none. */
    open fun getDarkViewId(): Int = 0

    open fun initView() {
        val darkId = getDarkViewId()
        if (darkId != 0) contentView.findViewById<View>(darkId)?.setOnClickListener { dismiss() }
    }

    open fun initAnimStyle(context: Context) {
        animationStyle = 0
    }

    /** Covers the whole screen below the anchor, so the dark view dims the rest of the page. */
    fun setWrapScreen() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /** [content] slides down from above its place the next time it is drawn. */
    fun setAnimStyleDown(context: Context, content: View) {
        animationStyle = 0
        val slide = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
        )
        slide.duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        content.startAnimation(slide)
    }
}
