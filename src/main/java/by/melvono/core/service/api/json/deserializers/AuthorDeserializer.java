/*
 * Maps an author object, shaped like the entries of an article's "author" array, onto an Author
 * built from three strings. Non-object input yields null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.Author;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AuthorDeserializer extends BaseResultParser<Author> {
    @Override
    public Author deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // The order is name, url, authorImage. All three are strings, so a swap would still
            // compile but mix the values.
            return new Author(
                    parseString(jsonObject.get("name")),
                    parseString(jsonObject.get("url")),
                    parseString(jsonObject.get("authorImage"))
            );
        }

        return null;
    }
}
