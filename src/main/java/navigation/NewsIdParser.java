/*
 * Extracts a news id from a URL, giving an empty result for a null or non-matching URL.
 */
package navigation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.AppContextProvider;

public class NewsIdParser {

    private static final Pattern NEWS_ID = Pattern.compile("/(\\d+)\\.html");

    public static AppContextProvider<Integer> parse(String url) {
        if (url == null) {
            return AppContextProvider.empty();
        }
        Matcher matcher = NEWS_ID.matcher(url);
        // The first match wins: '/a/123.html?x' gives 123, and digits beyond int range make
        // valueOf throw.
        return matcher.find() ? AppContextProvider.of(Integer.valueOf(matcher.group(1))) : AppContextProvider.<Integer>empty();
    }
}
