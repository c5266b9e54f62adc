/*
 * Converts one news object into a NewsItem: titles under "rus" and "bel", two image URLs, flags,
 * ids, counters, a label from getLabel and a list of audio file strings. Non-object input gives
 * null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.news.NewsItem;
import by.melvono.core.service.api.json.deserilizers.AbstractNewsItemDeserializer;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NewsItemDeserializer extends AbstractNewsItemDeserializer<NewsItem> {

    @Override
    public NewsItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // The constructor takes many adjacent ints and booleans ("region", "categoryId",
            // "position", "is_advert", "is_geo", "is_image", "views"). The order here is the only
            // mapping to fields and must be kept exactly. The twelfth argument is the constant
            // false. LastNewsDeserializer and RecommendedNewsDeserializer use a similar list that
            // differs around "position".
            return new NewsItem(
                    parseLocalizedString(jsonObject.get("title"), "rus"),
                    parseLocalizedString(jsonObject.get("title"), "bel"),
                    parseString(jsonObject.get("frontImageUrlSize1")),
                    parseString(jsonObject.get("frontImageUrlSize2")),
                    parseInt(jsonObject.get("id")),
                    parseBoolean(jsonObject.get("isPhoto")),
                    parseLong(jsonObject.get("pubDate")),
                    parseBoolean(jsonObject.get("isVideo")),
                    parseInt(jsonObject.get("region")),
                    parseBoolean(jsonObject.get("isInfographic")),
                    parseInt(jsonObject.get("categoryId")),
                    false,
                    parseInt(jsonObject.get("position")),
                    parseInt(jsonObject.get("is_advert")),
                    parseInt(jsonObject.get("is_geo")),
                    parseInt(jsonObject.get("is_image")),
                    getLabel(context, jsonObject),
                    parseInt(jsonObject.get("views")),
                    parseArray(context, jsonObject.get("audio_file"), String.class)
            );
        }

        return null;
    }
}
