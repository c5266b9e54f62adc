package network;

import config.RequestConfig;
import parser.PostParser;

/**
 * Runs a request and reports the parsed result to the callback.
 */

public interface RequestRunner {

    /**
     * Loads requestUrl, parses the body with parser and reports to callback.
     */
    void execute(
            String requestUrl,
            RequestConfig requestConfig,
            PostParser parser,
            LoadCallback callback
    );

}
