/*
 * Fields are set once in the constructor and only read back through getters. Nothing is checked,
 * so null parts pass through as given.
 */
package api;

import android.util.Pair;

import java.util.List;

/**
 * Where an ad request goes: base url, frames id, ad type and extra query parameters.
 */
public class RequestParams {

    private final String baseUrl;
    private final String framesId;
    private final String type;
    private final List<Pair<String, String>> extras;

    public RequestParams(String baseUrl, String framesId, String type, List<Pair<String, String>> extras) {
        this.baseUrl = baseUrl;
        this.framesId = framesId;
        this.type = type;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getExtras.
        this.extras = extras;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getFramesId() {
        return framesId;
    }

    public String getType() {
        return type;
    }

    public List<Pair<String, String>> getExtras() {
        return extras;
    }
}
