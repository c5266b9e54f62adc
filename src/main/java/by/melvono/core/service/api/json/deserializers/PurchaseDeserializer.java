/*
 * Turns a store product object into a Purchase holding the product id, description, price in
 * micros as a long, displayed price, and the raw JSON text.
 */
package by.melvono.core.service.api.json.deserializers;

import model.Purchase;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PurchaseDeserializer extends BaseResultParser<Purchase> {
    @Override
    public Purchase deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }

        JsonObject jsonObject = json.getAsJsonObject();

        // json.toString() keeps the whole source object as JSON text, so fields not mapped here
        // still travel with the Purchase. This file uses the one-argument parseLocalizedString,
        // not the locale-keyed form used elsewhere.
        return new Purchase(
                parseString(jsonObject.get("productId")),
                parseLocalizedString(jsonObject.get("description")),
                parseLong(jsonObject.get("price_amount_micros")),
                parseLocalizedString(jsonObject.get("price")),
                json.toString()
        );
    }
}
