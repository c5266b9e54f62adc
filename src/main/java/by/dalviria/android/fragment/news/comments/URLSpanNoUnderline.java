/*
 * A link span that keeps the standard link colour from URLSpan but draws its text without an
 * underline.
 */
package by.dalviria.android.fragment.news.comments;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
