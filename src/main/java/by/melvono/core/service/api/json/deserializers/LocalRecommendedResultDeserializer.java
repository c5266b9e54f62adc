/*
 * Parses a recommendations payload into a LocalRecommendedResult. The "items" array becomes a list
 * of RecommendedNews, and "view_plan" becomes a map from string keys to integer lists. Non-object
 * input gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.news.RecommendedNews;
import by.melvono.core.data.recommended.LocalRecommendedResult;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LocalRecommendedResultDeserializer extends BaseResultParser<LocalRecommendedResult> {
    @Override
    public LocalRecommendedResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // has() checks only that the key exists, so a missing "view_plan" gives an empty
            // HashMap rather than null. The TypeToken keeps the Map<String, List<Integer>> type
            // arguments available to Gson at runtime.
            return new LocalRecommendedResult(
                    parseArray(context, jsonObject.get("items"), RecommendedNews.class),
                    jsonObject.has("view_plan") ? (Map) context.deserialize(jsonObject.get("view_plan"), new TypeToken<Map<String, List<Integer>>>() {
                    }.getType()) : new HashMap<>()
            );
        }

        return null;
    }
}
