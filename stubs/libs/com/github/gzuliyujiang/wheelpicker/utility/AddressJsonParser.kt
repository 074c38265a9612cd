// Stand-in for AndroidPicker's AddressJsonParser, written for this project.
package com.github.gzuliyujiang.wheelpicker.utility

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Reads a JSON array of provinces, each with its cities and their counties, by the given field names. */
class AddressJsonParser private constructor(private val fields: Builder) {

    /**
     * Malformed JSON makes Gson throw here, while AndroidPicker's parser, built on org.json,
     * catches the JSONException and returns an empty list.
     */
    fun parseData(json: String): List<ProvinceEntity> =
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

        fun provinceCodeField(field: String) = apply { provinceCode = field }
        fun provinceNameField(field: String) = apply { provinceName = field }
        fun provinceChildField(field: String) = apply { provinceChild = field }
        fun cityCodeField(field: String) = apply { cityCode = field }
        fun cityNameField(field: String) = apply { cityName = field }
        fun cityChildField(field: String) = apply { cityChild = field }
        fun countyCodeField(field: String) = apply { countyCode = field }
        fun countyNameField(field: String) = apply { countyName = field }

        fun build() = AddressJsonParser(this)
    }
}
