/*
 * Turns a JSON weather object into a Weather value, or gives null for null or non-object input.
 */
package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.weather.Weather;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import jsonrpc.BaseResultParser;

public class WeatherDeserializer extends BaseResultParser<Weather> {

    @Override
    public Weather deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            // Only the current temperature is numeric. Humidity, pressure and the condition text
            // are kept as strings, and the icon URL is read from the weather_image_v2 field.
            final int temperature = parseInt(jsonObject.get("temperatureNow"));
            final String humidity =  parseString(jsonObject.get("humidity"));
            final String pressure = parseString(jsonObject.get("pressure"));
            final String weather = parseString(jsonObject.get("weather"));
            final String city = parseString(jsonObject.get("city"));
            final String iconUrl = parseString(jsonObject.get("weather_image_v2"));
            return new Weather(temperature, humidity, pressure, weather, city, iconUrl);
        }
        return null;
    }


}
