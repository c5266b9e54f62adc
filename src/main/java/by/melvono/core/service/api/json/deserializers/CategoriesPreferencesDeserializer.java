/*
 * Wraps the whole incoming element, read as a list of Integer ids, in a CategoriesPreferences.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.preferences.CategoriesPreferences;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

public class CategoriesPreferencesDeserializer extends BaseResultParser<CategoriesPreferences> {
    @Override
    public CategoriesPreferences deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // There is no null or object check here. The element goes straight to parseArray, so how a
        // non-array is handled depends on that helper.
        return new CategoriesPreferences(
                parseArray(context, json, Integer.class)
        );
    }
}
