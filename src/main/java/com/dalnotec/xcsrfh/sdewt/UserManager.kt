package com.dalnotec.xcsrfh.sdewt

import com.google.gson.Gson
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserModel
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import org.greenrobot.eventbus.EventBus

/**
 * The signed-in user, kept in preferences. With no saved user the app is logged out and not VIP.
 * Saving or clearing the user posts a [UserEvent].
 */
class UserManager private constructor() {

    private var current: UserModel? = null
    private var loaded = false

    private fun prefs() = SpHelper(App.getContext(), "sp_name_user")

    /** Reads the saved user once; later calls keep what is in memory. */
    @Synchronized
    fun prepare() {
        if (loaded) return
        loaded = true
        val json = prefs().getString(KEY_USER, "")
        current = if (json.isEmpty()) null else runCatching { Gson().fromJson(json, UserModel::class.java) }.getOrNull()
    }

    private fun saved(): UserModel? {
        prepare()
        return current
    }

    /** The signed-in user, or an empty one when logged out. */
    val user: UserModel
        get() = saved() ?: UserModel()

    fun isLogin(): Boolean = saved() != null

    fun isVip(): Boolean = saved()?.isVip == 1

    @get:JvmName("isLoginValue")
    val isLogin: Boolean
        get() = isLogin()

    @get:JvmName("isVipValue")
    val isVip: Boolean
        get() = isVip()

    val isLoggedIn: Boolean
        get() = isLogin()

    val isMustLogin: Boolean
        get() = isLogin()

    val isMember: Boolean
        get() = isVip()

    /** "" when logged out. */
    fun getUserId(): String = saved()?.userId.orEmpty()

    val userId: String
        @JvmName("userIdValue") get() = getUserId()

    val uid: String
        get() = getUserId()

    /** Days of membership left; "0" stands for a permanent membership. */
    val vipDays: String
        get() = saved()?.vipDays.orEmpty()

    @Synchronized
    fun saveUser(user: UserModel) {
        loaded = true
        current = user
        prefs().putString(KEY_USER, Gson().toJson(user))
        EventBus.getDefault().post(UserEvent())
    }

    @Synchronized
    fun logout() {
        loaded = true
        current = null
        prefs().remove(KEY_USER)
        EventBus.getDefault().post(UserEvent())
    }

    companion object {
        private const val KEY_USER = "key_user"
        private val INSTANCE by lazy { UserManager() }

        @JvmStatic
        fun getInstance(): UserManager = INSTANCE

        val instance: UserManager
            @JvmName("instanceValue") get() = INSTANCE

        fun getUser(): UserModel = INSTANCE.user
    }
}
