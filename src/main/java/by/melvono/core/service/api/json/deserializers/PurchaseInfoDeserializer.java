package by.melvono.core.service.api.json.deserializers;

import billing.PurchaseInfo;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PurchaseInfoDeserializer extends BaseDeserializer<PurchaseInfo> {
    @Override
    public PurchaseInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }

        JsonObject jsonObject = json.getAsJsonObject();
        return new PurchaseInfo(parseString(jsonObject.get("id")));
    }
}
