/*
 * Reads only the "id" string of a purchase-info object into a PurchaseInfo. A null or non-object
 * element gives null, and every other member is ignored.
 */
package by.melvono.core.service.api.json.deserializers;

import model.PurchaseInfo;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PurchaseInfoDeserializer extends BaseResultParser<PurchaseInfo> {
    @Override
    public PurchaseInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }

        JsonObject jsonObject = json.getAsJsonObject();
        return new PurchaseInfo(parseString(jsonObject.get("id")));
    }
}
