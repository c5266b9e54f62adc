/*
 * Serializes GcmIdentParams as the base ver field, then imei, registration_id, provider_id,
 * platform and project as plain properties, and a nested device-info value.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.messaging.GcmIdentParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GcmIdentParamsSerializer extends NewsBaseSerializer<GcmIdentParams> {

    @Override
    public JsonElement serialize(final GcmIdentParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        jsonBase.addProperty("imei", data.getImei());
        jsonBase.addProperty("registration_id", data.getRegistrationId());
        jsonBase.addProperty("provider_id", data.getProviderId());
        jsonBase.addProperty("platform", data.getPlatform());
        jsonBase.addProperty("project", data.getProject());
        // The device info goes through the Gson context, so the serializer registered for its type
        // shapes the nested value. This key uses a hyphen, while the keys above use underscores.
        jsonBase.add("device-info", context.serialize(data.getDeviceInfo()));
        return jsonBase;
    }
}
