/*
 * Serializes a StatisticsRequest by adding "news_id", "video_url" and "type" to the object built
 * by NewsBaseSerializer.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.statistics.StatisticsRequest;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

public class StatisticsRequestSerializer extends NewsBaseSerializer<StatisticsRequest> {
  @Override
  public JsonElement serialize(StatisticsRequest src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject json = super.serialize(src, typeOfSrc, context).getAsJsonObject();

    json.addProperty("news_id", src.getNewsId());
    // The value from getUrl is written under the key "video_url".
    json.addProperty("video_url", src.getUrl());
    json.addProperty("type", src.getType());

    return json;
  }
}
