// Stand-in for the RxHttp library, written for this project: OkHttp does the request, Gson parses the reply, RxJava 3 carries it.
package rxhttp.wrapper.param

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.wrapper.utils.GsonUtil
import java.io.IOException

/** One POST request to [path], sent as a form or as a JSON object of the added params. */
class RxHttp private constructor(private val path: String, private val json: Boolean) {

    private val params = LinkedHashMap<String, Any?>()

    fun add(key: String, value: Any?): RxHttp = apply { params[key] = value }

    /** Runs the request on the IO scheduler and delivers the parsed reply on the main thread. */
    fun <T : Any> asClass(type: Class<T>): Observable<T> =
        Observable.fromCallable { GsonUtil.fromJson<T>(execute(), type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    inline fun <reified T : Any> asClass(): Observable<T> = asClass(T::class.java)

    private fun body(): RequestBody {
        if (json) return GsonUtil.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
        val form = FormBody.Builder()
        params.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
        return form.build()
    }

    private fun execute(): String {
        val url = if (path.startsWith("http://") || path.startsWith("https://")) path
        else baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        client.newCall(Request.Builder().url(url).post(body()).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code} for $url")
            return resp.body?.string().orEmpty()
        }
    }

    companion object {
        private val client by lazy { OkHttpClient() }

        @Volatile
        private var baseUrl = ""

        /** The server that relative paths such as "api/baZi/getSolarTime" are joined to. */
        @JvmStatic
        fun setBaseUrl(url: String) {
            baseUrl = url
        }

        @JvmStatic
        fun postForm(path: String) = RxHttp(path, false)

        @JvmStatic
        fun postJson(path: String) = RxHttp(path, true)
    }
}
