package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.ErrorData;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommentResultDeserializer extends BaseDeserializer<CommentResult> {
    @Override
    public CommentResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            return new CommentResult(
                    parseString(jsonObject.get("a")),
                    parseString(jsonObject.get("b")),
                    parseInt(jsonObject.get("c")),
                    (ErrorData) context.deserialize(jsonObject.get("d"), ErrorData.class)
            );
        }

        return null;
    }
}
