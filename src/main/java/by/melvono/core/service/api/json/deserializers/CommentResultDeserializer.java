/*
 * Parses a comment-service reply object into a CommentResult holding a status string, a message, a
 * numeric code and a nested "data" object. Non-object input returns null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.ErrorData;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommentResultDeserializer extends BaseResultParser<CommentResult> {
    @Override
    public CommentResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // The nested "data" member goes through the Gson context as ErrorData, so its parsing
            // is decided by whatever adapter Gson has for that type.
            return new CommentResult(
                    parseString(jsonObject.get("status")),
                    parseString(jsonObject.get("message")),
                    parseInt(jsonObject.get("code")),
                    (ErrorData) context.deserialize(jsonObject.get("data"), ErrorData.class)
            );
        }

        return null;
    }
}
