package network;

import api.ResponseData;

/**
 * Content loading callback.
 */

public interface LoadCallback {

    /**
     * Called with the parsed response data.
     */
    void onSuccess(ResponseData responseData);

    /**
     * Called when loading or parsing fails; no details given.
     */
    void onFailure();

}
