/*
 * Optional-like holder in which a value is either present or absent, and a present instance never
 * holds null. Every absent instance is the single shared EMPTY. get throws NoSuchElementException
 * when the holder is empty, while orElse falls back to the given value.
 */
package common;

import java.util.NoSuchElementException;

public final class AppContextProvider<T> {
    private static final AppContextProvider<?> EMPTY = new AppContextProvider<>(null);

    private final T value;

    private AppContextProvider(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> AppContextProvider<T> empty() {
        return (AppContextProvider<T>) EMPTY;
    }

    /**
     * Unlike a strict of, passing null here yields empty instead of throwing.
     */
    public static <T> AppContextProvider<T> of(T value) {
        return ofNullable(value);
    }

    public static <T> AppContextProvider<T> ofNullable(T value) {
        return value == null ? AppContextProvider.<T>empty() : new AppContextProvider<>(value);
    }

    public static AppContextProvider<String> ofNonEmpty(String value) {
        // Treats an empty string the same as null.
        return value == null || value.isEmpty() ? AppContextProvider.<String>empty() : new AppContextProvider<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public String toString() {
        return value != null ? "AppContextProvider[" + value + "]" : "AppContextProvider.empty";
    }
}
