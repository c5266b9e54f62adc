/*
 * Turns comment HTML into text with links and inline images and sets it on a TextView. showComment
 * builds the text on the io scheduler, where Picasso loads each image synchronously, then sets it
 * on the main thread; applySpanned starts a second pass that retries every URL in failedUrls,
 * caches each success in drawableCache and renders the same HTML again. Both collections are
 * concurrent because io threads rendering any comment read and change them.
 */
package comments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import by.melvono.core.utils.HtmlCompat;
import by.dalviria.android.fragment.news.comments.URLSpanNoUnderline;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;


import io.reactivex.android.schedulers.AndroidSchedulers;

import com.squareup.picasso.Picasso;

import android.util.Patterns;

public class CommentTextRenderer {
    /**
     * Filled only by the retry pass in loadPendingImages; loadDrawable checks it first.
     */
    public final ConcurrentHashMap<String, BitmapDrawable> drawableCache = new ConcurrentHashMap<>();
    /**
     * URLs whose load threw IOException, shared by every comment this instance renders.
     */
    public final Set<String> failedUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private Drawable loadDrawable(Resources resources, float textSize, String url) {
        final BitmapDrawable cacheItem = drawableCache.get(url);
        if (cacheItem != null) {
            return cacheItem;
        }

        try {
            // Picasso's get() blocks until the bitmap arrives and throws if called on the main
            // thread, so this must run on a background scheduler.
            return scaleDrawable(new BitmapDrawable(resources, Picasso.get().load(url).get()), textSize);
        } catch (IOException ignored) {
            failedUrls.add(url);
            return null;
        }
    }

    private void loadPendingImages(Context context, float textSize, String html, SingleEmitter<Spanned> emitter) {
        // The ConcurrentHashMap key-set iterator allows remove and tolerates concurrent changes. A
        // URL that fails again stays for a later pass, and catching Throwable keeps one bad image
        // from stopping the rest.
        final Iterator<String> iterator = failedUrls.iterator();
        while (iterator.hasNext()) {
            try {
                final String url = iterator.next();
                drawableCache.put(url, scaleDrawable(new BitmapDrawable(context.getResources(), Picasso.get().load(url).get()), textSize));
                iterator.remove();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        emitter.onSuccess(parseHtmlWithLinks(context.getResources(), html, textSize));
    }

    private void buildSpannedAsync(TextView textView, String html, SingleEmitter<Spanned> emitter) {
        final float textSize = textView.getTextSize();
        emitter.onSuccess(parseHtmlWithLinks(textView.getResources(), html, textSize));
    }

    public static void setSpannedText(TextView commentBody, Spanned spanned) {
        commentBody.setText(spanned);
    }

    private void applySpanned(TextView commentBody, String html, Spanned spanned) {
        commentBody.setText(spanned);
        loadSpannedAsync(
                commentBody.getContext(),
                commentBody.getTextSize(), html
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (spanned1) -> setSpannedText(commentBody, spanned1),
                        Throwable::printStackTrace
                );
    }

    public final Spanned parseHtmlWithLinks(Resources resources, String html, float textSize) {
        final Matcher matcher = Pattern.compile(
                "(?![^<]*>)" + Patterns.WEB_URL.toString()
        ).matcher(html);
        StringBuffer stringBuffer = new StringBuffer(html.length());
        while (matcher.find()) {
            // quoteReplacement keeps a '$' or '\' in the URL from being read as a group reference;
            // %1$s puts the same URL in the href and the link text.
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(String.format(
                    "<a href=\"%1$s\" style=\"text-decoration:none\">%1$s</a>",
                    matcher.group()
            )));
        }
        matcher.appendTail(stringBuffer);
        return replaceUrlSpans(HtmlCompat.fromHtml(stringBuffer.toString(), source -> {
            return loadDrawable(resources, textSize, source);
        }, null));
    }

    public final BitmapDrawable scaleDrawable(BitmapDrawable drawable, float textSize) {
        float width = drawable.getBitmap().getWidth();
        float height = drawable.getBitmap().getHeight();
        // Only images shorter than the text are enlarged, keeping the aspect ratio: a 20x10 bitmap
        // with text size 40 gets scale 4 and bounds 80x40. Zero height is skipped to avoid
        // dividing by zero.
        if (height != 0 && height < textSize) {
            float scale = textSize / height;
            height *= scale;
            width *= scale;
        }
        drawable.setBounds(0, 0, (int) width, (int) height);
        return drawable;
    }

    public final Single<Spanned> loadSpannedAsync(Context context, float textSize, String html) {
        return Single.create(emitter -> loadPendingImages(context, textSize, html, emitter));
    }

    public void showComment(TextView commentBody, String html) {
        Single
                .<Spanned>create(emitter -> buildSpannedAsync(commentBody, html, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(spanned -> applySpanned(commentBody, html, spanned));
    }

    public final Spannable replaceUrlSpans(CharSequence source) {
        // Each URLSpan is swapped, over the same range, for a URLSpanNoUnderline with the same
        // URL.
        SpannableString result = new SpannableString(source);
        for (URLSpan span : result.getSpans(0, result.length(), URLSpan.class)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            result.removeSpan(span);
            result.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        return result;
    }
}
