/*
 * Builds the HTML header block shown above an article: linked author avatars, then the title with
 * a hidden comment badge, then one or two date lines, then a " / "-joined author line, all
 * appended in that order to one StringBuilder. The date and author lines use the theme's secondary
 * text colour, which is resolved once per call. render is the only entry point and keeps no state
 * between calls.
 */
package app.embed

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import androidx.core.content.ContextCompat
import common.AppContextProvider
import app.text.Strings
import by.melvono.core.data.article.Article
import by.melvono.core.utils.Utils
import by.dalviria.android.R
import java.util.ArrayList

class ArticleInfoHtml {
    companion object Builder {
        fun render(context: Context, article: Article, language : String): String {
            val newsAuthorsBuilder = StringBuilder()
            // Only authors with a non-empty image get an avatar link. The orElse fallback is an
            // empty list, and when it applies this loop adds nothing.
            for (author in AppContextProvider.ofNullable(article.authors).orElse(ArrayList())) {
                val imageUrl = author.image
                if (!TextUtils.isEmpty(imageUrl)) {
                    newsAuthorsBuilder.append("<a href= \"" + author.url + "\" > <img src=\"" + imageUrl + "\" alt=\"" + author.name + "\" /> </a>")
                }
            }
            val title = "<div class=\"m_header\">\n" +
                    "            <h1>" +
                    (if (Strings.areEqual("ru", language)) {
                        article.getTitle();
                    } else {
                        if (!article.getTitleBel().isEmpty()) article.getTitleBel() else article.getTitle();
                    }) +
                    "</h1>" +
                    "<span class=\"b-comment_badge\" style=\"display:none\">" +
                    "<span><a href=\"\" target=\"_blank\" itemprop=\"discussionUrl\" onClick=\"showComments();\">" +
                    "<span itemprop=\"commentCount\"></span></a></span></span>\n" +
                    "            </div>"
            newsAuthorsBuilder.append(title)
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.tutSecondaryTextColor, typedValue, true)
            // Masking with 0xffffff drops the alpha byte, so 0xFF336699 becomes 0x336699 and is
            // written as "#336699".
            val secondaryColor = ContextCompat.getColor(context, typedValue.resourceId) and 0xffffff
            // CSS colour needs all six hex digits
            val hexColorString = "#" + String.format("%06x", secondaryColor)

            // An article edited after publishing gets two lines, labelled with the wrote and
            // update strings. Otherwise it shows a single unlabelled published date.
            if (article.updated > article.published) {
                newsAuthorsBuilder.append(("<div style=\"color: " + hexColorString + "; font:0.8em Verdana,Geneva,Arial,Helvetica,sans-serif; padding-bottom: 5pt;\"> " + Utils.getNewsDate(article.published, context.resources, context.getString(R.string.action_wrote)) + " <br /></div>\n" +
                        "                    <div style=\"color: " + hexColorString + "; font:0.8em Verdana,Geneva,Arial,Helvetica,sans-serif; padding-bottom: 5pt;\"> " + Utils.getNewsDate(article.updated, context.resources, context.getString(R.string.action_update)) + " <br /> </div>\n" +
                        "                ").trimMargin())
            } else {
                newsAuthorsBuilder.append("<div style=\"color: " + hexColorString + "; font:0.8em Verdana,Geneva,Arial,Helvetica,sans-serif; padding-bottom: 5pt;\"> " + Utils.getNewsDate(article.published, context.resources) + " <br /></div>")
            }

            var authorName = ""
            for (author in AppContextProvider.ofNullable(article.authors).orElse(ArrayList())) {
                if (!TextUtils.isEmpty(author.name)) {
                    // The separator is added only when a name is already present, so the names A,
                    // empty, B give "A / B".
                    if (!TextUtils.isEmpty(authorName)) {
                        authorName += (" / ")
                    }
                    authorName += (author.name)
                }
            }

            if (!TextUtils.isEmpty(authorName))
                newsAuthorsBuilder.append("<div style=\"color: " + hexColorString + "; font:0.8em Verdana,Geneva,Arial,Helvetica,sans-serif; padding-bottom: 4pt;\"> " + authorName + " <br /></div>")
            return newsAuthorsBuilder.toString();
        }
    }
}
