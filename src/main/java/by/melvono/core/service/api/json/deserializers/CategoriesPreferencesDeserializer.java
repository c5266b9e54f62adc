package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.preferences.CategoriesPreferences;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;

public class CategoriesPreferencesDeserializer extends BaseDeserializer<CategoriesPreferences> {
    @Override
    public CategoriesPreferences deserialize(l_2 json, Type typeOfT, j_2 context) {
        return new CategoriesPreferences(
                parseArray(context, json, Integer.class)
        );
    }
}
