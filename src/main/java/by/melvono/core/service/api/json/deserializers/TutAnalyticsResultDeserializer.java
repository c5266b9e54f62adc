/*
 * Reads the integer success field of a JSON object into a TutAnalyticsResult.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.analytics.TutAnalyticsResult;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

public class TutAnalyticsResultDeserializer extends BaseResultParser<TutAnalyticsResult> {

    @Override
    public TutAnalyticsResult deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            return new TutAnalyticsResult(parseInt(jsonObject.get("success")));
        }
        // Unlike the other deserializers here, missing or non-object input yields a result with
        // success 0 instead of null, so this method never returns null.
        return new TutAnalyticsResult(0);
    }
}
