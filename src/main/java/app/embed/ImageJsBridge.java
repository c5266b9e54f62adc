/*
 * JavaScript bridge for fullImageScript, which calls click with a tapped image's src under the
 * name AndroidImg.
 */
package app.embed;

import android.webkit.JavascriptInterface;

import annotations.NameAnnotation;

@NameAnnotation(name = "AndroidImg")
public class ImageJsBridge {


	@JavascriptInterface
	public void click(String src) {
		throw new RuntimeException("not implemented");
	}
}
