/*
 * Draws a thin vertical divider line along the view's left edge, centred vertically. The stroke
 * width, colour and line length are set once in init from dimension resources and the theme's
 * divider colour attribute. Every constructor calls init, so onDraw always has them ready.
 */
package by.dalviria.android.fragment.news.comments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import by.dalviria.android.R;

public class DividerView extends View {

    public final Paint paint = new Paint();
    public float dividerHeight;

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DividerView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.news_tab_divider_width));
        TypedValue v = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.tutDividerColor, v, true);
        // The black set above is replaced here by the colour the theme attribute resolves to, so
        // the attribute must point to a colour resource.
        paint.setColor(ContextCompat.getColor(context, v.resourceId));
        dividerHeight = context.getResources().getDimension(R.dimen.news_tab_divider_height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example: a 100px tall view with a 40px divider gives yOffset 30, so the line runs from
        // y=30 to y=70 at x=0.
        float yOffset = (getHeight() - dividerHeight) / 2f;
        canvas.drawLine(0, yOffset, 0, yOffset + dividerHeight, paint);
    }
}
