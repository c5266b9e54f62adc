/*
 * Builds NotificationsPreferences from an object of integer flags plus a "categories" array of
 * integer ids. Null or non-object input yields null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.preferences.NotificationsPreferences;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NotificationsPreferencesDeserializer extends BaseResultParser<NotificationsPreferences> {
    @Override
    public NotificationsPreferences deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }

        JsonObject jsonObject = json.getAsJsonObject();

        // Each flag is true only when its value is exactly 1, so 0, 2 and -1 all become false.
        // "categories" goes through parseArray with the context as Integer elements.
        return new NotificationsPreferences(
                parseInt(jsonObject.get("isOn")) == 1,
                parseInt(jsonObject.get("isSound")) == 1,
                parseInt(jsonObject.get("isVibration")) == 1,
                parseInt(jsonObject.get("isQuiteHours")) == 1,
                parseArray(context, jsonObject.get("categories"), Integer.class)
        );
    }
}
