/*
 * Serializes GetRatesParams as the base object holding ver, plus a date property taken unchanged
 * from getDate().
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.rates.GetRatesParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetRatesParamsSerializer extends NewsBaseSerializer<GetRatesParams> {

    @Override
    public JsonElement serialize(final GetRatesParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        // super.serialize builds the object that date is added to, so it must run first.
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        jsonBase.addProperty("date", data.getDate());
        return jsonBase;
    }
}
