package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.Author;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.article.RelativeNews;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class ArticleDeserializer extends BaseDeserializer<Article> {

    @Override
    public Article deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json.m()) {
            String customCssOriginal = null, customCssDark = null;
            o_2 jsonObject = json.f();
            l_2 cssElement = jsonObject.v("css");

            if (cssElement != null && cssElement.m()) {
                o_2 cssObject = cssElement.f();
                customCssOriginal = parseString(cssObject.v("original"));
                customCssDark = parseString(cssObject.v("dark"));
            }

            return new Article(
                    parseLocalizedString(jsonObject.v("htmlText"), "rus"),
                    parseLocalizedString(jsonObject.v("htmlText"), "bel"),
                    parseLocalizedString(jsonObject.v("title"), "rus"),
                    parseLocalizedString(jsonObject.v("title"), "bel"),
                    parseArray(context, jsonObject.v("author"), Author.class),
                    parseLong(jsonObject.v("pubDate")),
                    parseLong(jsonObject.v("iUpdateTime")),
                    parseInt(jsonObject.v("rubricid")),
                    parseLocalizedArray(context, jsonObject.v("images"), Image.class,
                            "rus"),
                    parseLocalizedArray(context, jsonObject.v("images"), Image.class,
                            "bel"),
                    parseInt(jsonObject.v("commentCount")),
                    parseArray(context, jsonObject.v("relativeNews"), RelativeNews.class),
                    parseString(jsonObject.v("extLink")),
                    parseString(jsonObject.v("shortUrl")),
                    parseString(jsonObject.v("canonicalUrl")),
                    parseString(jsonObject.v("threadId")),
                    parseInt(jsonObject.v("valid")),
                    customCssOriginal, customCssDark, parseArray(context, jsonObject.v("scripts"), String.class)
            );
        }

        return null;
    }
}
