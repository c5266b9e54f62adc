/*
 * Base Gson deserializer for news items. Subclasses implement deserialize, and getLabel gives them
 * a shared display label derived from an item's author ids and advert flag.
 */
package by.melvono.core.service.api.json.deserilizers

import app.debug.AppContext
import by.melvono.core.R
import jsonrpc.BaseResultParser
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

abstract class AbstractNewsItemDeserializer<Data> : BaseResultParser<Data>() {

    companion object {
        const val PARTNERS_AUTHOR_ID: Int = 2598
    }

    abstract override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Data

    /**
     * The partners label takes priority: an authorid array containing PARTNERS_AUTHOR_ID gets it
     * even when is_advert is 1. If parseArray returns null, only is_advert decides, and when
     * neither case matches the label is an empty string.
     */
    fun getLabel(context: JsonDeserializationContext?, jsonObject: JsonObject) : String {
        val authorIds = parseArray(context, jsonObject.get("authorid"), Int::class.java)
        return if (null != authorIds && authorIds.contains(PARTNERS_AUTHOR_ID)) {
            AppContext.getInstance().getString(R.string.label_partners)
        } else if (parseInt(jsonObject.get("is_advert")) == 1) {
            AppContext.getInstance().getString(R.string.tut_ad_title)
        } else {
            ""
        }
    }
}
