/*
 * Reshapes a news page: the first element whose class ends in b-article gets the given scripts, is
 * wrapped in link-block, content and outer webview divs with an init script added inside, and
 * becomes the only body child. Time fields are then restamped.
 */
package article

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import io.reactivex.functions.Function
import java.util.Locale

class NewsArticleProcessor(private val scripts: List<String>) : Function<String, String> {

    override fun apply(input: String): String {
        val doc = Jsoup.parse(input)
        val element = doc.select("div[class\$=b-article]").first()
        if (element != null) {
            for (script in scripts) {
                element.append(script)
            }
            val bodyElement = doc.body().empty()
            // wrap returns the element itself, so parent() is needed to reach the new wrapper.
            val linkDiv = element.wrap("<div class=\"link-block\"></div>").parent()
            val contentDiv = linkDiv?.wrap("<div class=\"content\" style=\"padding-top: 0px\"></div>")?.parent()
            val scriptInitElement: Element? = contentDiv?.append("<script>runCore.init_article(\"http:\\/\\/news.portal.example\\/\",{\"base\":\"http:\\/\\/www.portal.example\\/\",\"container\":\"#article_body\",\"mode\":\"smart\"});</script>")
            // append returned contentDiv, so this wraps contentDiv, not the script.
            val wrapDiv = scriptInitElement?.wrap("<div class=\"outer webview\"></div>")?.parent()
            bodyElement.appendChild(wrapDiv as Node)
        }
        var result = doc.toString()
        val time = java.lang.String.format(Locale.getDefault(), "time:%d,", System.currentTimeMillis() / 1000)
        result = Regex("(time:)(\\d*)[,]").replace(result, time)
        return result
    }

    companion object
}
