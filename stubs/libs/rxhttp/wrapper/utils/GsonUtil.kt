// Stand-in for RxHttp's GsonUtil, written for this project on top of Gson.
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    /** Null for empty or unparsable JSON. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T =
        try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            null
        } as T
}
