package news.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import by.dalviria.android.fragment.photoview.ImagesGalleryActivity;

/**
 * Opens links of an article outside it: other sites in the browser, images in the gallery.
 */
public class LinkOpener {

	public static void open(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openGallery(Activity activity, int articleId, String imageUrl, String language) {
		Intent intent = new Intent(activity, ImagesGalleryActivity.class);
		intent.putExtra("idimg", imageUrl);
		intent.putExtra("id", articleId);
		intent.putExtra("locale", language);
		activity.startActivity(intent);
	}
}
