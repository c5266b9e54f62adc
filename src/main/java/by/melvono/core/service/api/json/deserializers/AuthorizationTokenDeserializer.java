package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.auth.AuthorizationToken;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class AuthorizationTokenDeserializer extends BaseDeserializer<AuthorizationToken> {

    @Override
    public AuthorizationToken deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null) return null;

        if (json.m()) {
            o_2 jsonObject = json.f();

            return new AuthorizationToken(
                    parseString(jsonObject.v("access_token"))
            );
        }

        return null;
    }
}
