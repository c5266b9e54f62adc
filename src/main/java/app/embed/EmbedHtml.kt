/*
 * Produces HTML and JavaScript snippets for embedding media in an article page: a sized
 * placeholder div for a Playerjs player, the script that creates the player inside it,
 * tap-to-reveal content buttons and image tags. The placeholder and the script must be given the
 * same id, because the script looks up the element whose id is "player" plus that id. Widths come
 * from the application's display metrics in density-independent pixels, less a 32 margin.
 */
package app.embed

import app.display.DisplayUtils
import by.melvono.core.data.article.Image
import by.dalviria.android.app.BaseApplication

object EmbedHtml {
    @JvmStatic
    fun playerHtml(data: PlayerData): String {
        val dm = DisplayUtils.getDisplayMetrics(BaseApplication.getInstance())
        // The width is the screen width in dp less 32: 1080 px at density 3.0 gives 360 - 32 =
        // 328.
        val w = (dm.widthPixels / dm.density - 32).toInt()

        return this.placeholderHtml(data.id, w, data.height) +
                "<script>" + this.playerScript(data.id, data.url) + "</script>"
    }

    @JvmStatic
    fun playerScript(id: String, url: String, poster: String = ""): String {
        val jsId = jsString(id)
        val jsUrl = jsString(url)
        return "\n" +
                "        var playerJs = new Playerjs({id:\"player$jsId\"," +
                "file:\"$jsUrl\"" +
                (if (poster.isNotEmpty()) ",poster:\"${jsString(poster)}\"" else "") +
                "});\n" +
                "        document.getElementById(\"player$jsId\").addEventListener(\"init\"," +
                "configurePlayerJs(playerJs, \"player$jsId\", \"$jsUrl\"));\n" +
                "    "
    }

    /**
     * U+2028 and U+2029 are escaped because older JavaScript engines treat them as line breaks
     * inside string literals.
     */
    private fun jsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003c")
                '>' -> sb.append("\\u003e")
                '&' -> sb.append("\\u0026")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun htmlAttr(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun placeholderHtml(id: String, width: Int, height: Int): String {
        val attrId = htmlAttr(id)
        return "<center>" +
                "<div style=\"position: relative;z-index: 0;display: inline-block;\">" +
                "<div id=\"player$attrId\" " +
                "style=\"width:${width}px;" +
                "height:${height}px;" +
                "position: relative;z-index: 0;\">" +
                "</div>" +
                "<div id=\"player${attrId}hover\" " +
                "style=\"position:absolute;left:0;right:0;bottom:0;" +
                "top:0;background:#ccc;z-index:1;opacity:0.0\"" +
                "></div>" +
                "</div>" +
                "</center>"
    }

    @JvmStatic
    fun showContentButton(id: String, clickUrl: String, replacementHtml: String, onClick: String = "", contentType: MediaType): String {
        // replacementHtml is placed inside single quotes, and onClick runs after showContent. For
        // video this means the placeholder is in the page before the player script looks it up.
        return """
        <script>
            function on${id}clicked(element) {
                showContent(element, '$replacementHtml');
                $onClick
            }
            function open${id}Url() {
                location.href="$clickUrl";
            }
        </script>
        <center>
            <div id="$id" class="show_content_button" onClick="on${id}clicked(this);"  >
                <img class="show_content_icon" src="${contentType.icon}"/>
                <span class="show_content_text">${contentType.label}</span>
            </div>
        </center>
    """.trimIndent()
    }

    @JvmStatic
    fun contentButton(id: String, clickUrl: String, replacementHtml: String, contentType: MediaType): String {
        return showContentButton(id, clickUrl, replacementHtml, contentType = contentType)
    }

    @JvmStatic
    fun imageTag(id: String, url: String, onClick: String = "fullImage(this);"): String {
        return "<img id=\"$id\" src=\"$url\" onclick=\"$onClick\" />"
    }


    @JvmStatic
    fun imageHtml(id: String, url: String): String {
        return imageTag(id, url)
    }

    @JvmStatic
    fun videoHtml(video: Image, id: String, inlineContent: Boolean): String {
        val d = DisplayUtils.getDisplayMetrics(BaseApplication.getInstance())
        val width = (d.widthPixels / d.density - 32).toInt()
        // The height is 9/16 of the full screen width in dp less 20, so 360 dp gives 202.5 - 20,
        // which is truncated to 182.
        val height = (d.widthPixels / d.density * 9 / 16 - 20).toInt()
        val playerHtml = EmbedHtml.placeholderHtml(video.id.toString(), width, height)
        val playerScript = EmbedHtml.playerScript(video.id.toString(), video.video,
                video.url)
        return when {
            inlineContent -> playerHtml +
                    "<script>" + playerScript + "</script>"
            else -> EmbedHtml.showContentButton("_$id", "",
                    playerHtml, playerScript, MediaType.VIDEO)

        }


    }
}
