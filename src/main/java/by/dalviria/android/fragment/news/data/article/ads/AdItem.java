/*
 * Wraps an ad in a fixed layout that it inflates into itself, and hosts the ad content in an inner
 * frame. Styled attributes decide whether the title shows and which background is used. initViews
 * runs from every constructor, so container is set before addAdView can be called.
 */
package by.dalviria.android.fragment.news.data.article.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import by.dalviria.android.R;

import resources.Styleable;

public class AdItem extends RelativeLayout {

    public FrameLayout container;

    public AdItem(Context context) {
        super(context);
        initViews(context, null, 0, 0);
    }

    public AdItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0, 0);
    }

    public AdItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_ads, this);
        container = (FrameLayout) findViewById(R.id.ad_view_container);

        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs, Styleable.AdItem, defStyleAttr, defStyleRes);

        try {
            View title = findViewById(R.id.title);
            // Index 1 of the styleable array controls the title; when that attribute is unset, the
            // title stays visible.
            boolean showTitle = a.getBoolean(1, true);
            if (showTitle)
                title.setVisibility(VISIBLE);
            else
                title.setVisibility(GONE);

            // Index 0 holds an optional background; without one, the footer background colour is
            // used.
            Drawable background = a.getDrawable(0);

            if(background == null) {
                background = new ColorDrawable(getResources().getColor(R.color.tut_light_footer_bg));
            }

            setBackground(background);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
    }

    public void addAdView(View content) {
        // A view can have only one parent, so content is detached first. This clears every child
        // of its old parent, not just content.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeAllViews();
        }

        container.addView(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
