/*
 * Maps a JSON object to a TVItem from its name, date, day and idChannel fields, and gives null for
 * null or non-object input.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.tvprogram.TVItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

public class TVItemDeserializer extends BaseResultParser<TVItem> {

    @Override
    public TVItem deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            final String name = parseString(jsonObject.get("name"));
            // The JSON "date" field becomes the start date and "day" is kept separately, both read
            // as longs. The constructor takes them in that order, after the name.
            final long startDate = parseLong(jsonObject.get("date"));
            final long day = parseLong(jsonObject.get("day"));
            final int channelId = parseInt(jsonObject.get("idChannel"));
            return new TVItem(name, startDate, day, channelId);
        }
        return null;
    }

}
