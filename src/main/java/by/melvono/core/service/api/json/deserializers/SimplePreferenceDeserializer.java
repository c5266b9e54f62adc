/*
 * Builds SimplePreferences from the object under the "items" key of a JSON object, storing each
 * entry in a map under its JSON name. The categories and notifications entries go back through the
 * Gson context to be read as their own types. user_id is kept as a string, and other primitive
 * values are stored as integers, falling back to 1 or 0 from a boolean. Input without an "items"
 * object gives null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.preferences.CategoriesPreferences;
import by.melvono.core.data.preferences.NotificationsPreferences;
import by.melvono.core.data.preferences.SimplePreferences;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jsonrpc.BaseResultParser;

import app.logging.ErrorReporter;

import app.text.Log2;
import app.text.Strings;

public class SimplePreferenceDeserializer extends BaseResultParser<SimplePreferences> {

    @Override
    public SimplePreferences deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            final JsonElement itemsElement = jsonObject.get("items");
            if (itemsElement != null && itemsElement.isJsonObject()) {
                final JsonObject itemsJsonObject = itemsElement.getAsJsonObject();
                // The map is sized to the entry count. Entries that match no branch, such as
                // objects or arrays under other keys, are left out of the map.
                final Map<String, Object> data = new HashMap<String, Object>(itemsJsonObject.size());
                for (final Map.Entry<String, JsonElement> e : itemsJsonObject.entrySet()) {
                    if (Strings.areEqual(e.getKey(), "categories")) {
                        data.put(e.getKey(), (CategoriesPreferences) context.deserialize(e.getValue(), CategoriesPreferences.class));
                    } else if (Strings.areEqual(e.getKey(), "notifications")) {
                        data.put(e.getKey(), (NotificationsPreferences) context.deserialize(e.getValue(), NotificationsPreferences.class));
                    } else if (Strings.areEqual(e.getKey(), "user_id")) {
                        data.put(e.getKey(), parseString(e.getValue()));
                    } else if (e.getValue() != null && e.getValue().isJsonPrimitive()) {
                        // The value is read as an integer first. If that throws, the failure is
                        // logged and the value is read as a boolean, with true stored as 1 and
                        // false as 0. If the boolean read also throws, that is logged too and the
                        // key is dropped, so one bad value does not abort the whole map.
                        try {
                            data.put(e.getKey(), parseInt(e.getValue()));
                        } catch (final Throwable th) {
                            try {
                                Log2.getHelper(ErrorReporter.class).logError(new IllegalArgumentException("wrong data for key " + e.getKey(), th));
                                data.put(e.getKey(), parseBoolean(e.getValue()) ? 1 : 0);
                            } catch (final Throwable th2) {
                                Log2.getHelper(ErrorReporter.class).logError(new IllegalArgumentException("wrong data for key " + e.getKey(), th2));
                            }
                        }
                    }
                }
                return new SimplePreferences(data);

            }

        }
        return null;
    }
}
