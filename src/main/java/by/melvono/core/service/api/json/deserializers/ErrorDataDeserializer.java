package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.comments.ErrorData;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class ErrorDataDeserializer extends BaseDeserializer<ErrorData> {
    @Override
    public ErrorData deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();

            return new ErrorData(
                    parseString(jsonObject.v("link"))
            );
        }

        return null;
    }
}
