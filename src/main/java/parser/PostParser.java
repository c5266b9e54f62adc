/*
 * Parses HTML text into an AdResponse held in an AppContextProvider.
 */
package parser;

import model.AdResponse;

import common.AppContextProvider;

public interface PostParser {

	AppContextProvider<AdResponse> parse(String html);
}
