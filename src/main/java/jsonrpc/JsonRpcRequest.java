/*
 * Builds the shared JSON-RPC 2.0 request envelope, mapping field names for both Gson and Jackson
 * serialization.
 */
package jsonrpc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JsonRpcRequest {
   /**
    * Static counter shared by every request; each constructor pre-increments it, so the first
    * request gets id 1, the next 2.
    */
   public static int requestCounter;

   @com.google.gson.annotations.SerializedName("id")
   @JsonProperty("id")
   private final int requestId;

   @com.google.gson.annotations.SerializedName("jsonrpc")
   @JsonProperty("jsonrpc")
   private final String version;

   @com.google.gson.annotations.SerializedName("method")
   @JsonProperty("method")
   private final String methodName;

   public JsonRpcRequest(String methodName) {
      this.requestId = ++requestCounter;
      this.version = "2.0";
      this.methodName = methodName;
   }

}
