/*
 * Turns an object with "updateDate", "comments" and "reactions" members into an ArticleMeta. It
 * parses the timestamp directly and hands the two nested members to the Gson context. Non-object
 * input yields null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.comments.CommentsMeta;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ArticleMetaDeserializer extends BaseResultParser<ArticleMeta> {

    @Override
    public ArticleMeta deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            // The anonymous TypeToken subclass keeps the HashMap<String, Integer> type arguments
            // at runtime, so each reaction count is read as an Integer rather than left to Gson's
            // untyped map handling. "comments" goes through the context as CommentsMeta.
            return new ArticleMeta(
                    parseLong(jsonObject.get("updateDate")),
                    (CommentsMeta) context.deserialize(jsonObject.get("comments"), CommentsMeta.class),
                    (Map) context.deserialize(jsonObject.get("reactions"), new TypeToken<HashMap<String, Integer>>() {
                    }.getType())
            );
        }

        return null;
    }
}
