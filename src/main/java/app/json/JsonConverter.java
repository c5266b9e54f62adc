/*
 * Contract for turning a JsonRequest into a JSONObject, with a boolean flag passed through.
 */
package app.json;

import org.json.JSONObject;

import requests.JsonRequest;

public interface JsonConverter {
    JSONObject buildJson(JsonRequest jsonRequest, boolean flag);
}
