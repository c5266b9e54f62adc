/*
 * Each constant pairs a share app's package, a web share URL format and a background drawable.
 * createIntent sends the text to the app through ACTION_SEND, or opens the web URL that
 * buildShareUrl fills with the URL-encoded title and link.
 */
package sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import by.dalviria.android.R;

import helpers.PackageUtils;

/**
 * A social network an article can be shared to: through its app when installed, else through its
 * web share page.
 */
public enum ShareTarget {
	/**
	 * Formats use positional arguments: %1$s is the encoded title and %2$s the encoded link.
	 * Facebook uses only the link.
	 */
	FACEBOOK("com.facebook.katana", "https://www.facebook.com/sharer/sharer.php?u=%2$s", R.drawable.bg_share_facebook),
	TWITTER("com.twitter.android", "https://twitter.com/intent/tweet?text=%1$s&url=%2$s", R.drawable.bg_share_twitter),
	VK("com.vkontakte.android", "https://vk.com/share.php?url=%2$s&title=%1$s", R.drawable.bg_share_vk),
	VIBER("com.viber.voip", "", R.drawable.bg_share_viber),
	OK("ru.ok.android", "https://connect.ok.ru/offer?url=%2$s&title=%1$s", R.drawable.bg_share_ok),
	TELEGRAM("org.telegram.messenger", "https://t.me/share/url?url=%2$s&text=%1$s", R.drawable.bg_share_telegram),
	WHATS_APP("com.whatsapp", "", R.drawable.bg_share_whats_app);

	private final String packageName;
	private final String shareUrlFormat;
	private final int backgroundRes;

	ShareTarget(String packageName, String shareUrlFormat, int backgroundRes) {
		this.packageName = packageName;
		this.shareUrlFormat = shareUrlFormat;
		this.backgroundRes = backgroundRes;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Every target shares this icon; only the background differs.
	 */
	public int iconRes() {
		return R.drawable.ic_share_network;
	}

	public int backgroundRes() {
		return backgroundRes;
	}

	/**
	 * Empty for targets that can share only through their app.
	 */
	public String buildShareUrl(String title, String url) {
		if (shareUrlFormat.isEmpty()) {
			return "";
		}
		return String.format(shareUrlFormat, encode(title), encode(url));
	}

	public Intent createIntent(Context context, String text, String link) {
		// App-only targets take this branch even when their app is not installed.
		if (PackageUtils.isInstalled(context, packageName) || buildShareUrl(text, link).isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage(packageName);
			intent.putExtra(Intent.EXTRA_SUBJECT, text);
			// The subject holds the text alone; the body holds the text and the link, separated by
			// a blank line.
			intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + link);
			return intent;
		}
		// buildShareUrl runs again here. It depends only on its inputs, so the result matches the
		// check above.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(buildShareUrl(text, link)));
	}

	private static String encode(String value) {
		try {
			// A null value is encoded as an empty string.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
