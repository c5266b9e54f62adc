/*
 * Wires a parent view's clicks to flip a check indicator's selected state and report the new state
 * to a listener. The indicator view itself stores the state, so nothing else needs updating.
 */
package app.widget4

import android.view.View
import by.dalviria.shared.widget.CheckableItem

class CheckableItemHelper {
    companion object {
        fun bind(parent: View, checkIndicator: View, isSelected: Boolean, listener: CheckableItem.OnCheckedListener, notifyOnClick: Boolean) {
            // Sets the starting state without calling the listener.
            checkIndicator.isSelected = isSelected
            // Replaces any earlier click listener, so binding the same parent again does not stack
            // handlers.
            parent.setOnClickListener { toggleOnClick(checkIndicator, notifyOnClick, listener, it) }
        }

        // A selected indicator is only cleared again when notifyOnClick is set
        private fun toggleOnClick(checkIndicator: View, notifyOnClick: Boolean, listener: CheckableItem.OnCheckedListener, view: View) {
            val newState = !checkIndicator.isSelected
            // With notifyOnClick false, a click on an unselected indicator selects it and reports
            // true, while further clicks change nothing.
            if (notifyOnClick || newState) {
                checkIndicator.isSelected = newState
                listener.onCheckedChanged(newState)
            }
        }

    }
}
