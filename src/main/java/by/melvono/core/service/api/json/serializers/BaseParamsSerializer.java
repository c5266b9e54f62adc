/*
 * Serializes plain BaseParams by reusing NewsBaseSerializer unchanged, so the output is only the
 * object holding the API version under ver.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.BaseParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class BaseParamsSerializer extends NewsBaseSerializer<BaseParams> {

    @Override
    public JsonElement serialize(final BaseParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonElement jsonBase = super.serialize(data, typeOfSrc, context);
        return jsonBase;
    }
}
