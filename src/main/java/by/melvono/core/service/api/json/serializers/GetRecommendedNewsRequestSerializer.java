/*
 * Serializes GetRecommendedNewsRequest as the base object with ver, plus vendor, user mark, URL,
 * client IP and user agent fields.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.news.GetRecommendedNewsRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetRecommendedNewsRequestSerializer extends NewsBaseSerializer<GetRecommendedNewsRequest> {

    @Override
    public JsonElement serialize(final GetRecommendedNewsRequest data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        // The JSON keys differ from the getter names: the vendor goes out as ven, the user id as
        // USERMARK in capitals, the IP as client_ip and the user agent as client_ua.
        jsonBase.addProperty("ven", data.getVendor());
        jsonBase.addProperty("USERMARK", data.getUserId());
        jsonBase.addProperty("url", data.getUrl());
        jsonBase.addProperty("client_ip", data.getIp());
        jsonBase.addProperty("client_ua", data.getUserAgent());
        return jsonBase;
    }
}
