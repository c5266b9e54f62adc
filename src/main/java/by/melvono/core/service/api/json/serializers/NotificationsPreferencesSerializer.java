/*
 * Serializes NotificationsPreferences with booleans sent as 1 or 0; when notifications are off,
 * only isOn is written.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.preferences.NotificationsPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class NotificationsPreferencesSerializer implements JsonSerializer<NotificationsPreferences> {
    @Override
    public JsonElement serialize(final NotificationsPreferences src, final Type typeOfSrc, final JsonSerializationContext context) {

        final JsonObject object = new JsonObject();
        object.addProperty("isOn", src.getOn() ? 1 : 0);
        // The detail flags and categories are written only when getOn() is true, so a disabled
        // setting yields {"isOn":0}. Categories go through the Gson context, so the serializer
        // registered for their type shapes them.
        if (src.getOn()) {
            object.addProperty("isSound", src.getSound() ? 1 : 0);
            object.addProperty("isVibration", src.getVibration() ? 1 : 0);
            object.addProperty("isQuiteHours", src.getQuiteHours() ? 1 : 0);
            object.add("categories", context.serialize(src.getCategories()));
        }

        return object;
    }
}
