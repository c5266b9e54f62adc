/*
 * Classifies an index as first, last or middle of count items; when count is 1, index 0 gives
 * LEFT.
 */
package grid

enum class GridPosition {
    LEFT,
    RIGHT,
    CENTER;

    companion object {
        @JvmStatic
        fun positionOf(index: Int, count: Int): GridPosition = when (index) {
            0 -> LEFT
            count - 1 -> RIGHT
            else -> CENTER
        }
    }
}
