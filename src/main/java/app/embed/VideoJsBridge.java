/*
 * JavaScript bridge named JsVideoListener. The videoScript functions forward player start, finish
 * and prepared events to the three methods of the same names.
 */
package app.embed;

import android.webkit.JavascriptInterface;

import annotations.NameAnnotation;

@NameAnnotation(name = "JsVideoListener")
public class VideoJsBridge {

	@JavascriptInterface
	public void videoStarted(String id) {
		throw new RuntimeException("not implemented");
	}

	@JavascriptInterface
	public void videoFinished(String id) {
		throw new RuntimeException("not implemented");
	}

	@JavascriptInterface
	public void playerPrepared() {
		throw new RuntimeException("not implemented");
	}

}
