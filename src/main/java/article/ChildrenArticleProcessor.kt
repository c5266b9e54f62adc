/*
 * Rebuilds fetched article HTML for display: the content block gets the article's scripts, the
 * head gets a theme-dependent stylesheet and a showComments function, and the body becomes
 * rendered article info followed by that block. Time fields are then restamped.
 */
package article

import android.content.Context
import annotations.AnnotationNames
import app.embed.ArticleInfoHtml
import app.embed.CommentsJsBridge
import by.melvono.core.data.article.Article
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import io.reactivex.functions.Function
import java.util.Locale

class ChildrenArticleProcessor constructor(private val context: Context, private val article: Article, private val language: String) : Function<String, String> {

    override fun apply(input: String): String {
        val doc: Document = Jsoup.parse(input)
        // Only the first match counts; without one, all rewriting is skipped and just the time
        // fields change.
        val contentElement: Element? = doc.select("div.news-one>div.news-one-data").first()
        if (contentElement != null) {
            for (script in article.scripts) {
                contentElement.append(script)
            }
            val headElement = doc.head()
            val stylesheet = if (BaseApplication.getInstance().themeResId == R.style.Theme_NewsTutBy_Dark)
                "file:///android_asset/rebenok_article_dark.css"
            else
                "file:///android_asset/rebenok_article.css"
            // append returns the head itself, so the script below also lands in the head.
            val cssElement: Element = headElement.append("<link href=\"$stylesheet \" type=\"text/css\" rel=\"stylesheet\"/>")
            cssElement.append("<script>function showComments(){" + AnnotationNames.readName(CommentsJsBridge::class.java) + ".showComments();};</script>")
            val bodyElement = doc.body()
            // empty() detaches the original content, and appendChild then re-attaches that block
            // after the rendered info.
            val headerElement: Element = bodyElement.empty().append(ArticleInfoHtml.render(context, article, language))
            headerElement.appendChild(contentElement)
        }
        var result = doc.toString()
        // For example, 5250 ms gives time:5, which then replaces each time:<digits>, match.
        val time = java.lang.String.format(Locale.getDefault(), "time:%d,", System.currentTimeMillis() / 1000)
        result = Regex("(time:)(\\d*)[,]").replace(result, time)
        return result
    }
}
