/*
 * A TextView that changes how one text context menu action is handled, while select all and every
 * other id pass to the standard handler unchanged.
 */
package by.dalviria.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TutTextView extends TextView {

    public TutTextView(Context context) {
        super(context);
    }

    public TutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns whatever the standard handler returns for the id it finally receives, so a cut
     * reports the result of a copy.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Cut is turned into copy so the text is never removed.
        if ((id == android.R.id.copy) || (id == android.R.id.cut)) {
            return super.onTextContextMenuItem(android.R.id.copy);
        } else if (id == android.R.id.selectAll) {
            return super.onTextContextMenuItem(android.R.id.selectAll);
        } else {
            return super.onTextContextMenuItem(id);
        }
    }

    public void setOnCopyListener(OnCopyListener listener) {
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
    }

    public interface OnCopyListener {
    }

    public interface OnSelectAllListener {
    }
}
