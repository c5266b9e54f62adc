/*
 * Splits HTML at blockquote tags into a flat list of plain-text pieces and quote blocks, with
 * nested blocks linked through parent and child. Each block takes author, date and text from a
 * header written by wrapQuote, and reply from the text after its nested quote. toHtml and
 * buildHtml render a block chain back to HTML, and describe gives an indented tree for toString.
 */
package comments;

import android.content.res.Resources;
import android.text.TextUtils;

import by.dalviria.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Quote {

	/**
	 * Group 2 captures the slash, so it is null for an opening tag and non-null for a closing one.
	 */
	public static final Pattern QUOTE_PATTERN = Pattern.compile("(<(/)?blockquote>)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	public final boolean isBlock;
	public String author;
	public String text;
	public String reply;
	public String date;
	/**
	 * Offset just past the last tag handled for this block, where its next header or reply segment
	 * begins.
	 */
	public int start;
	public Quote parent;
	public Quote child;

	public Quote(boolean isBlock) {
		this.isBlock = isBlock;
	}

	public Quote(String text) {
		this(false);
		this.text = text;
	}

	public static String wrapQuote(String text, int start, String post, String author) {
		if (!TextUtils.isEmpty(text)) {
			// Example: wrapQuote("Ann", 5, "12", "hi") gives
			// "<blockquote>=Ann;5-quoteAuth-12</blockquote>hi", which parseAuthorHeader reads back
			// as author Ann, date 5 and text 12.
			author = String.format(Locale.getDefault(), "<blockquote>=%s;%d-quoteAuth-%s</blockquote>", text, start, post) + author;
		}
		return author;
	}

	public static String formatBbQuote(String author, int pid, String text) {
		return String.format(Locale.getDefault(), "[QUOTE=%s;%d]%s[/QUOTE]", author, pid, text);
	}

	public static String joinText(final List<Quote> list) {
		final StringBuilder text = new StringBuilder();
		for (final Quote quote : list) {
			// Block quotes are skipped, so only the plain text outside the quotes is joined.
			if (!quote.isBlock) {
				text.append(quote.text);
			}
		}
		return text.toString();
	}

	public static List<Quote> parseQuotes(final String htmlText) {
		final List<Quote> result = new ArrayList<>();
		final Matcher matcher = QUOTE_PATTERN.matcher(htmlText);
		int start = 0;
		Quote current = null;
		while (matcher.find()) {
			if (matcher.group(2) == null) {
				if (current != null) {
					// An opening tag inside a block ends that block's header, and the new block
					// becomes its child.
					current.parseAuthorHeader(htmlText.substring(current.start, matcher.start()));
					final Quote quote = new Quote(true);
					current.child = quote;
					quote.parent = current;
					current = quote;
				} else {
					if (matcher.start() != 0) {
						result.add(new Quote(htmlText.substring(start, matcher.start())));
					}
					final Quote quote = new Quote(true);
					result.add(quote);
					current = quote;
				}
				current.start = matcher.end();
			} else {
				if (current != null) {
					// While text is still null the segment is read as the header; otherwise a
					// nested quote has already closed, and the segment is this block's reply.
					if (current.text == null) {
						current.parseAuthorHeader(htmlText.substring(current.start, matcher.start()));
					} else {
						current.reply = htmlText.substring(current.start, matcher.start());
					}
					if (current.parent != null) {
						// Moving the parent's start past the closing tag makes the parent's reply
						// begin after the nested quote.
						current.parent.start = matcher.end();
						current = current.parent;
					} else {
						current = null;
					}
				}
			}
			// start marks the end of the last tag of any kind and bounds plain text before the
			// next top-level block and after the final tag.
			start = matcher.end();
		}

		if (start < htmlText.length()) {
			result.add(new Quote(htmlText.substring(start, htmlText.length())));
		}
		return result;
	}

	public String getAuthor() {
		return author;
	}

	public String toHtml(final Resources res) {
		// String.valueOf turns a null text into the string "null".
		String text = String.valueOf(this.text);
		if (child != null) {
			text += "<br>" + buildHtml(res, child);
		}
		if (reply != null) {
			text += "<br>" + reply;
		}
		return text;
	}

	/**
	 * Recurses down the child chain, emitting the author line, the resource label and the text for
	 * each level, then the nested child and the reply.
	 */
	public final String buildHtml(final Resources res, Quote quote) {
		String text = "<br>";
		if (quote.author != null) {
			text += quote.author + "<br>";
		}
		text += res.getString(R.string.commetWrite) + "<br>";
		text += quote.text;
		if (quote.child != null) {
			text += "<br>" + buildHtml(res, quote.child);
		}
		if (quote.reply != null) {
			text += quote.reply;
		}
		text += "<br>";
		return text;
	}

	public String getText() {
		return text;
	}

	public boolean isBlock() {
		return isBlock;
	}

	public final void parseAuthorHeader(final String text) {
		// Without the marker every field stays as it was; without a leading "=" and ";" author
		// stays unset and t stays -1, so date runs from index 0 to the marker.
		int tag = text.indexOf("-quoteAuth-");
		int t = -1;
		if (tag != -1) {
			if (text.startsWith("=")) {
				int index = text.indexOf(";");
				if (index != -1) {
					author = text.substring(1, index);
					t = index;
				}
			}
			date = text.substring(t + 1, tag);
			tag += "-quoteAuth-".length();
			this.text = text.substring(tag);
		}
	}

	/**
	 * Example: indent(2) returns a newline, four spaces and "|".
	 */
	public final String indent(int offset) {
		String text = "\n";
		while (offset-- > 0) {
			text += "  ";
		}
		return text + '|';
	}

	public final String describe(final int offset) {
		String str = indent(offset);
		if (isBlock) {
			str += " [ |" + author + "(" + date + ")|";
			str += indent(offset);
			str += "   |" + text + "|";
			if (child != null) {
				str += child.describe(offset + 3);
				str += indent(offset);
			}
			if (reply != null) {
				str += indent(offset) + "|" + reply + "|";
			}
			str += indent(offset) + "]";
		} else {
			str += text;
		}
		return str;
	}

	@Override
	public String toString() {
		return describe(1);
	}
}
