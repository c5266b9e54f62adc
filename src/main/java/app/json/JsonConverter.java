/*
 * Contract for turning a JsonRequest into a JSONObject, with a boolean flag passed through.
 */
package app.json;

import org.json.JSONObject;

import jsonrpc.JsonRpcRequest;

public interface JsonConverter {
    JSONObject buildJson(JsonRpcRequest jsonRequest, boolean flag);
}
