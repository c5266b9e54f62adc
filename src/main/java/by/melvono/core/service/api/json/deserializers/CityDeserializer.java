package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.city.City;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class CityDeserializer extends BaseDeserializer<City> {
    @Override
    public City deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) return null;

        o_2 jsonObject = json.f();

        return new City(
                parseInt(jsonObject.v("id")),
                parseInt(jsonObject.v("w_id")),
                parseLocalizedString(jsonObject.v("name"), "rus"),
                parseLocalizedString(jsonObject.v("name"), "bel")
        );
    }
}
