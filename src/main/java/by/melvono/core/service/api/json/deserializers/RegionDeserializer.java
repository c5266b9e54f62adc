/*
 * Builds a Region from an object with an integer id, a name under "rus" and "bel", and an "items"
 * array of cities. It returns null for null or non-object input.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RegionDeserializer extends BaseResultParser<Region> {
    @Override
    public Region deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) return null;

        JsonObject jsonObject = json.getAsJsonObject();

        // The TypeToken carries ArrayList<City> to Gson at runtime, so each entry of "items" is
        // deserialized as a City through the context, not as a generic map.
        return new Region(
                parseInt(jsonObject.get("id")),
                parseLocalizedString(jsonObject.get("name"), "rus"),
                parseLocalizedString(jsonObject.get("name"), "bel"),
                (Collection) context.deserialize(jsonObject.get("items"), new TypeToken<ArrayList<City>>() {
                }.getType())
        );
    }
}
