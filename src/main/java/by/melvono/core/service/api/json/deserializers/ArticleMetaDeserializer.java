package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.ArticleMeta;
import by.melvono.core.data.comments.CommentsMeta;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class ArticleMetaDeserializer extends BaseDeserializer<ArticleMeta> {

    @Override
    public ArticleMeta deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            o_2 jsonObject = json.f();
            return new ArticleMeta(
                    parseLong(jsonObject.v("updateDate")),
                    (CommentsMeta) context.a(jsonObject.v("comments"), CommentsMeta.class),
                    (Map) context.a(jsonObject.v("reactions"), new TypeToken<HashMap<String, Integer>>() {
                    }.getType())
            );
        }

        return null;
    }
}
