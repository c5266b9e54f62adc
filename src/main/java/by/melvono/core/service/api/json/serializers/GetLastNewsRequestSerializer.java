/*
 * Serializes GetLastNewsRequest as the base ver field, geotarget, page and limit, two id arrays
 * for ignore and ignore_rubric, the advert flag and last_push. It writes the same fields as the
 * category request serializer, without categoryId.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.news.GetLastNewsRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetLastNewsRequestSerializer extends NewsBaseSerializer<GetLastNewsRequest> {

    @Override
    public JsonElement serialize(final GetLastNewsRequest data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        jsonBase.addProperty("geotarget", data.getGeoTarget());
        jsonBase.addProperty("page", data.getPage());
        jsonBase.addProperty("limit", data.getLimit());

        final JsonArray ignoreArray = new JsonArray();
        // Both id lists must not be null for the loops to run. Duplicates are copied as they are,
        // because nothing here filters them.
        for (final Integer id : data.getIgnore()) {
            ignoreArray.add(id);
        }
        jsonBase.add("ignore", ignoreArray);


        final JsonArray ignoreRubricsArray = new JsonArray();
        for (final Integer id : data.getIgnoreRubrics()) {
            ignoreRubricsArray.add(id);
        }
        jsonBase.add("ignore_rubric", ignoreRubricsArray);
        // true is sent as 1 and false as 0.
        jsonBase.addProperty("with_advert", data.getWithAdvert() ? 1 : 0);
        jsonBase.addProperty("last_push", data.getLastPush());
        return jsonBase;
    }
}
