/*
 * Writes a City as an object with id, w_id from the weather id, and a nested name object holding
 * "rus" and "bel" entries.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.city.City;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CitySerializer implements JsonSerializer<City> {
    @Override
    public JsonElement serialize(final City src, final Type typeOfSrc, final JsonSerializationContext context) {

        final JsonObject object = new JsonObject();
        object.addProperty("id", src.getId());
        object.addProperty("w_id", src.getWeatherId());
        final JsonObject nameObject = new JsonObject();
        // The no-argument getName() supplies the "rus" entry, while the "bel" entry is requested
        // by key. The output has the form {"id":…,"w_id":…,"name":{"rus":…,"bel":…}}.
        nameObject.addProperty("rus", src.getName());
        nameObject.addProperty("bel", src.getName("bel"));
        object.add("name", nameObject);

        return object;
    }
}
