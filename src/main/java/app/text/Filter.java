/*
 * Predicate for CollectionUtils: test returns true to keep or match an element.
 */
package app.text;

public interface Filter<Data> {
    boolean test(Data data);
}
