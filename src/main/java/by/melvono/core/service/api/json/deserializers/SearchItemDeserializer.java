/*
 * Turns a JSON object into a SearchItem built from its id, categoryId, pubDate and region fields;
 * any other kind of JSON value yields null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.search.SearchItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

public class SearchItemDeserializer extends BaseResultParser<SearchItem> {

    @Override
    public SearchItem deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // Arrays, primitives and JSON null give null rather than a SearchItem, so callers must
        // handle a null result.
        if(!json.isJsonObject()) {
            return null;
        }
        final JsonObject jsonObject = json.getAsJsonObject();

        return new SearchItem(parseInt(jsonObject.get("id")),parseInt(jsonObject.get("categoryId")),parseLong(jsonObject.get("pubDate")),parseInt(jsonObject.get("region")));
    }
}
