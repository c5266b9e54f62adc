/*
 * Serializes a FavoritesRequest as the base object with ver, plus an "ids" array copied from
 * getIds() in list order.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.news.FavoritesRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class FavoritesSerializer extends NewsBaseSerializer<FavoritesRequest> {

    @Override
    public JsonElement serialize(final FavoritesRequest data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();

        final JsonArray ignoreArray = new JsonArray();
        // getIds() must not be null, and an empty list sends an empty array. The local named
        // ignoreArray holds these favorite ids.
        for (final Integer id : data.getIds()) {
            ignoreArray.add(id);
        }
        jsonBase.add("ids", ignoreArray);
        return jsonBase;
    }
}
