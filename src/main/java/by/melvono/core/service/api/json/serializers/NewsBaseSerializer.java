/*
 * Generic base for the request serializers. It creates a new JsonObject holding only the API
 * version under ver, and the subclasses here call it first and add their own fields to the
 * returned object.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.BaseParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class NewsBaseSerializer<Data extends BaseParams> implements JsonSerializer<Data> {
    @Override
    public JsonElement serialize(final Data src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject object = new JsonObject();
        object.addProperty("ver", src.getApiVersion());
        return object;
    }
}
