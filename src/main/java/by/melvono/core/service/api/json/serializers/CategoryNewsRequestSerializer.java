/*
 * Serializes a CategoryNewsRequest into the base object holding ver, then adds the category,
 * geotarget, paging values, two id lists, the advert flag and last_push.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.news.CategoryNewsRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class CategoryNewsRequestSerializer extends NewsBaseSerializer<CategoryNewsRequest> {

    @Override
    public JsonElement serialize(final CategoryNewsRequest data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        jsonBase.addProperty("categoryId", data.getCategoryId());
        jsonBase.addProperty("geotarget", data.getGeoTarget());
        jsonBase.addProperty("page", data.getPage());
        jsonBase.addProperty("limit", data.getLimit());

        final JsonArray ignoreArray = new JsonArray();
        // getIgnore() and getIgnoreRubrics() must not be null, because the for-each loops would
        // throw. Ids keep list order, so 3 and 7 give [3,7], and an empty list gives an empty
        // array.
        for (final Integer id : data.getIgnore()) {
            ignoreArray.add(id);
        }
        jsonBase.add("ignore", ignoreArray);


        final JsonArray ignoreRubricsArray = new JsonArray();
        for (final Integer id : data.getIgnoreRubrics()) {
            ignoreRubricsArray.add(id);
        }
        jsonBase.add("ignore_rubric", ignoreRubricsArray);
        // The boolean is sent as a number: true becomes 1 and false becomes 0.
        jsonBase.addProperty("with_advert", data.getWithAdvert() ? 1 : 0);
        jsonBase.addProperty("last_push", data.getLastPush());
        return jsonBase;
    }
}
