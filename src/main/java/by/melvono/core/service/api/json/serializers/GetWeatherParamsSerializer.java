/*
 * Serializes GetWeatherParams as the base object with ver, plus date and city properties.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.weather.GetWeatherParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetWeatherParamsSerializer extends NewsBaseSerializer<GetWeatherParams> {
    @Override
    public JsonElement serialize(final GetWeatherParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        // getAsJsonObject relies on the base serializer returning a JsonObject. date and city are
        // then added beside ver at the top level.
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        jsonBase.addProperty("date", data.getDate());
        jsonBase.addProperty("city", data.getCity());
        return jsonBase;
    }
}
