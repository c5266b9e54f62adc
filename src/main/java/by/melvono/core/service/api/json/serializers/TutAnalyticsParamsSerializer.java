/*
 * Serializes TutAnalyticsParams by adding its news ids as a "newsId" array to the object built by
 * NewsBaseSerializer.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.analytics.TutAnalyticsParams;

import java.lang.reflect.Type;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

public class TutAnalyticsParamsSerializer extends NewsBaseSerializer<TutAnalyticsParams> {

	@Override
	public JsonElement serialize(TutAnalyticsParams src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = super.serialize(src, typeOfSrc, context).getAsJsonObject();

		JsonArray idArray = new JsonArray();
		// Ids stay numeric here: 5 and 9 become [5,9]. SearchParamsSerializer instead writes its
		// ids as strings.
		for (Integer id : src.getNewsIds()) {
			idArray.add(id);
		}

		json.add("newsId", idArray);

		return json;
	}
}
