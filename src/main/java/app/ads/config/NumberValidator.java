package app.ads.config;

public class NumberValidator implements Validator<Number> {
    /**
     * The number is valid if it is greater than 0.
     */
    @Override
    public boolean isValid(Number target) {
        return target.longValue() > 0;
    }
}
