package menu;

/**
 * Enum class representing different types of menu items.
 */
public enum MenuItemType {
    HEADER(0),
    ITEM(1),
    GROUP(2),
    INTENT(3),
    NO_SELECTION(4),
    DIVIDER(5),
    ACTION(6),
    ;

    public final int code;

    MenuItemType(int c) {
        code = c;
    }
}
