/*
 * Extends the JSON-RPC envelope with a typed params payload, written under "params" next to id,
 * jsonrpc and method.
 */
package jsonrpc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatisticsRequestWrapper<Data> extends JsonRpcRequest {

   @com.google.gson.annotations.SerializedName("params")
   @JsonProperty("params")
   private final Data params;

   public StatisticsRequestWrapper(String method, Data data) {
      super(method);
      this.params = data;
   }

}
