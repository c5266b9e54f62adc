/*
 * Turns an article's HTML fragment into a full page for a WebView. buildHtml runs normalizeTables
 * and then applyMedia, which makes three regex passes over the text: linked images, then bare
 * images, then audio embeds. Each item found in the image list, or parsed as player data, is
 * swapped for markup from EmbedHtml. Player scripts go at the start of the body only when a video
 * or audio item was replaced. The result is wrapped in headHtml and the subclass's header;
 * headHtml's bridge scripts call the objects ArticleWebRenderer registers under the same
 * annotation names.
 */
package app.embed;

import android.text.TextUtils;

import annotations.AnnotationNames;

import app.logging.ErrorReporter;
import app.text.Log2;
import app.text.Strings;

import by.melvono.core.data.article.Image;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ArticleHtmlBuilder {

	/**
	 * Defines fullImage(element), which passes the element's src to the object registered under
	 * ImageJsBridge's annotation name. ArticleWebRenderer.setImageBridge reads the name from the
	 * same class, so both sides use one name.
	 */
	public static final String fullImageScript =
			"\n<script>" +
					"function fullImage(element){"
					+ AnnotationNames.readName(ImageJsBridge.class)
					+ ".click(element.getAttribute(\"src\"));" +
					"};" +
					"</script>\n\r";

	/**
	 * Forwards player events to the VideoJsBridge object. It is not part of headHtml: applyMedia
	 * adds it to the body only after a video or audio item was replaced.
	 */
	public static final String videoScript =
			"\n<script>" +
					"function videoStarted(url){"
					+ AnnotationNames.readName(VideoJsBridge.class)
					+ ".videoStarted(url);" +
					"};\n" +
					"function videoFinished(url){"
					+ AnnotationNames.readName(VideoJsBridge.class)
					+ ".videoFinished(url);" +
					"};\n" +

					"function playerPrepared(){"
					+ AnnotationNames.readName(VideoJsBridge.class)
					+ ".playerPrepared();" +
					"};" +
					"</script>\n\r";

	/**
	 * Lets page markup call showComments() on the object set by
	 * ArticleWebRenderer.setCommentsBridge.
	 */
	public static final String commentsScript =
			"\n<script>" +
					"function showComments(){"
					+ AnnotationNames.readName(CommentsJsBridge.class)
					+ ".showComments();" +
					"};" +
					"</script>\n\r";

	/**
	 * Shared page head. showContent swaps an element's whole outerHTML for the given string, and
	 * does so only when the browser exposes outerHTML. The __stylesheet__ placeholder is replaced
	 * with the stylesheet URL in applyMedia.
	 */
	public static final String headHtml = "<head><meta charset=\"UTF-8\">\n" +
			"<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\" />" +
			"\n\n" +
			"<script async=\"\" defer=\"defer\" src=\"//platform.twitter.com/widgets.js\" charset=\"utf-8\" type=\"text/javascript\" xml:space=\"preserve\"></script>" +
			"\n\r\n" +
			"<script async=\"\" defer=\"defer\" " +
			"src=\"//platform.instagram.com/en_US/embeds.js\" " +
			"type=\"text/javascript\" xml:space=\"preserve\"></script>\n" +
			"<script>" +
			"function showContent(element, replacement)\n" +
			"                    { if(element.outerHTML){ element.outerHTML=replacement; } };\n" +
			"                </script>" +
			fullImageScript +
			"<script src=\"file:///android_asset/jquery-3.4.1.min.js\"></script>" +
			commentsScript +
			"\n<script src=\"file:///android_asset/donations.js\" type=\"text/javascript\"></script>"
			+ "\n\r" +
			"<link href=\"__stylesheet__\" type=\"text/css\" rel=\"stylesheet\"/>"
			+ "</head>";


	/**
	 * Group 1 is the src of any img tag; matching ignores case.
	 */
	public final Pattern imgPattern = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?>", Pattern.CASE_INSENSITIVE);

	/**
	 * Matches an anchor whose body holds an img, up to the first closing anchor after it. Group 3
	 * is the href and group 6 the image src; applyMedia reads both.
	 */
	public final Pattern linkImgPattern = Pattern.compile("((<a[^>]*?\\shref\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?>)(^</a>)*?(<img[^>]*?\\ssrc\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?>).*?(</a>)\\s*?)", Pattern.CASE_INSENSITIVE);

	public final Pattern tablePattern = Pattern.compile("(<tr\\s?[^>]*?>)\\s*?((<td\\s?[^>]*?>)(^</td>)*?(<img[^>]*?\\ssrc\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?>).*?(</td>)\\s*?)+(</tr>)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

	/**
	 * Matches only when filetype="AUDIO", height, id and src appear in this order inside one embed
	 * tag; groups 1 to 3 hold height, id and src.
	 */
	public final Pattern audioEmbedPattern = Pattern.compile("<embed[^>]*?\\sfiletype\\s*=\"AUDIO\"[^>]*?\\sheight\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?\\sid\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?\\ssrc\\s*=\\s*['\\\\\"]([^'\\\\\"]*?)['\\\\\"][^>]*?>", Pattern.CASE_INSENSITIVE);

	/**
	 * Fixed at construction and read by buildImageButton and EmbedHtml.videoHtml on every
	 * replacement.
	 */
	public boolean interactive;

	public ArticleHtmlBuilder(boolean interactive) {
		this.interactive = interactive;
	}

	/**
	 * Any Throwable from either step is printed and the input text comes back as is, without the
	 * head or html wrapper, so callers can get a bare fragment.
	 */
	public String buildHtml(String htmlText, String lang, String stylesheet, List<String> scripts, List<Image> images) {
		try {
			htmlText = normalizeTables(htmlText);
			return applyMedia(stylesheet, htmlText, lang, scripts, images);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return htmlText;
	}

	/**
	 * Linear search that returns the first image whose URL equals url by Strings.areEqual, or null
	 * when none does; an empty list gives null.
	 */
	public final Image findImage(String url, List<Image> images) {
		for (Image image : images) {
			if (Strings.areEqual(image.getUrl(), url)) {
				return image;
			}
		}
		return null;
	}

	public final String normalizeTables(String str) {
		// The matcher is never advanced, so the text is copied unchanged
		Matcher matcher = tablePattern.matcher(str);
		StringBuffer buffer = new StringBuffer(str.length());
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * When link is empty, the markup comes from imageHtml. Otherwise imageTag gets an onclick
	 * built from the id: idSuffix "idbtn3" gives prefixedId "_idbtn3" and the call
	 * "open_idbtn3Url()".
	 */
	public final String buildImageButton(String idSuffix, String imageUrl, String link) {
		String prefixedId = "_" + idSuffix;
		String imageAttributes;
		if (TextUtils.isEmpty(link)) {
			imageAttributes = EmbedHtml.imageHtml(idSuffix, imageUrl);
		} else {
			imageAttributes = EmbedHtml.imageTag(idSuffix, imageUrl, String.format("open%sUrl()", prefixedId));
		}
		// Non-interactive pages get the image wrapped in a content button keyed by the prefixed id
		// and the link; interactive pages get the image markup alone.
		return !interactive ? EmbedHtml.contentButton(prefixedId, link, imageAttributes, MediaType.IMAGE) : imageAttributes;
	}

	public final String applyMedia(String stylesheet, String htmlText, String lang, List<String> scripts, List<Image> images) {
		// One counter serves the first two passes, so generated ids run idbtn0, idbtn1 and so on
		// without repeats.
		int index = 0;
		boolean hasVideo = false;
		StringBuffer buffer = new StringBuffer(htmlText.length());
		try {
			Matcher linkImgMatcher = linkImgPattern.matcher(htmlText);
			Set<String> linkedImages = new HashSet<String>();
			// A linked image is replaced only when its src is in images; unknown ones stay in the
			// text because appendReplacement is skipped for them.
			while (linkImgMatcher.find()) {
				Image image = findImage(linkImgMatcher.group(6), images);
				if (image != null) {
					if (image.isVideo()) {
						linkImgMatcher.appendReplacement(buffer,
								Matcher.quoteReplacement(EmbedHtml.videoHtml(image, "idbtn" + index, interactive)));
						index++;
						hasVideo = true;
					} else {
						// Linked images keep their anchor href, group 3, as the button link.
						linkImgMatcher.appendReplacement(buffer, Matcher.quoteReplacement(buildImageButton("idbtn" + index, image.getUrl(), linkImgMatcher.group(3))));
						index++;
					}
				}
				// Every linked src is recorded, replaced or not, so the bare-image pass below
				// leaves all img tags with that src alone.
				linkedImages.add(linkImgMatcher.group(6));
			}
			linkImgMatcher.appendTail(buffer);
			// htmlText now holds the first pass's output, and the catch block falls back to this
			// value if a later pass fails.
			htmlText = buffer.toString();

			buffer = new StringBuffer(htmlText.length());
			Matcher imgMatcher = imgPattern.matcher(htmlText);
			for (; imgMatcher.find(); ) {
				if (!linkedImages.contains(imgMatcher.group(1))) {
					Image image = findImage(imgMatcher.group(1), images);
					if (image != null) {
						if (image.isVideo()) {
							imgMatcher.appendReplacement(buffer,
									Matcher.quoteReplacement(EmbedHtml.videoHtml(image, "idbtn" + index, interactive)));
							index++;
							hasVideo = true;
						} else {
							// Bare images get an empty link, so buildImageButton uses imageHtml
							// rather than an onclick.
							imgMatcher.appendReplacement(buffer, Matcher.quoteReplacement(buildImageButton("idbtn" + index, image.getUrl(), "")));
							index++;
						}
					}
				}
			}
			// The scripts are inserted at offset 0 of the body, before every replaced item, and
			// only once however many videos were found.
			if (hasVideo) {
				buffer.insert(0, "\n<script src=\"file:///android_asset/playerjs.js\" type=\"text/javascript\"></script>"
						+ "\n\r\n" + "<script src=\"file:///android_asset/player_config.js\" type=\"text/javascript\"></script>"
						+ "\n\r" + videoScript);
			}

			// appendTail runs after the insert, so the rest of the text still follows the last
			// replacement.
			imgMatcher.appendTail(buffer);
			htmlText = buffer.toString();

			buffer = new StringBuffer(htmlText.length());
			Matcher embedMatcher = audioEmbedPattern.matcher(htmlText);
			boolean hasEmbed = false;
			for (; embedMatcher.find(); ) {
				// The matcher itself is passed on, with height, id and src in groups 1 to 3.
				PlayerData playerData = PlayerDataParser.parsePlayerData(embedMatcher);
				if (playerData != null) {
					embedMatcher.appendReplacement(buffer, Matcher.quoteReplacement(EmbedHtml.playerHtml(playerData)));
					hasEmbed = true;
				} else {
					// An embed that yields no player data is logged and left in the text
					// unchanged.
					Log2.getHelper(ErrorReporter.class).logError(new IllegalStateException("wrong embed found: " + embedMatcher.toString()));
				}
			}
			// When a video was found, the player config and videoScript are already in the body,
			// so the audio scripts are not added.
			if (hasEmbed && !hasVideo) {
				buffer.insert(0, "\n<script src=\"file:///android_asset/playerjs_audio.js\" type=\"text/javascript\"></script>"
						+ "\n\r\n" + "<script src=\"file:///android_asset/player_config.js\" type=\"text/javascript\"></script>"
						+ "\n\r" + videoScript);
			}
			embedMatcher.appendTail(buffer);
			// config.js is appended after all content on every successful run; the fallback below
			// leaves it out.
			buffer.append("\n<script src=\"file:///android_asset/config.js\" type=\"text/javascript\"></script>\n\r");
		} catch (NullPointerException e) {
			e.printStackTrace();
			// Fall back to the text as it stood after the last completed pass.
			buffer = new StringBuffer(htmlText);
		}
		// Article scripts go at the end of the body in list order, on both the normal and the
		// fallback path.
		for (String script : scripts) {
			buffer.append(script);
		}

		// headHtml gets the stylesheet URL in place of its placeholder, and getHeaderHtml(lang)
		// puts the subclass's header before the processed body.
		return String.format("<!DOCTYPE HTML>\n<html class=\"smart\"> %s <body>  %s\n%s </body> </html>", headHtml.replace("__stylesheet__", stylesheet), getHeaderHtml(lang), buffer.toString());
	}

	/**
	 * Called inside applyMedia after all passes, so a subclass must have its state ready before
	 * buildHtml runs.
	 */
	public abstract String getHeaderHtml(String lang);
}
