/*
 * Extracts the "access_token" string from an authorization response object into an
 * AuthorizationToken.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.auth.AuthorizationToken;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AuthorizationTokenDeserializer extends BaseResultParser<AuthorizationToken> {

    @Override
    public AuthorizationToken deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null element and any non-object element, such as a bare string or array, both produce
        // null rather than an exception.
        if (json == null) return null;

        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            return new AuthorizationToken(
                    parseString(jsonObject.get("access_token"))
            );
        }

        return null;
    }
}
