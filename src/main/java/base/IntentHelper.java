/*
 * Builds a plain-text ACTION_SEND intent: the title is set as both title and subject, and the text
 * is the URL, a blank line, then the title.
 */
package base;

import android.content.Intent;

public class IntentHelper {

	public static Intent shareIntent(String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url + "\n\n" + title);
		return intent;
	}
}
