/*
 * Maps a related-news entry, shaped like the elements of an article's "relativeNews" array, to a
 * RelativeNews with an integer id and a title under "rus" and "bel". Non-object input yields null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.RelativeNews;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RelativeNewsDeserializer extends BaseResultParser<RelativeNews> {
    @Override
    public RelativeNews deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // The "title" member is read twice, once per locale key, so both language versions
            // come from the same nested value.
            return new RelativeNews(
                    parseInt(jsonObject.get("id")),
                    parseLocalizedString(jsonObject.get("title"), "rus"),
                    parseLocalizedString(jsonObject.get("title"), "bel")
            );
        }

        return null;
    }
}
