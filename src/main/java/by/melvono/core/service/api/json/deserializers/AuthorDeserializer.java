package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.Author;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class AuthorDeserializer extends BaseDeserializer<Author> {
    @Override
    public Author deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();
            return new Author(
                    parseString(jsonObject.v("name")),
                    parseString(jsonObject.v("url")),
                    parseString(jsonObject.v("authorImage"))
            );
        }

        return null;
    }
}
