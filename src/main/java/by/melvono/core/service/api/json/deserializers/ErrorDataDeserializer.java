/*
 * Pulls the "link" string out of an error-detail object into an ErrorData.
 * CommentResultDeserializer requests this type for its nested "data" member. Non-object input
 * returns null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.ErrorData;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ErrorDataDeserializer extends BaseResultParser<ErrorData> {
    @Override
    public ErrorData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            return new ErrorData(
                    parseString(jsonObject.get("link"))
            );
        }

        return null;
    }
}
