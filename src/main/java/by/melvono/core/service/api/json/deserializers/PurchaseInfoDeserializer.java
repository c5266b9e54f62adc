package by.melvono.core.service.api.json.deserializers;

import billing.PurchaseInfo;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class PurchaseInfoDeserializer extends BaseDeserializer<PurchaseInfo> {
    @Override
    public PurchaseInfo deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) {
            return null;
        }

        o_2 jsonObject = json.f();
        return new PurchaseInfo(parseString(jsonObject.v("id")));
    }
}
