/*
 * Builds a request URL by appending a fixed query to the base URL, then any extra key-value pairs.
 */
package network;

import android.util.Pair;

import api.RequestParams;

/**
 * Request URL builder. Creates the request url from the request params.
 */

public class RequestUrlBuilder implements Encoder<RequestParams> {

    @Override
    public String encode(RequestParams requestParams) {
        StringBuilder builder = new StringBuilder(requestParams.getBaseUrl());

        builder.append("?");
        builder.append("framesid").append("=").append(requestParams.getFramesId());
        builder.append("&");
        builder.append("type").append("=").append(requestParams.getType());
        builder.append("&");
        builder.append("enc").append("=").append("utf8");
        // Null extras add nothing; otherwise each pair is appended as given, in iteration order,
        // so base B, frames id 5, type x and one pair (k, v) give
        // B?framesid=5&type=x&enc=utf8&k=v.
        if (requestParams.getExtras() != null) {
            for (Pair<String, String> pair : requestParams.getExtras()) {
                builder.append("&");
                builder.append(pair.first).append("=").append(pair.second);
            }
        }

        return builder.toString();
    }

}
