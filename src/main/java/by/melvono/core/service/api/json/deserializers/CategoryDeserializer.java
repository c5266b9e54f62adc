/*
 * Builds a Category from an object holding an integer id, a name and a description localized under
 * "rus" and "bel", and an image string.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.categories.Category;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CategoryDeserializer extends BaseResultParser<Category> {
    @Override
    public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Unlike most sibling deserializers, this one throws instead of returning null, so a
        // malformed category fails the whole Gson parse. The message embeds the element's JSON
        // text, or "null" when the element is absent.
        if (json == null || !json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        } else {
            JsonObject jsonObject = json.getAsJsonObject();

            // "name" and "description" are each read twice, once per locale key, giving four
            // string arguments that must stay in rus/bel order.
            return new Category(
                    parseInt(jsonObject.get("categoryId")),
                    parseLocalizedString(jsonObject.get("name"), "rus"),
                    parseLocalizedString(jsonObject.get("name"), "bel"),
                    parseLocalizedString(jsonObject.get("description"), "rus"),
                    parseLocalizedString(jsonObject.get("description"), "bel"),
                    parseString(jsonObject.get("image"))
            );
        }
    }
}
