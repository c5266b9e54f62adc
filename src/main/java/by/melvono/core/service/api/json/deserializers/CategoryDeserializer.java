package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.categories.Category;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class CategoryDeserializer extends BaseDeserializer<Category> {
    @Override
    public Category deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) {
            throw new JsonParseException("can't parse as object: " + json);
        } else {
            o_2 jsonObject = json.f();

            return new Category(
                    parseInt(jsonObject.v("categoryId")),
                    parseLocalizedString(jsonObject.v("name"), "rus"),
                    parseLocalizedString(jsonObject.v("name"), "bel"),
                    parseLocalizedString(jsonObject.v("description"), "rus"),
                    parseLocalizedString(jsonObject.v("description"), "bel"),
                    parseString(jsonObject.v("image"))
            );
        }
    }
}
