/*
 * Serializes GetLocalRecommendedParams as the base object with ver, plus type, count and
 * geotarget.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.recommended.GetLocalRecommendedParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetLocalRecommendedParamsSerializer extends NewsBaseSerializer<GetLocalRecommendedParams> {


    @Override
    public JsonElement serialize(final GetLocalRecommendedParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();

        jsonBase.addProperty("type", data.getType());
        jsonBase.addProperty("count", data.getCount());
        // The city id is sent under the key geotarget, so the JSON name differs from the getter
        // name. Renaming the key changes the JSON that is sent.
        jsonBase.addProperty("geotarget", data.getCityId());
        return jsonBase;
    }
}
