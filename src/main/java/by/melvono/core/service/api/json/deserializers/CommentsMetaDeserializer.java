/*
 * Reads the "count" integer of a comments summary object into a CommentsMeta, returning null for
 * any non-object element. ArticleMetaDeserializer asks the Gson context for this type when it
 * parses an article's "comments" member.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.CommentsMeta;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommentsMetaDeserializer extends BaseResultParser<CommentsMeta> {
    @Override
    public CommentsMeta deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            return new CommentsMeta(
                    parseInt(jsonObject.get("count"))
            );
        }

        return null;
    }
}
