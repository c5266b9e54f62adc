/*
 * Builds a VendorRecommendedNews from a news JSON object with localized titles, two image URLs,
 * flags, counters and two values read from a nested addParams object. It relies on the parsing and
 * label helpers inherited from AbstractNewsItemDeserializer, and gives null when the input is not
 * a JSON object.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.news.VendorRecommendedNews;
import by.melvono.core.service.api.json.deserilizers.AbstractNewsItemDeserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class VendorRecommendedNewsDeserializer extends AbstractNewsItemDeserializer<VendorRecommendedNews> {

    /**
     * Reads one string field from the addParams object. It returns null when addParams is absent
     * or is not an object, so a missing block gives null click and view values rather than an
     * error.
     */
    private String getAddParam(final JsonElement jsonElement, final String name) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            return parseString(jsonObject.get(name));
        }
        return null;
    }

    @Override
    public VendorRecommendedNews deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (!json.isJsonObject()) {
            return null;
        }
        final JsonObject jsonObject = json.getAsJsonObject();
        // Arguments are positional against the VendorRecommendedNews constructor. The twelfth is
        // always the literal false, not a value read from JSON, and the title object is read once
        // each for "rus" and "bel".
        return new VendorRecommendedNews(
                parseLocalizedString(jsonObject.get("title"), "rus"),
                parseLocalizedString(jsonObject.get("title"), "bel"),
                parseString(jsonObject.get("frontImageUrlSize1")),
                parseString(jsonObject.get("frontImageUrlSize2")),
                parseInt(jsonObject.get("id")),
                parseBoolean(jsonObject.get("isPhoto")),
                parseLong(jsonObject.get("pubDate")),
                parseBoolean(jsonObject.get("isVideo")),
                parseInt(jsonObject.get("region")),
                parseBoolean(jsonObject.get("isInfographic")),
                parseInt(jsonObject.get("categoryId")),
                false,
                parseInt(jsonObject.get("is_advert")),
                parseInt(jsonObject.get("is_geo")),
                parseInt(jsonObject.get("position")),
                parseInt(jsonObject.get("is_image")),
                getLabel(context, jsonObject),
                getAddParam(jsonObject.get("addParams"), "clickUrl"),
                getAddParam(jsonObject.get("addParams"), "viewPxl"),
                parseInt(jsonObject.get("views")));
    }
}
