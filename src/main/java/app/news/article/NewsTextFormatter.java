/*
 * Prepares article texts for display: titles are parsed as HTML in the reader's language, and view
 * counts are shown as plain numbers.
 */
package app.news.article;

import android.content.Context;
import android.text.TextUtils;

import by.melvono.core.data.Language;
import by.melvono.core.utils.HtmlCompat;
import news.fragment.NewsItem2;

public class NewsTextFormatter {

    public static CharSequence formatTitle(Context context, NewsItem2 newsItem, Language language) {
        // Any language but Russian uses the localized title when it is non-empty; otherwise the
        // main title is used.
        if (language != Language.RUSSIAN && !TextUtils.isEmpty(newsItem.getLocalizedTitle())) {
            return HtmlCompat.fromHtml(newsItem.getLocalizedTitle());
        }
        return HtmlCompat.fromHtml(newsItem.getTitle());
    }

    public static CharSequence formatViews(NewsItem2 newsItem) {
        return String.valueOf(newsItem.getViewsCount());
    }
}
