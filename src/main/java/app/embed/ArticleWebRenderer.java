/*
 * Renders an Article into page HTML through ArticleHtmlBuilder and registers the JavaScript bridge
 * objects on the WebView under the names the page scripts call.
 */
package app.embed;

import android.content.Context;
import android.webkit.WebView;

import annotations.AnnotationNames;

import app.text.Strings;

import by.melvono.core.data.article.Article;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;

public class ArticleWebRenderer extends ArticleHtmlBuilder {

	public final WebView webView;
	public final Context context;
	/**
	 * Set by renderHtml and read by getHeaderHtml during the same build.
	 */
	public Article article;

	public ArticleWebRenderer(WebView webView, Context context, boolean interactive) {
		super(interactive);
		this.webView = webView;
		this.context = context;
	}

	@Override
	public String getHeaderHtml(String lang) {
		return ArticleInfoHtml.Builder.render(context, article, lang);
	}

	public String renderHtml(Article article, String lang) {
		// Must be stored before buildHtml, since the header is rendered from this field near the
		// end of applyMedia.
		this.article = article;
		// Only lang "ru" selects the first text and image list; any other value selects the other
		// pair.
		final boolean isRus = Strings.areEqual("ru", lang);
		String htmlText = buildHtml(
				isRus ? article.getHtmlText() : article.getHtmlTextBel(),
				lang,
				(BaseApplication.getInstance().getThemeResId() == R.style.Theme_NewsTutBy_Light) ?
						"file:///android_asset/article.css" :
						"file:///android_asset/article_dark.css",
				article.getScripts(),
				isRus ? article.getImages() : article.getImagesBel()
		);
		return htmlText;
	}

	public void setCommentsBridge(CommentsJsBridge commentsJsBridge) {
		// Uses the same annotation name as the scripts in ArticleHtmlBuilder; the WebView exposes
		// the object to pages loaded after this call.
		webView.addJavascriptInterface(commentsJsBridge, AnnotationNames.readName(CommentsJsBridge.class));
	}

	public void setImageBridge(ImageJsBridge imageJsBridge) {
		webView.addJavascriptInterface(imageJsBridge, AnnotationNames.readName(ImageJsBridge.class));
	}

	public void setVideoBridge(VideoJsBridge videoJsBridge) {
		webView.addJavascriptInterface(videoJsBridge, AnnotationNames.readName(VideoJsBridge.class));
	}

}
