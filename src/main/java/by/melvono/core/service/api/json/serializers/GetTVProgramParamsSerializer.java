/*
 * Serializes GetTVProgramParams as the base object with ver, plus id and date.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.tv.GetTVProgramParams;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class GetTVProgramParamsSerializer extends NewsBaseSerializer<GetTVProgramParams> {


    @Override
    public JsonElement serialize(final GetTVProgramParams data, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject jsonBase = super.serialize(data, typeOfSrc, context).getAsJsonObject();
        // Both values come from their getters unchanged. The id and date keys sit beside ver in
        // one flat object with no nesting.
        jsonBase.addProperty("id", data.getId());
        jsonBase.addProperty("date", data.getDate());
        return jsonBase;
    }
}
