/*
 * Applies a typeface from the assets to a TextView, reusing the one already created for that asset
 * name.
 */
package utils;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets, kept by their asset name.
 */
public class FontCache {

	public static final Map<String, Typeface> typefaces = new HashMap<>();

	public static void applyFont(TextView view, String fontName) {
		Typeface typeface = typefaces.get(fontName);
		// On a miss the font is read with the view's context and stored, so the next call for that
		// name skips loading.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontName);
			typefaces.put(fontName, typeface);
		}
		view.setTypeface(typeface);
	}
}
