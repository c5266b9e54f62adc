/*
 * Builds a City from an object with two integer ids and a name localized under "rus" and "bel".
 * Null or non-object input gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.city.City;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CityDeserializer extends BaseResultParser<City> {
    @Override
    public City deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) return null;

        JsonObject jsonObject = json.getAsJsonObject();

        // "id" and "w_id" are adjacent ints, so their order must follow the City constructor or
        // the two ids would swap without any error.
        return new City(
                parseInt(jsonObject.get("id")),
                parseInt(jsonObject.get("w_id")),
                parseLocalizedString(jsonObject.get("name"), "rus"),
                parseLocalizedString(jsonObject.get("name"), "bel")
        );
    }
}
