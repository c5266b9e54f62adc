/*
 * JavaScript bridge; the commentsScript function calls showComments through the name ShowComments.
 */
package app.embed;

import android.webkit.JavascriptInterface;

import annotations.NameAnnotation;

@NameAnnotation(name = "ShowComments")
public
class CommentsJsBridge {

	@JavascriptInterface
	public void showComments() {
		throw new RuntimeException("not implemented");
	}

}
