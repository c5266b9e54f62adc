package by.melvono.core.service.api.json.deserializers;

import billing.Purchase;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class PurchaseDeserializer extends BaseDeserializer<Purchase> {
    @Override
    public Purchase deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) {
            return null;
        }

        o_2 jsonObject = json.f();

        return new Purchase(
                parseString(jsonObject.v("productId")),
                parseLocalizedString(jsonObject.v("description")),
                parseLong(jsonObject.v("price_amount_micros")),
                parseLocalizedString(jsonObject.v("price")),
                json.j()
        );
    }
}
