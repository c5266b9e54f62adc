package by.dalviria.shared.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import serialization.SerializedKey;

/**
 * Both annotations name each field, so Jackson and the SerializedKey mapper bind the same JSON
 * keys.
 */
public class JsonRpcResponse<T> {
    @JsonProperty("jsonrpc")
    @SerializedKey("jsonrpc")
    protected String version;
    @JsonProperty("id")
    @SerializedKey("id")
    protected int id;
    @JsonProperty("result")
    @SerializedKey("result")
    protected T result;

    public T getResult() {
        return result;
    }
}
