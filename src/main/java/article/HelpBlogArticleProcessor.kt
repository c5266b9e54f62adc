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

class HelpBlogArticleProcessor(private val context: Context, private val article: Article, private val language: String) : Function<String, String> {

    override fun apply(input: String): String {
        var html = input
        html = html.replace("http://", "https://")
        val doc: Document = Jsoup.parse(html)
        // Without a match, the upgraded HTML passes through with only its time fields restamped.
        val contentElement: Element? = doc.select("div[id=content]>div.post>div.entry").first()
        if (contentElement != null) {
            for (script in article.scripts) {
                contentElement.append(script)
            }
            val headElement = doc.head()
            val stylesheet = if (BaseApplication.getInstance().themeResId == R.style.Theme_NewsTutBy_Dark)
                "file:///android_asset/helpblog_article_dark.css"
            else
                "file:///android_asset/helpblog_article.css"
            // The returned element is the head, so the script is appended there too.
            val cssElement: Element = headElement.append("<link href=\"$stylesheet \" type=\"text/css\" rel=\"stylesheet\"/>")
            cssElement.append("<script>function showComments(){" + AnnotationNames.readName(CommentsJsBridge::class.java) + ".showComments();};</script>")
            val bodyElement = doc.body()
            // empty() detaches the entry block, which appendChild then moves after the rendered
            // info.
            val headerElement: Element = bodyElement.empty().append(ArticleInfoHtml.render(context, article, language))
            headerElement.appendChild(contentElement)
        }
        var result = doc.toString()
        val time = java.lang.String.format(Locale.getDefault(), "time:%d,", System.currentTimeMillis() / 1000)
        result = Regex("(time:)(\\d*)[,]").replace(result, time)
        return result
    }
}
