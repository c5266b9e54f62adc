package app.news5

import decoration.ItemSelectionProvider

// Ad slots sit at position 3 and then every 13 items.
internal class AdPositionLookup(private val adSlots: Int) : ItemSelectionProvider {

    /**
     * Counts ad slots before a position. Position 16 gives (16 - 3) / 13 + 1 = 2.
     */
    override fun getSelectionType(position: Int): Int = if (adSlots <= 0 || position < 3) {
        0
    } else {
        (position - 3) / 13 + 1
    }

    override fun isAdPosition(position: Int): Boolean = position % 13 == 3
}
