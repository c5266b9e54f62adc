/*
 * A clickable row of text plus an image, whose checked state lives in the title view's selected
 * flag. The layout, with the image on the left or right, is chosen from a styled attribute at
 * construction. A click flips the flag and reports the new state to the listener.
 */
package by.dalviria.shared.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import by.dalviria.android.R;
import app.resources2.ViewIds;

import app.debug.AppContext;

public class CheckableItem extends FrameLayout {
    public TextView titleView;
    public OnCheckedListener checkedListener;

    public CheckableItem(Context context) {
        this(context, null);
    }

    public CheckableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CheckableItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckableItem, 0, 0);
        // elementDirection defaults to 1; only the value 2 picks the left-image layout, and any
        // other value picks the right-image one.
        boolean isImageLeft = ta.getInt(R.styleable.CheckableItem_elementDirection, 1) == 2;
        ta.recycle();

        if (isImageLeft) {
            View.inflate(context, R.layout.view_text_with_left_image, this);
        } else {
            View.inflate(context, R.layout.view_text_with_right_image, this);
        }

        titleView = (TextView) findViewById(ViewIds.checkable_item_title);

        setOnClickListener(this::onItemClicked);
    }

    private void onItemClicked(View v) {
        boolean newState = !titleView.isSelected();
        setChecked(newState);

        if (checkedListener != null) {
            checkedListener.onCheckedChanged(newState);
        }
    }

    /**
     * Sets the state silently: only a click through onItemClicked notifies the checked listener.
     */
    public void setChecked(boolean checked) {
        titleView.setSelected(checked);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * Looks the text up through AppContext rather than through this view's context.
     */
    public void setText(int strRes) {
        titleView.setText(AppContext.get().getText(strRes));
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.checkedListener = listener;
    }

    public interface OnCheckedListener {
        void onCheckedChanged(boolean isChecked);
    }
}
