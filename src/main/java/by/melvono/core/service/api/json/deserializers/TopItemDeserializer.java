/*
 * Builds a TopItem from a news JSON object, using the parsing helpers and label lookup inherited
 * from AbstractNewsItemDeserializer; non-object input gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.top5.TopItem;
import by.melvono.core.service.api.json.deserilizers.AbstractNewsItemDeserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class TopItemDeserializer extends AbstractNewsItemDeserializer<TopItem> {

    @Override
    public TopItem deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (!json.isJsonObject()) {
            return null;
        }
        final JsonObject jsonObject = json.getAsJsonObject();
        // Arguments are positional and must match the TopItem constructor order. The title object
        // is read twice, once for its "rus" entry and once for its "bel" entry, and is_geo is read
        // as an int.
        return new TopItem(
                parseInt(jsonObject.get("id")),
                parseInt(jsonObject.get("categoryId")),
                parseLocalizedString(jsonObject.get("title"), "rus"),
                parseLocalizedString(jsonObject.get("title"), "bel"),
                parseString(jsonObject.get("frontImageUrl")),
                parseLong(jsonObject.get("pubDate")),
                getLabel(context, jsonObject),
                parseInt(jsonObject.get("is_geo")));
    }
}
