/*
 * Builds an Article from one article JSON object. It reads each field by key through the
 * BaseResultParser helpers and passes the nested author, image and related-news arrays to the Gson
 * context for element parsing. Localized members are read once under "rus" and once under "bel".
 * Input that is not a JSON object yields null.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.Author;
import by.melvono.core.data.article.Image;
import by.melvono.core.data.article.RelativeNews;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ArticleDeserializer extends BaseResultParser<Article> {

    @Override
    public Article deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            // Both stay null unless a "css" member exists and is itself an object. A string, array
            // or primitive under "css" is ignored rather than parsed.
            String customCssOriginal = null, customCssDark = null;
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement cssElement = jsonObject.get("css");

            if (cssElement != null && cssElement.isJsonObject()) {
                JsonObject cssObject = cssElement.getAsJsonObject();
                customCssOriginal = parseString(cssObject.get("original"));
                customCssDark = parseString(cssObject.get("dark"));
            }

            // Argument order must match the Article constructor exactly, because several
            // neighbours share a type. The "pubDate" and "iUpdateTime" longs, the "rubricid",
            // "commentCount" and "valid" ints, and the four strings from "extLink" to "threadId"
            // would all swap silently if reordered. "htmlText", "title" and "images" are each read
            // twice, once per locale key.
            return new Article(
                    parseLocalizedString(jsonObject.get("htmlText"), "rus"),
                    parseLocalizedString(jsonObject.get("htmlText"), "bel"),
                    parseLocalizedString(jsonObject.get("title"), "rus"),
                    parseLocalizedString(jsonObject.get("title"), "bel"),
                    parseArray(context, jsonObject.get("author"), Author.class),
                    parseLong(jsonObject.get("pubDate")),
                    parseLong(jsonObject.get("iUpdateTime")),
                    parseInt(jsonObject.get("rubricid")),
                    parseLocalizedArray(context, jsonObject.get("images"), Image.class,
                            "rus"),
                    parseLocalizedArray(context, jsonObject.get("images"), Image.class,
                            "bel"),
                    parseInt(jsonObject.get("commentCount")),
                    parseArray(context, jsonObject.get("relativeNews"), RelativeNews.class),
                    parseString(jsonObject.get("extLink")),
                    parseString(jsonObject.get("shortUrl")),
                    parseString(jsonObject.get("canonicalUrl")),
                    parseString(jsonObject.get("threadId")),
                    parseInt(jsonObject.get("valid")),
                    customCssOriginal, customCssDark, parseArray(context, jsonObject.get("scripts"), String.class)
            );
        }

        return null;
    }
}
