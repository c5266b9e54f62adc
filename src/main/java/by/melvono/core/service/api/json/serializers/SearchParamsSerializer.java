/*
 * Serializes SearchParams by taking the JSON object built by NewsBaseSerializer and adding a
 * "categories" array and a "text" property.
 */
package by.melvono.core.service.api.json.serializers;

import by.melvono.core.data.search.SearchParams;

import java.lang.reflect.Type;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

public class SearchParamsSerializer extends NewsBaseSerializer<SearchParams> {

  @Override
  public JsonElement serialize(SearchParams src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject json = super.serialize(src, typeOfSrc, context).getAsJsonObject();

    // The array is always added, even when there are no categories, and each id is written as a
    // string: categories 3 and 7 become ["3","7"].
    JsonArray categories = new JsonArray();

    for(Integer category : src.getCategories()) {
      categories.add(Integer.toString(category));
    }

    json.add("categories", categories);

    json.addProperty("text", src.getText());
    return json;
  }
}
