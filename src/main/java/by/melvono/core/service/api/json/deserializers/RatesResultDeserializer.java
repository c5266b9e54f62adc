package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.rates.RatesResult;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class RatesResultDeserializer extends BaseDeserializer<RatesResult> {
    @Override
    public RatesResult deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new RatesResult(
                    parseString(jsonObject.v("name")),
                    parseString(jsonObject.v("toCurrencyCode")),
                    parseInt(jsonObject.v("amount")),
                    parseDouble(jsonObject.v("rateOfExchange")),
                    parseDouble(jsonObject.v("changeValue"))

            );
        }

        return null;
    }
}
