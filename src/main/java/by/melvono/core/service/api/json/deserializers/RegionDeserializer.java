package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.city.City;
import by.melvono.core.data.city.Region;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class RegionDeserializer extends BaseDeserializer<Region> {
    @Override
    public Region deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) return null;

        o_2 jsonObject = json.f();

        return new Region(
                parseInt(jsonObject.v("id")),
                parseLocalizedString(jsonObject.v("name"), "rus"),
                parseLocalizedString(jsonObject.v("name"), "bel"),
                (Collection) context.a(jsonObject.v("items"), new TypeToken<ArrayList<City>>() {
                }.getType())
        );
    }
}
