/*
 * A ListView that adds one header view and one footer view, once, at construction, from layout
 * resources named in its styled attributes.
 */
package by.dalviria.shared.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import by.dalviria.android.R;

public class TutListView extends ListView {
    public TutListView(Context context) {
        this(context, null);
    }

    public TutListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors end here with null attrs and 0 for the style, which is used both as
     * the default style attribute and the default style resource.
     */
    public TutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a =
            context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TutListView, defStyle, defStyle);

        try {
            int header;
            // -1 means the attribute is absent, so no header is added; the layout is inflated
            // without a parent, so the layout_ attributes on its root are not applied.
            header = a.getResourceId(R.styleable.TutListView_header, -1);
            if (header != -1) {
                LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                addHeaderView(inflater.inflate(header, null));
            }

            int footer;
            footer = a.getResourceId(R.styleable.TutListView_footer, -1);
            if (footer != -1) {
                LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                addFooterView(inflater.inflate(footer, null));
            }
        } finally {
            a.recycle();
        }
    }
}
