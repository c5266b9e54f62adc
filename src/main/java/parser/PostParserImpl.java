/*
 * Places the HTML as the body of an AdSettings typed utf-8 text/html and runs it through
 * AdResponseValidator. The validated response comes back wrapped, or an empty result when
 * validation throws JsonParseException.
 */
package parser;

import app.ads.config.AdResponseValidator;

import model.AdResponse;
import model.AdSettings;

import common.AppContextProvider;

public final class PostParserImpl implements PostParser {

	/**
	 * Set in the instance initializer, so each parser has its own validator.
	 */
	public final AdResponseValidator converter;

	{
		converter = new AdResponseValidator();
	}

	@Override
	public AppContextProvider<AdResponse> parse(String html) {
		try {
			final AdResponse response = converter.validate(new AdResponse(new AdSettings("utf-8", "text/html", html, 0, 0, 0, 0)));
			return AppContextProvider.of(response);
		} catch (com.google.gson.JsonParseException e) {
		}
		// Reached only when validation throws JsonParseException; other exceptions propagate.
		return AppContextProvider.empty();
	}

}
