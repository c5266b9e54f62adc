/*
 * Reads the integer success field of a JSON object into a VerificationResult, or gives null for
 * null or non-object input.
 */
package by.melvono.core.service.api.json.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import model.VerificationResult;

public class VerificationResultDeserializer extends BaseResultParser<VerificationResult> {

    @Override
    public VerificationResult deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            // Only success is read; any other fields in the object are ignored.
            final int success = parseInt(jsonObject.get("success"));
            return new VerificationResult(success);
        }
        return null;
    }
}
