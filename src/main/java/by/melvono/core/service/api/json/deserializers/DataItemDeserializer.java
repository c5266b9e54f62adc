/*
 * Builds a DataItem card from a news-like JSON object, using the parse helpers and getLabel of
 * AbstractNewsItemDeserializer. Non-object input gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.data.DataItem;
import by.melvono.core.service.api.json.deserilizers.AbstractNewsItemDeserializer;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DataItemDeserializer extends AbstractNewsItemDeserializer<DataItem> {

    @Override
    public DataItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // The media flags "isVideo", "isPhoto" and "isInfographic" go through parseBoolean,
            // while "is_advert" and "is_geo" are passed on as raw ints. getLabel receives the
            // whole object and the context, not a single member. The title is read twice, under
            // "rus" and "bel".
            return new DataItem(
                    parseInt(jsonObject.get("id")),
                    parseLong(jsonObject.get("pubDate")),
                    parseBoolean(jsonObject.get("isVideo")),
                    parseBoolean(jsonObject.get("isPhoto")),
                    parseBoolean(jsonObject.get("isInfographic")),
                    parseInt(jsonObject.get("is_advert")),
                    parseInt(jsonObject.get("is_geo")),
                    parseLocalizedString(jsonObject.get("title"), "rus"),
                    parseLocalizedString(jsonObject.get("title"), "bel"),
                    parseString(jsonObject.get("frontImageUrlSize1")),
                    parseString(jsonObject.get("frontImageUrlSize2")),
                    getLabel(context, jsonObject),
                    parseInt(jsonObject.get("views"))
            );
        }

        return null;
    }
}
