/*
 * Generic JSON-RPC response envelope that Jackson and Gson both map under the same keys; only the
 * typed result is exposed through a getter.
 */
package by.dalviria.shared.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.google.gson.annotations.SerializedName;

public class JsonRpcResponse<T> {
    @JsonProperty("jsonrpc")
    @SerializedName("jsonrpc")
    protected String version;
    @JsonProperty("id")
    @SerializedName("id")
    protected int id;
    @JsonProperty("result")
    @SerializedName("result")
    protected T result;

    public T getResult() {
        return result;
    }
}
