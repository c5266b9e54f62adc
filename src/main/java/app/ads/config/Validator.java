package app.ads.config;

public interface Validator<Type> {
    /**
     * Tests whether an object is valid.
     */
    boolean isValid(Type target);
}
