/*
 * Serializes GetDataParams as the base object with ver, plus an "ids" array built from getIds().
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.data.GetDataParams;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetDataParamsSerializer extends NewsBaseSerializer<GetDataParams> {


    @Override
    public JsonElement serialize(final GetDataParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject object = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        final JsonArray ignoreArray = new JsonArray();
        // getIds() must not be null. Ids keep list order, so [4, 9] is sent as "ids":[4,9], and an
        // empty list gives an empty array.
        for (final Integer id : data.getIds()) {
            ignoreArray.add(id);
        }
        object.add("ids", ignoreArray);

        return object;
    }
}
