/*
 * Turns one comment object into a CommentItem: an id, the text, the author string, a long date,
 * and the vote and priority counters as ints. Non-object input gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.CommentItem;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommentItemDeserializer extends BaseResultParser<CommentItem> {
    @Override
    public CommentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // "voteYes", "voteNo" and "priority" are three adjacent ints. Only their position in
            // this list keeps the vote counts from swapping.
            return new CommentItem(
                    parseInt(jsonObject.get("id")),
                    parseString(jsonObject.get("text")),
                    parseString(jsonObject.get("author")),
                    parseLong(jsonObject.get("date")),
                    parseInt(jsonObject.get("voteYes")),
                    parseInt(jsonObject.get("voteNo")),
                    parseInt(jsonObject.get("priority"))
            );
        }

        return null;
    }
}
