package by.melvono.core.service.api.json.deserilizers

import app.debug.AppContext
import by.melvono.core.R
import jsonrpc.BaseResultParser
import wb.j_2
import wb.l_2
import wb.o_2
import java.lang.reflect.Type

abstract class AbstractNewsItemDeserializer<Data> : BaseResultParser<Data>() {

    companion object {
        const val PARTNERS_AUTHOR_ID: Int = 2598
    }

    abstract override fun deserialize(json: l_2, typeOfT: Type?, context: j_2?): Data

    /**
     * The partner label wins over the advert label when both apply. An item that is neither gets
     * an empty string, and a null authorid array counts as no partner.
     */
    fun getLabel(context: j_2?, jsonObject: o_2) : String {
        val authorIds = parseArray(context, jsonObject.v("authorid"), Int::class.java)
        return if (null != authorIds && authorIds.contains(PARTNERS_AUTHOR_ID)) {
            AppContext.getInstance().getString(R.string.label_partners)
        } else if (parseInt(jsonObject.v("is_advert")) == 1) {
            AppContext.getInstance().getString(R.string.tut_ad_title)
        } else {
            ""
        }
    }
}
