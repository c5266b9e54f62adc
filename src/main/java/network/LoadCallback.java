/*
 * Receives either a parsed ad response or a bare failure signal.
 */
package network;

import model.AdResponse;

/**
 * Content loading callback.
 */

public interface LoadCallback {

    void onSuccess(AdResponse responseData);

    void onFailure();

}
