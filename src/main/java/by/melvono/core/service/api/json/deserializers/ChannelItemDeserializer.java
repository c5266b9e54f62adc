/*
 * Maps a channel object to a ChannelItem, returning null for a null or non-object element.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.channels.ChannelItem;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChannelItemDeserializer extends BaseResultParser<ChannelItem> {
    @Override
    public ChannelItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) return null;

        JsonObject jsonObject = json.getAsJsonObject();

        // Only "id" is parsed as a number. "adult" and "videoFeed" are passed on as strings, not
        // converted. The order is id, title, imageUrl, adult, videoFeed.
        return new ChannelItem(
                parseInt(jsonObject.get("id")),
                parseString(jsonObject.get("title")),
                parseString(jsonObject.get("imageUrl")),
                parseString(jsonObject.get("adult")),
                parseString(jsonObject.get("videoFeed"))
        );
    }
}
