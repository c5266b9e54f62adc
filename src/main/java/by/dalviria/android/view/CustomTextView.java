/*
 * TextView that reads a font name from its layout attributes and applies it through the font
 * cache. It keeps the cached typeface and sets it on its paint before every draw. Without the
 * attribute, mTypeface stays null and the default typeface is drawn.
 */
package by.dalviria.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import resources.Styleable;

import utils.FontCache;

public class CustomTextView extends TextView {
    
    public Typeface mTypeface;
    
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyCustomFont(context, attrs);
    }

    public void applyCustomFont(Context context, AttributeSet attrs) {
        // In the layout editor preview no attributes are read and the font cache is not touched.
        if (isInEditMode()) return;
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleable.CustomTextView);

        // Index 0 is the first attribute of the CustomTextView styleable, read as the font name.
        String fontName = styledAttributes.getString(0);
        if (fontName != null) {
            FontCache.applyFont(this, fontName);
            mTypeface = FontCache.typefaces.get(fontName);
        }
        // A TypedArray must be recycled once read.
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The cached typeface is applied to the paint before every draw, not only at construction.
        if (mTypeface != null) {
            getPaint().setTypeface(mTypeface);
        }
        super.onDraw(canvas);
    }

}
