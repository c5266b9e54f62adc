/*
 * A ListView whose scrolling can be frozen: while the locked flag is set, dispatchTouchEvent
 * swallows move events and passes every other touch event on to the normal handling.
 */
package by.dalviria.shared.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LockableListView extends ListView {
    /**
     * Only ACTION_MOVE is blocked, so down and up events still arrive and taps on items keep
     * working while locked.
     */
    public boolean locked;

    public LockableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public LockableListView(Context context) {
        super(context);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While locked, move events are consumed so the list cannot scroll.
        if (locked && event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
