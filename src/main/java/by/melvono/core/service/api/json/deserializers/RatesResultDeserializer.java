/*
 * Maps an exchange-rate object to a RatesResult: the "name" and "toCurrencyCode" strings, an
 * integer "amount", and the "rateOfExchange" and "changeValue" doubles. Non-object input returns
 * null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.rates.RatesResult;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RatesResultDeserializer extends BaseResultParser<RatesResult> {
    @Override
    public RatesResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();

            // The two doubles are adjacent and of the same type, so swapping them would compile
            // but exchange the rate with its change.
            return new RatesResult(
                    parseString(jsonObject.get("name")),
                    parseString(jsonObject.get("toCurrencyCode")),
                    parseInt(jsonObject.get("amount")),
                    parseDouble(jsonObject.get("rateOfExchange")),
                    parseDouble(jsonObject.get("changeValue"))

            );
        }

        return null;
    }
}
