/*
 * Maps one image entry to an Image from four string members: "url", "orig_url", "title" and
 * "video". Non-object elements give null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.Image;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ImageDeserializer extends BaseResultParser<Image> {
    @Override
    public Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // All four arguments are strings, so reordering them would compile yet swap values,
            // for instance url and orig_url.
            return new Image(
                    parseString(jsonObject.get("url")),
                    parseString(jsonObject.get("orig_url")),
                    parseString(jsonObject.get("title")),
                    parseString(jsonObject.get("video"))
            );
        }

        return null;
    }
}
