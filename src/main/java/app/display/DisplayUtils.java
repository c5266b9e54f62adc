package app.display;

public final class DisplayUtils {
}
