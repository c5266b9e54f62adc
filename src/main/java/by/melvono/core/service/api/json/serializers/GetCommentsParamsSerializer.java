/*
 * Serializes GetCommentsParams as the base object with ver, plus the news id and the paging and
 * display options.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.comments.GetCommentsParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetCommentsParamsSerializer extends NewsBaseSerializer<GetCommentsParams> {

    @Override
    public JsonElement serialize(final GetCommentsParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        // maxResults, startFrom, order and showQuote are copied from their getters without
        // conversion, so their JSON types follow the getter return types.
        jsonBase.addProperty("newsId", data.getNewsId());
        jsonBase.addProperty("maxResults", data.getMaxResults());
        jsonBase.addProperty("startFrom", data.getStartFrom());
        jsonBase.addProperty("order", data.getOrder());
        jsonBase.addProperty("showQuote", data.getShowQuote());
        return jsonBase;
    }
}
