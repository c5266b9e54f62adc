/*
 * Serializes SimplePreferences by starting from the NewsBaseSerializer object and copying each
 * settings entry in as a top-level property.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.preferences.SimplePreferences;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

public class SimplePreferenceSerializer extends NewsBaseSerializer<SimplePreferences> {
  @Override
  public JsonElement serialize(SimplePreferences src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject json = super.serialize(src, typeOfSrc, context).getAsJsonObject();

    // Each key is used as the property name as it stands, and the value is serialized through the
    // context, so nested objects use whatever serializers are registered.
    for (Map.Entry<String, Object> setting : src.getSettings().entrySet()) {
      json.add(setting.getKey(), context.serialize(setting.getValue()));
    }

    return json;
  }
}
