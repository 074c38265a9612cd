// Stand-in for AndroidPicker's AddressJsonParser (shrunk names kept: the code calls it only so), written for this project.
package com.github.gzuliyujiang.wheelpicker.c

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Reads a JSON array of provinces, each with its cities and their counties, by the given field names. */
class a private constructor(private val fields: Builder) {

    /** parseData */
    fun c(json: String): List<ProvinceEntity> =
        Gson().fromJson(json, JsonArray::class.java).mapNotNull { it as? JsonObject }.map { p ->
            ProvinceEntity().apply {
                code = p.text(fields.provinceCode)
                name = p.text(fields.provinceName)
                cityList = p.children(fields.provinceChild).map { c ->
                    CityEntity().apply {
                        code = c.text(fields.cityCode)
                        name = c.text(fields.cityName)
                        countyList = c.children(fields.cityChild).map { d ->
                            CountyEntity().apply {
                                code = d.text(fields.countyCode)
                                name = d.text(fields.countyName)
                            }
                        }
                    }
                }
            }
        }

    /** A primitive gives its text, an object or array its JSON. */
    private fun JsonObject.text(field: String): String {
        val e: JsonElement = get(field) ?: return ""
        return if (e.isJsonPrimitive) e.asString else if (e.isJsonNull) "" else e.toString()
    }

    private fun JsonObject.children(field: String): List<JsonObject> =
        (get(field) as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()

    class Builder {
        internal var provinceCode = "code"
        internal var provinceName = "name"
        internal var provinceChild = "cityList"
        internal var cityCode = "code"
        internal var cityName = "name"
        internal var cityChild = "areaList"
        internal var countyCode = "code"
        internal var countyName = "name"

        fun p(field: String) = apply { provinceCode = field }
        fun q(field: String) = apply { provinceName = field }
        fun o(field: String) = apply { provinceChild = field }
        fun k(field: String) = apply { cityCode = field }
        fun l(field: String) = apply { cityName = field }
        fun j(field: String) = apply { cityChild = field }
        fun m(field: String) = apply { countyCode = field }
        fun n(field: String) = apply { countyName = field }

        /** build */
        fun i() = a(this)
    }

    companion object {
        /** A new Builder. */
        @JvmStatic
        fun a() = Builder()
    }
}
